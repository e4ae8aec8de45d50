// Stand-in for the MiPush SDK (com.xiaomi.mipush.sdk), which no registry here serves: only the
// members the app calls, written from its callers.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The app's receiver of push broadcasts (action MiPushClient.ACTION_RECEIVE_MESSAGE, sent by
 * MiPushClient to the app's own package; the manifest declares the subclass). It hands the
 * message in the extras to the matching callback.
 */
public abstract class PushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Object message = intent.getSerializableExtra(MiPushClient.EXTRA_MESSAGE);
        if (message instanceof MiPushCommandMessage) {
            MiPushCommandMessage command = (MiPushCommandMessage) message;
            onCommandResult(context, command);
            if (MiPushClient.COMMAND_REGISTER.equals(command.getCommand())) {
                onReceiveRegisterResult(context, command);
            }
        } else if (intent.getBooleanExtra(MiPushClient.EXTRA_CLICKED, false)) {
            onNotificationMessageClicked(context, (MiPushMessage) message);
        } else {
            onNotificationMessageArrived(context, (MiPushMessage) message);
        }
    }

    /**
     * Never called in this stub, since MiPushClient sends no pass-through messages; in the SDK it
     * receives them.
     */
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }
}
