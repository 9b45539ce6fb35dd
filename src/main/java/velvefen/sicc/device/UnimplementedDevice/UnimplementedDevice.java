/*
 * Stands in for device types that are recognised but not supported. It reports no flash support,
 * ignores MQTT data and gives no dialog, so it can't be opened and the list only shows its name.
 */
package velvefen.sicc.device.UnimplementedDevice;

import velvefen.sicc.device.Device;
import velvefen.sicc.ui.base.Displayable;
import velvefen.sicc.ui.base.UIElement;
import velvefen.sicc.ui.element.UIText;

import java.util.ArrayList;

/**
 * A kind of device the app knows but does not implement: it has no data and can't be opened.
 */
public class UnimplementedDevice extends Device {

	@Override
	protected void createDeviceInit() {
	}

	@Override
	public boolean isFlashRWSupported() {
		return false;
	}

	@Override
	public void setMqttData(String data) {
	}

	@Override
	public byte[] getMqttData() throws Exception {
		// An empty array, so a publish for this device carries an empty payload.
		return new byte[0];
	}

	@Override
	public Displayable getDisplayable() {
		return null;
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
		return false;
	}

	@Override
	public ArrayList<String> getInfoList() {
		return basicInfoList();
	}

	@Override
	public boolean isLatestVersion() {
		return false;
	}
}
