/*
 * Models a boiler whose only data element is its PIN. That one object backs the dialog and the
 * MQTT payload, and a remote boiler's PIN arrives as the real PIN. The latest-version check only
 * passes once firmware has been read.
 */
package velvefen.sicc.device.boiler;

import velvefen.sicc.device.Device;
import velvefen.sicc.device.pin.DevicePin;
import velvefen.sicc.tool.Coder;
import velvefen.sicc.tool.ResourceManager;
import velvefen.sicc.ui.base.Displayable;
import velvefen.sicc.ui.base.UIElement;
import velvefen.sicc.ui.element.UIText;

import java.util.ArrayList;

public class Boiler extends Device {

	public Boiler() {
		super();
		createDeviceInit();
	}

	/**
	 * The default PIN is the boiler's PIN and the data that write() sends.
	 */
	@Override
	protected void createDeviceInit() {
		pin=DevicePin.getDefaultPin();
		data.add(pin);
	}

	@Override
	public boolean isFlashRWSupported() {
		return true;
	}

	/**
	 * The text is the remote boiler's own PIN.
	 */
	@Override
	public void setMqttData(String data) {
		// The text's raw bytes are parsed by DevicePin.mqttPin; the tests expect "abc123" to give
		// a PIN equal to one set from that string.
		setRealPin(DevicePin.mqttPin(data.getBytes()));
	}

	@Override
	public byte[] getMqttData() throws Exception {
		// Encodes the data list with Coder.encodeUDI; the remote-write test expects the result to
		// equal the PIN's own encoding.
		return Coder.encodeUDI(getData());
	}

	@Override
	public Displayable getDisplayable() {
		return new Displayable(this, pin);
	}

	@Override
	public UIElement getElement() {
		return new UIText(toString(), 1);
	}

	@Override
	public boolean hasProblem() {
		return !getProblems().isEmpty();
	}

	@Override
	public boolean isOpenable() {
		return true;
	}

	@Override
	public ArrayList<String> getInfoList() {
		return basicInfoList();
	}

	@Override
	public boolean isLatestVersion() {
		if(!hasInitedFirmware()) return false;
		// Needs an exact byte match: the tests expect 1.9.50 to pass and 1.9.49 to fail.
		return ResourceManager.compareArrays(getConfiguration().getFirmware().getVersions(), DevicePin.lastVersion);
	}
}
