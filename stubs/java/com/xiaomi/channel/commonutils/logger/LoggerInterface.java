// Stand-in for the MiPush SDK's logger interface (com.xiaomi.channel.commonutils.logger), which no
// registry here serves: only the members the app calls, written from its callers.
package com.xiaomi.channel.commonutils.logger;

/**
 * Where the push stand-in writes its log lines; set with com.xiaomi.mipush.sdk.Logger.setLogger.
 */
public interface LoggerInterface {
    void log(String content, Throwable t);

    void log(String content);
}
