// Stand-in for the MiPush SDK (com.xiaomi.mipush.sdk), which no registry here serves: only the
// members the app calls, written from its callers.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

/**
 * A pushed message. passThrough 1 is a pass-through message; any other value is a notification.
 */
public class MiPushMessage implements Serializable {

    private String content;
    private String topic;
    private String alias;
    private int passThrough;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public int getPassThrough() {
        return passThrough;
    }

    public void setPassThrough(int passThrough) {
        this.passThrough = passThrough;
    }
}
