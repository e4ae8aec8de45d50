/*
 * Starts push setup by passing the context to the shared MiPushManager instance.
 */
package com.android.gift.ebooking.push2;

import android.content.Context;

public class PushStarter {
    public static void init(Context context){
        MiPushManager.getInstance().init(context);
    }
}
