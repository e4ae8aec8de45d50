/*
 * Keeps the running application object in a static field, set in onCreate, for global access.
 */
package com.android.gift.ebooking;

import android.support.multidex.MultiDexApplication;

public class EBKApp extends MultiDexApplication {

    public static EBKApp getInstance() {
        return instance;
    }

    private static EBKApp instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
