// Stand-in for the Testin crash-report SDK (com.testin.agent), which no registry here serves: only
// the members the app calls, written from its callers.
package com.testin.agent;

import android.content.Context;
import android.util.Log;

/**
 * Crash reporting is not available here: init only keeps the context and logs the call.
 */
public class TestinAgent {

    private static Context context;

    public static void init(Context context) {
        TestinAgent.context = context;
        Log.i("TestinAgent", "init");
    }
}
