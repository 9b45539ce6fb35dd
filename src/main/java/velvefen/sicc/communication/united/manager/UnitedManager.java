package velvefen.sicc.communication.united.manager;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;

public class UnitedManager {
	public static UnitedManager instance=new UnitedManager();

	/**
	 * Sends the command and subcommand bytes followed by data. With a timeout above 0 it waits up
	 * to that many milliseconds for the answer. Failures are printed and give null.
	 */
	public byte[] send(int command, int subcommand, int timeout, byte[] data, InetAddress ip, int port) {
		DatagramSocket socket=null;
		try{
			int length=data==null?0:data.length;
			byte[] frame=new byte[length+2];
			frame[0]=(byte)command;
			frame[1]=(byte)subcommand;
			if(data!=null) System.arraycopy(data, 0, frame, 2, length);
			socket=new DatagramSocket();
			if(timeout>0) UnitedRequestManager.instance.add(ip, socket);
			socket.send(new DatagramPacket(frame, frame.length, ip, port));
			if(timeout<=0) return null;
			socket.setSoTimeout(timeout);
			byte[] buffer=new byte[1024];
			DatagramPacket answer=new DatagramPacket(buffer, buffer.length);
			socket.receive(answer);
			return Arrays.copyOf(buffer, answer.getLength());
		}
		catch(Exception e){
			e.printStackTrace();
			return null;
		}
		finally{
			if(socket!=null){
				UnitedRequestManager.instance.remove(socket);
				socket.close();
			}
		}
	}
}
