/*
 * Maps a device's hardware company and model to Android raw resource IDs for firmware and flash
 * images, and loads such resources as byte arrays. The Device overloads read company and model
 * from the device's hardware configuration and pass them to the int overloads, which build
 * resource names from the UnitedParams model name plus fixed suffixes. Every lookup and read goes
 * through the static MainActivity.instance, so it must be set before any call.
 */
package velvefen.sicc.tool;

import android.util.Log;

import velvefen.sicc.R;
import velvefen.sicc.communication.united.UnitedParams;
import velvefen.sicc.device.Device;
import velvefen.sicc.device.configuration.Hardware;
import velvefen.sicc.ui.MainActivity;

import java.io.InputStream;
import java.util.Arrays;

public class ResourceManager {
	static final String TAG = "resource_manager";
	
	static final String sufix_descr = "_dscr";
	static final String sufix_user0 = "_user0";
	static final String sufix_user1 = "_user1";
	static final String prefix_default = "default";
		
	static final String sufix_heat_table = "_heat_table";
	static final String sufix_params = "_params";
	
	

	/**
	 * Any exception while reading the configuration, such as a missing hardware entry, is printed
	 * and turns into a null result.
	 */
	public static int[] getFirmwareResources(Device device) {
		Log.d(TAG, "Get FW resources for " + device);
		Hardware hardware;
		int company = -1;
		int model = -1;
		try {
			hardware = device.getConfiguration().getHardware();
			company = hardware.getCompany();
			model = hardware.getModel();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		
		return getFirmwareResources(company, model);
	}
	
	public static int[] getFirmwareResources(int company, int model) {
		Log.d(TAG, "Get FW resources for " + company +":" + model);

		String name = UnitedParams.getModelName(company, model);
		Log.d(TAG, "Name is: " + name);
		if (name == null) {
			return null;
		}
		// Slots are descriptor, user0 and user1; only the descriptor falls back to the default, so
		// a model lacking either user image yields null.
		int resources[] = new int[3];
		resources[0] = getRawResourceID(name + sufix_descr);
		if (resources[0] == 0) {
			resources[0] = getRawResourceID(prefix_default + sufix_descr);
		}
		Log.d(TAG, "Get resource " + name + sufix_user0);
		resources[1] = getRawResourceID(name + sufix_user0);
		resources[2] = getRawResourceID(name + sufix_user1);

		for (int i = 0; i < resources.length; i++) {
			if (resources[i] == 0) {
				return null;
			}
		}
		return resources;
	}
	
	private static int getRawResourceID(String name) {
		// getIdentifier returns 0 when no raw resource has that name, which is the marker for a
		// missing resource that the callers test.
		return MainActivity.instance.getResources().getIdentifier(name, "raw", MainActivity.instance.getPackageName());
	}

	public static int[] getFlashResources(Device device) {
		Log.d(TAG, "Get flash resources for " + device);
		Hardware hardware;
		int company = -1;
		int model = -1;
		try {
			hardware = device.getConfiguration().getHardware();
			company = hardware.getCompany();
			model = hardware.getModel();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		
		return getFlashResources(company, model);
	}
	
	public static int[] getFlashResources(int company, int model) {
		String name = UnitedParams.getModelName(company, model);
		if (name == null) {
			return null;
		}
		// Slots are heat table and params; each falls back to its default resource, so null here
		// means even the default is absent.
		int resources[] = new int[2];
		resources[0] = getRawResourceID(name + sufix_heat_table);
		if (resources[0] == 0) {
			resources[0] = getRawResourceID(prefix_default + sufix_heat_table);
		}
		resources[1] = getRawResourceID(name + sufix_params);
		if (resources[1] == 0) {
			resources[1] = getRawResourceID(prefix_default + sufix_params);
		}
		
		for (int i = 0; i < resources.length; i++) {
			if (resources[i] == 0) {
				return null;
			}
		}
		return resources;	
	}
	public static byte[] readBinaryFile(int resourceID) {
		if (resourceID == 0) {
			return null;
		}
		try {
			InputStream is = MainActivity.instance.getApplicationContext().getResources().openRawResource(resourceID);
			is.mark(0);
			// The buffer is sized from available() and prefilled with 0xff, so any bytes the
			// single read leaves unfilled stay 0xff.
			byte data[] = new byte[is.available()];
			Arrays.fill(data, (byte)0xff);
			is.read(data, 0, is.available());
			is.close();
			// Rounds the length down to a multiple of four; for example, 10 bytes give len 8, and
			// the last two bytes are returned unswapped.
			int len = data.length - (data.length % 4);
			if (data.length != len) {
				Log.d("binary_file_read", "Truncat len from " + data.length + " to " + len );
			}
			// Reverse the byte order of every 32-bit word
			for (int i = 0; i < len; i += 4) {
				// For example, a word stored as 01 02 03 04 comes back as 04 03 02 01.
				byte tmp = data[i];
				data[i] = data[i + 3];
				data[i+3] = tmp;
				tmp = data[i+1];
				data[i+1] = data[i+2];
				data[i+2] = tmp;
			}
			return data;
		}
		catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	public static boolean compareArrays(byte[] array1, byte[] array2) {
		// Null inputs compare as unequal, even when both are null.
		if (array1 == null || array2 == null || array1.length != array2.length) {
			return false;
		}
		for (int i = 0; i < array1.length; i ++) {
			if (array1[i] != array2[i]) {
				return false;
			}
		}
		return true;
	}
	
	public static int getDefaultFirmwareDescriptor() {
		// The same default descriptor that getFirmwareResources falls back to for models without
		// their own.
		return R.raw.default_dscr;
	}
}
