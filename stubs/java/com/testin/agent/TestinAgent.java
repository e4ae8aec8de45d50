// Stand-in for the Testin crash-report SDK (com.testin.agent), which no registry here serves: only
// the members the app calls, written from its callers.
package com.testin.agent;

import android.content.Context;
import android.util.Log;

/**
 * Crash reporting is not available here: init only logs the call.
 */
public class TestinAgent {

    public static void init(Context context) {
        Log.i("TestinAgent", "init");
    }
}
