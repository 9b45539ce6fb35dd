/*
 * Holds the type, chip ID and title a device announced; the chip ID's hex form names the device
 * and its MQTT topics.
 */
package velvefen.sicc.device.configuration;

/**
 * What a device reports about itself.
 */
public class BasicInfo {
	public int type;
	int chipID;
	String title;

	public BasicInfo(int type, int chipID, String title) {
		this.type=type;
		this.chipID=chipID;
		this.title=title;
	}

	public String getTitle() {
		return title;
	}

	public String chipIDToString() {
		// Lower-case hex with no padding: 0x1a2b gives "1a2b".
		return Integer.toHexString(chipID);
	}

	public String toStringSimple() {
		return title+" "+chipIDToString();
	}
}
