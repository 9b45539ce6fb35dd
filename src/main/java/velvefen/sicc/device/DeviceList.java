package velvefen.sicc.device;

import java.util.ArrayList;

/**
 * The app's devices.
 */
public class DeviceList extends ArrayList<Device> {
}
