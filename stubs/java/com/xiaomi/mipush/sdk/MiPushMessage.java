// Stand-in for the MiPush SDK (com.xiaomi.mipush.sdk), which no registry here serves: only the
// members the app calls, written from its callers.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

/**
 * A pushed notification message.
 */
public class MiPushMessage implements Serializable {

    private String content;
    private String topic;
    private String alias;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * With no setter, topic and alias stay null, unlike the SDK's.
     */
    public String getTopic() {
        return topic;
    }

    public String getAlias() {
        return alias;
    }
}
