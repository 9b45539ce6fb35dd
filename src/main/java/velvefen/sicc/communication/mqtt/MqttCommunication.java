/*
 * Keeps one Paho MQTT client, created lazily by getInstance and connected to the server named by
 * the mqtt_server string, so MainActivity.instance must already exist. Topics are keyed by the
 * device's hex chip ID. publish sends the device's encoded data to "<chip>/write". subscribe
 * listens on "<chip>/data" and "<chip>/timestamp" with one listener that routes each message by
 * its suffix, and unsubscribe drops both topics. Each call prints its exception instead of
 * throwing it.
 */
package velvefen.sicc.communication.mqtt;

import org.eclipse.paho.client.mqttv3.IMqttMessageListener;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import velvefen.sicc.R;
import velvefen.sicc.device.Device;
import velvefen.sicc.ui.MainActivity;

/**
 * Remote devices over the MQTT broker named by mqtt_server. Failures are printed, never thrown.
 */
public class MqttCommunication {
	static final long timestampWindow=60;
	static MqttCommunication instance;

	MqttClient client;

	public static synchronized MqttCommunication getInstance() {
		if(instance==null) instance=new MqttCommunication();
		return instance;
	}

	MqttCommunication() {
		try{
			// A generated client ID and in-memory persistence keep in-flight QoS state only for
			// the life of this process.
			client=new MqttClient(MainActivity.instance.getString(R.string.mqtt_server), MqttClient.generateClientId(), new MemoryPersistence());
			client.connect();
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}

	static String[] topics(Device device) {
		String chip=device.getConfiguration().getInfo().chipIDToString();
		return new String[]{chip+"/data", chip+"/timestamp"};
	}

	public void publish(Device device) {
		try{
			client.publish(device.getConfiguration().getInfo().chipIDToString()+"/write", new MqttMessage(device.getMqttData()));
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}

	public void subscribe(final Device device) {
		IMqttMessageListener listener=new IMqttMessageListener(){
			public void messageArrived(String topic, MqttMessage message) {
				try{
					String text=new String(message.getPayload());
					if(topic.endsWith("/data")) device.setMqttData(text);
					else device.setMqttTimestamp(Long.parseLong(text.trim()));
				}
				catch(Exception e){
					e.printStackTrace();
				}
			}
		};
		try{
			// The topic, QoS and listener arrays pair up by index, so both topics get QoS 1 and
			// the same listener.
			client.subscribe(topics(device), new int[]{1, 1}, new IMqttMessageListener[]{listener, listener});
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}

	public void unsubscribe(Device device) {
		try{
			client.unsubscribe(topics(device));
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * A timestamp in seconds since the epoch is online while no older than timestampWindow.
	 */
	public boolean timestampOK(long timestamp) {
		// Example: with the clock at 1000 s, a timestamp of 950 gives 50 and counts as online,
		// while 930 gives 70 and counts as offline.
		return System.currentTimeMillis()/1000-timestamp<=timestampWindow;
	}
}
