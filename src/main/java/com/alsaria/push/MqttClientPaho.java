/*
 * Subclasses Paho's blocking MqttClient and hands each constructor's arguments to the parent
 * unchanged; the second constructor also forwards a caller-supplied persistence store.
 */
package com.alsaria.push;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttClientPersistence;
import org.eclipse.paho.client.mqttv3.MqttException;

/**
 * <p>
 * {@link MqttClient}的子类,追踪方法均为空实现
 * </p>
 */
public class MqttClientPaho extends MqttClient
{

	public MqttClientPaho(String serverURI, String clientId)
			throws MqttException
	{
		super(serverURI, clientId);
	}

	public MqttClientPaho(String serverURI, String clientId,
			MqttClientPersistence persistence) throws MqttException
	{
		super(serverURI, clientId, persistence);
	}

		public void startTrace() {}


		public void stopTrace() {}
		
	
		  /**
		   * @return 始终为null
		   */
		  public String getTraceLog() { return null;}
}
