package velvefen.sicc.device.configuration;

/**
 * What a device reported; each part is null until it has.
 */
public class Configuration {
	BasicInfo info;
	FirmwareInfo firmware;
	Hardware hardware;

	public BasicInfo getInfo() {
		return info;
	}

	public void setInfo(BasicInfo info) {
		this.info=info;
	}

	public FirmwareInfo getFirmware() {
		return firmware;
	}

	public void setFirmware(FirmwareInfo firmware) {
		this.firmware=firmware;
	}

	public Hardware getHardware() {
		return hardware;
	}

	public void setHardware(Hardware hardware) {
		this.hardware=hardware;
	}
}
