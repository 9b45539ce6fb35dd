package velvefen.sicc.communication.united.flashrw;

import velvefen.sicc.device.Device;
import velvefen.sicc.tool.ResourceManager;

/**
 * The flash contents for a device's model: its heat table and params.
 */
public class FlashRW {
	byte[][] check;

	public FlashRW(Device device) {
		int[] resources=ResourceManager.getFlashResources(device);
		if(resources==null) return;
		check=new byte[resources.length][];
		for(int i=0;i<resources.length;i++) check[i]=ResourceManager.readBinaryFile(resources[i]);
	}

	/**
	 * Null when the model has no flash contents.
	 */
	public byte[][] getFlashRWCheck() {
		return check;
	}
}
