package velvefen.sicc.tool;

import velvefen.sicc.communication.united.UnitedDataInterface;

import java.util.ArrayList;

public class Coder {
	/**
	 * One frame as long as the furthest element, each element's bytes at its position.
	 */
	public static byte[] encodeUDI(ArrayList<UnitedDataInterface> list) throws Exception {
		int size=0;
		for(int i=0;i<list.size();i++){
			size=Math.max(size, list.get(i).position()+list.get(i).length());
		}
		byte[] frame=new byte[size];
		for(int i=0;i<list.size();i++){
			byte[] bytes=list.get(i).encode();
			System.arraycopy(bytes, 0, frame, list.get(i).position(), bytes.length);
		}
		return frame;
	}
}
