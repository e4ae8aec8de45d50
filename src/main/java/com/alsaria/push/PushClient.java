/*
 * Holds one shared MQTT push client built on the Paho Android service client. Callers set the
 * context, service URI and androidId, then call connect, which reports its outcome by broadcasting
 * the connect-success or connect-failure action. Subscribe then blocks the calling thread until
 * the client reports it is connected, and waits up to a minute for the subscription to finish.
 * Incoming messages go to an MqttV3Receiver installed as the client callback. Subscription results
 * wake waiters on a shared MqttCaseNotifier through the inner ActionListener.
 */
package com.alsaria.push;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;

import com.alsaria.alsaria_push.MqttCaseNotifier;
import com.alsaria.alsaria_push.MqttV3Receiver;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;

/**
 * <pre>
 *
 * 推送客户端,目前支持Mqtt
 *
 * </pre>
 */
public class PushClient {
    private ContentResolver contentResolver;
    private Context context;
    private MqttAndroidClient client;
    private String serviceURI = "";
    private String androidId;
    private String[] topics = {};
    /**
     * Timeout in milliseconds passed to waitForCompletion in subscribe.
     */
    private Long waitForCompletionTime = Long.valueOf(60000);
    /**
     * One notifier is shared by every subscribe call; the ActionListener stores failures on it and
     * wakes any thread waiting on its monitor.
     */
    private MqttCaseNotifier notifier = new MqttCaseNotifier();
    private MqttConnectOptions mqttConnectOptions;
    private MqttV3Receiver mqttV3Receiver;

    /**
     * volatile lets the double-checked lock below publish a fully constructed instance to other
     * threads.
     */
    private static volatile PushClient instance = null;

    /**
     * 单例方法
     */
    public static PushClient getInstance() {
        if (instance == null) {
            synchronized (PushClient.class) {
                // Checked again under the lock so two threads that both passed the first check
                // create only one client.
                if (instance == null) {
                    instance = new PushClient();
                }
            }
        }
        return instance;
    }

    public boolean isConnected(){
        //客户端是否已创建并连接
        return client != null && client.isConnected();
    }



    /**
     * 客户端连接,结果通过广播通知
     */
    public void connect(){
        // Each call builds a new client and replaces the previous one, after releasing that one's
        // connection, service binding and receiver. Set the context, service URI and androidId
        // first, because androidId is used as the MQTT client id.
        if (this.client != null) {
            this.client.close();
            this.client.unregisterResources();
        }
        this.client = new MqttAndroidClient(getContext(),getServiceURI(),androidId);
        mqttV3Receiver = new MqttV3Receiver(client,null,context);
        mqttConnectOptions = new MqttConnectOptions();
        mqttConnectOptions.setUserName("subscriber");
        mqttConnectOptions.setPassword("YOUR_MQTT_PASSWORD".toCharArray());
        // With a non-clean session and a fixed client id, the broker keeps subscriptions and
        // queued QoS 1 messages across reconnects.
        mqttConnectOptions.setCleanSession(false);

        client.setCallback(mqttV3Receiver);
        try {
            // connect returns before the outcome is known; the listener runs later on a callback
            // thread.
            client.connect(mqttConnectOptions, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken iMqttToken) {
                    S.p("MqttService PushClient connect onSuccess 连接成功");
                    final Intent intent=new Intent();
                    intent.setAction(Constant.PUSH_ACTION_CONNECT_SUCCESS);
                    getContext().sendBroadcast(intent);
                }

                @Override
                public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
                    S.p("MqttService PushClient connect onFailure  连接失败:"+throwable.getMessage());
                    final Intent intent=new Intent();
                    intent.setAction(Constant.PUSH_ACTION_CONNECT_FAILURE);
                    getContext().sendBroadcast(intent);
                }
            });
        } catch (MqttException e) {
            // On this path the exception is only logged and no failure broadcast is sent.
            S.p(e.getMessage());
        }
    }

    /**
     * 订阅主题,同步阻塞式的,未连接时每10秒重试一次直到连接
     */
    public boolean subscribe(String topic){
        boolean success = false;
        // Polls every 10 seconds with no limit, and an interrupt is only logged, so the loop keeps
        // going; calling this on the UI thread would freeze it.
        while(!isConnected()) {
            S.p("pushClient isConnected=false");
            try {
                Thread.sleep(10000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        S.p("pushClient isConnected=true");
        // Checked again because the connection can drop between the loop exiting and this point;
        // in that case false is returned.
        if (isConnected()){
            S.p("pushClient isConnected=true");
            if(topic==null) topic="LVMM/TOPIC/";
            try {
				// Subscribes at QoS 1, i.e. at-least-once delivery.
				IMqttToken token = client.subscribe(topic, 1, null, new ActionListener(this,notifier));

				// A timeout or a failed action surfaces as an exception caught below, which leaves
				// success false.
				token.waitForCompletion(waitForCompletionTime.longValue());

				// True when the token finished before the wait ended.
				success = token.isComplete();
                S.p("pushClient isComplete："+success);
			} catch (Exception e) {
				e.printStackTrace();
			}

        }
        return success;
    }

    //get 设置
    public String getAndroidId() {
        return androidId;
    }

    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    private String[] getTopics() {
        return topics;
    }

    public void setTopics(String[] topics) {
        this.topics = topics;
    }

    private String getServiceURI() {
        return serviceURI;
    }

    public void setServiceURI(String serviceURI) {
        this.serviceURI = serviceURI;
    }

    /**
     * Package-private so the connect callbacks can reach the context; the context must still be
     * set when they fire.
     */
    final Context getContext(){
        return this.context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    private ContentResolver getContentResolver() {
        return contentResolver;
    }

    public void setContentResolver(ContentResolver contentResolver) {
        this.contentResolver = contentResolver;
    }

    public MqttAndroidClient getClient() {
        return client;
    }

    /**
     * A client set here is closed and replaced by the next connect call.
     */
    public void setClient(MqttAndroidClient client) {
        this.client = client;
    }

    public class ActionListener implements IMqttActionListener {

        final PushClient pushClient;
        private MqttCaseNotifier notifier;

        public ActionListener(PushClient pushClient,MqttCaseNotifier notifier){
            this.pushClient = pushClient;

            this.notifier=notifier;
        }

        public void onFailure(IMqttToken token, Throwable e) {
            // The exception is stored before waking waiters so they can read it once they resume.
            notifier.storeException(e);
            S.p("pushClient 订阅失败:" + e.getLocalizedMessage()+"|"+e.getMessage());

            // notifyAll must hold the notifier's monitor, or it throws
            // IllegalMonitorStateException.
            synchronized (notifier) {
                notifier.notifyAll();
            }
        }

        public void onSuccess(IMqttToken token) {
            S.p("pushClient 订阅成功:");

            synchronized (notifier) {
                notifier.notifyAll();
            }
        }
    }



}
