/*
 * Exercises device traffic on both channels. The local tests bind a socket to the device port on
 * loopback and compare the frames a Boiler sends. The remote tests publish to the boiler's chip
 * topics through a second client and poll until the app reacts. They need an MQTT broker on
 * localhost:1883 and a free device port.
 */
package velvefen.sicc.communication;

import static org.junit.Assert.*;

import org.eclipse.paho.client.mqttv3.IMqttMessageListener;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import velvefen.sicc.communication.united.UnitedParams;
import velvefen.sicc.communication.united.manager.UnitedManager;
import velvefen.sicc.device.Device;
import velvefen.sicc.device.configuration.BasicInfo;
import velvefen.sicc.device.configuration.FirmwareInfo;
import velvefen.sicc.ui.MainActivity;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;

/**
 * A DatagramSocket on 127.0.0.1 plays the local device, a second MQTT client the remote one.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
	InetAddress local=InetAddress.getLoopbackAddress();
	DatagramSocket peer;
	MqttClient remote;
	/**
	 * A fresh 24-bit chip ID per run keeps each run's topics apart from earlier runs; the mask
	 * also keeps the value non-negative.
	 */
	int chip=(int)(System.nanoTime() & 0xffffff);
	Device boiler;

	@Before
	public void setUp() throws Exception {
		Robolectric.setupActivity(MainActivity.class);
		peer=new DatagramSocket(UnitedParams.port, local);
		peer.setSoTimeout(3000);
		remote=new MqttClient("tcp://localhost:1883", MqttClient.generateClientId(), new MemoryPersistence());
		remote.connect();
		boiler=Device.create(local, new BasicInfo(32, chip, "Boiler"));
		// The tests treat 1.9.50 as the latest version, so this boiler is allowed to go remote.
		boiler.getConfiguration().setFirmware(new FirmwareInfo(1, 9, 50));
		boiler.getPin().setString("abc123");
	}

	@After
	public void tearDown() throws Exception {
		peer.close();
		remote.disconnect();
	}

	public static byte[] receive(DatagramSocket socket) throws Exception {
		DatagramPacket packet=new DatagramPacket(new byte[64], 64);
		socket.receive(packet);
		return Arrays.copyOf(packet.getData(), packet.getLength());
	}

	/**
	 * Builds the expected PIN write frame: command 240, subcommand 2, then the PIN's bytes padded
	 * with zeros to 16.
	 */
	public static byte[] frame(String pin) {
		byte[] frame=new byte[18];
		frame[0]=(byte)240;
		frame[1]=2;
		System.arraycopy(pin.getBytes(), 0, frame, 2, pin.length());
		return frame;
	}

	void publish(String topic, String text) throws Exception {
		remote.publish(Integer.toHexString(chip)+topic, text.getBytes(), 1, false);
	}

	@Test
	public void writeToLocalDevice() throws Exception {
		boiler.write();
		assertArrayEquals(frame("abc123"), receive(peer));
		// Answers the next datagram by sending one byte back to its source, which is the sending
		// socket.
		Thread answer=new Thread(){
			public void run() {
				try{
					DatagramPacket packet=new DatagramPacket(new byte[64], 64);
					peer.receive(packet);
					peer.send(new DatagramPacket(new byte[]{7}, 1, packet.getSocketAddress()));
				}
				catch(Exception e){
					e.printStackTrace();
				}
			}
		};
		answer.start();
		// With a 2000 ms timeout, send waits for the reply and returns exactly the one byte it
		// received.
		assertArrayEquals(new byte[]{7}, UnitedManager.instance.send(240, 1, 2000, null, local, UnitedParams.port));
	}

	@Test
	public void goingOfflineEndsTheWait() throws Exception {
		boiler.setOnline(true);
		Thread writer=new Thread(){
			public void run() {
				boiler.sendWrite();
			}
		};
		writer.start();
		// Receiving the frame first makes sure the send is already waiting for its answer before
		// the boiler goes offline.
		receive(peer);
		long start=System.currentTimeMillis();
		boiler.setOnline(false);
		writer.join(1000);
		// The test expects going offline to end the blocked send, so the writer finishes in under
		// a second.
		assertTrue(System.currentTimeMillis()-start<1000 && !writer.isAlive());
	}

	@Test
	public void goRemote() throws Exception {
		boiler.setRemote(true);
		assertTrue(boiler.isRemote());
		assertNull(boiler.getIp());
		publish("/data", "remote12");
		// Polls every 100 ms for up to 5 s while the message passes through the broker.
		for(int i=0;i<50 && boiler.getRealPin()==null;i++) Thread.sleep(100);
		assertEquals("remote12", boiler.getRealPin().toHumanString());
		publish("/timestamp", ""+System.currentTimeMillis()/1000);
		for(int i=0;i<50 && !boiler.isOnline();i++) Thread.sleep(100);
		assertTrue(boiler.isOnline());
		// A timestamp an hour old is outside the 60-second window, so the boiler should go
		// offline.
		publish("/timestamp", ""+(System.currentTimeMillis()/1000-3600));
		for(int i=0;i<50 && boiler.isOnline();i++) Thread.sleep(100);
		assertFalse(boiler.isOnline());
		Device older=Device.create(local, new BasicInfo(32, chip+1, "Boiler"));
		older.getConfiguration().setFirmware(new FirmwareInfo(1, 9, 49));
		older.setRemote(true);
		// Firmware 1.9.49 is not the latest, so the test expects setRemote(true) to be refused.
		assertFalse(older.isRemote());
	}

	@Test
	public void writeToRemoteDevice() throws Exception {
		final byte[][] written=new byte[1][];
		remote.subscribe(Integer.toHexString(chip)+"/write", new IMqttMessageListener(){
			public void messageArrived(String topic, MqttMessage message) {
				written[0]=message.getPayload();
			}
		});
		boiler.setRemote(true);
		boiler.setWriting(true);
		boiler.write();
		// Waits until the payload has arrived and writing has been cleared, for at most 5 s.
		for(int i=0;i<50 && (written[0]==null || boiler.isWriting());i++) Thread.sleep(100);
		assertArrayEquals(boiler.getPin().encode(), written[0]);
		assertFalse(boiler.isWriting());
	}

	@Test
	public void backToLocal() throws Exception {
		boiler.setRemote(true);
		boiler.setIp(local);
		boiler.setRemote(false);
		// Leaving remote mode is expected to send the two-byte frame 240, 3 to the stored IP.
		assertArrayEquals(new byte[]{(byte)240, 3}, receive(peer));
		publish("/data", "later123");
		Thread.sleep(500);
		// The test expects data published after the return to local mode to leave the real PIN
		// unset.
		assertNull(boiler.getRealPin());
	}
}
