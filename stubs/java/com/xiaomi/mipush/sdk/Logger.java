// Stand-in for the MiPush SDK (com.xiaomi.mipush.sdk), which no registry here serves: only the
// members the app calls, written from its callers.
package com.xiaomi.mipush.sdk;

import android.content.Context;

import com.xiaomi.channel.commonutils.logger.LoggerInterface;

/**
 * Holds the app's logger; MiPushClient logs what it does through it.
 */
public class Logger {

    private static LoggerInterface logger;

    public static void setLogger(Context context, LoggerInterface newLogger) {
        logger = newLogger;
    }

    static void log(String content) {
        if (logger != null) {
            logger.log(content);
        }
    }
}
