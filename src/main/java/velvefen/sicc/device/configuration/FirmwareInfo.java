package velvefen.sicc.device.configuration;

import velvefen.sicc.device.Device;

public class FirmwareInfo {
	byte[] versions;

	public FirmwareInfo(int major, int minor, int patch) {
		versions=new byte[]{(byte)major, (byte)minor, (byte)patch};
	}

	/**
	 * Major, minor and patch; 0.0.0 means not read yet.
	 */
	public byte[] getVersions() {
		return versions;
	}

	@Override
	public String toString() {
		return versions[0]+"."+versions[1]+"."+versions[2];
	}

	/**
	 * Only a device whose firmware has been read and is the latest can go remote.
	 */
	public static boolean canRemote(Device device) {
		return device.hasInitedFirmware() && device.isLatestVersion();
	}
}
