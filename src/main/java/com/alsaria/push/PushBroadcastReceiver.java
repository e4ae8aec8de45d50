/*
 * Receives Android broadcasts but takes no action on any intent it is handed.
 */
package com.alsaria.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PushBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
