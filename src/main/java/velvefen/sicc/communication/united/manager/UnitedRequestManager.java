package velvefen.sicc.communication.united.manager;

import velvefen.sicc.device.Device;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;

/**
 * The sends that still wait for an answer, each by the IP it went to.
 */
public class UnitedRequestManager {
	public static UnitedRequestManager instance=new UnitedRequestManager();

	HashMap<DatagramSocket, InetAddress> requests=new HashMap<DatagramSocket, InetAddress>();

	synchronized void add(InetAddress ip, DatagramSocket socket) {
		requests.put(socket, ip);
	}

	synchronized void remove(DatagramSocket socket) {
		requests.remove(socket);
	}

	/**
	 * Closing a waiting socket ends its send at once with null.
	 */
	public void clear(Device device) {
		InetAddress ip=device.getIp();
		synchronized(this){
			for(Map.Entry<DatagramSocket, InetAddress> request : requests.entrySet()){
				if(request.getValue().equals(ip)) request.getKey().close();
			}
		}
	}
}
