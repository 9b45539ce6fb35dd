/*
 * Checks how ResourceManager maps a device's hardware to raw resources, reads those resources as
 * bytes and compares byte arrays.
 */
package velvefen.sicc.tool;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import velvefen.sicc.R;
import velvefen.sicc.device.Device;
import velvefen.sicc.device.configuration.BasicInfo;
import velvefen.sicc.device.configuration.Hardware;
import velvefen.sicc.ui.MainActivity;

import java.net.InetAddress;

@RunWith(RobolectricTestRunner.class)
public class ResourceManagerTest {

	@Test
	public void firmwareAndFlashResources() {
		Robolectric.setupActivity(MainActivity.class);
		Device boiler=Device.create(InetAddress.getLoopbackAddress(), new BasicInfo(32, 1, "Boiler"));
		assertNull(ResourceManager.getFirmwareResources(boiler));
		// Without hardware info, neither resource list exists.
		assertNull(ResourceManager.getFlashResources(boiler));
		boiler.getConfiguration().setHardware(new Hardware(1, 20));
		assertArrayEquals(new int[]{R.raw.default_dscr, R.raw.boiler20_user0, R.raw.boiler20_user1}, ResourceManager.getFirmwareResources(boiler));
		// Company 1, model 20 gives the default descriptor plus two boiler20 user files for
		// firmware, and the default heat table and params for flash.
		assertArrayEquals(new int[]{R.raw.default_heat_table, R.raw.default_params}, ResourceManager.getFlashResources(boiler));
		assertNull(ResourceManager.getFirmwareResources(1, 21));
		// A wrong model alone or a wrong company alone yields null.
		assertNull(ResourceManager.getFlashResources(2, 20));
		assertEquals(R.raw.default_dscr, ResourceManager.getDefaultFirmwareDescriptor());
		assertArrayEquals(new byte[]{3, 2, 1, 0, 4, 5}, ResourceManager.readBinaryFile(R.raw.default_dscr));
		// Resource id 0 reads as null instead of throwing.
		assertNull(ResourceManager.readBinaryFile(0));
	}

	@Test
	public void compareArrays() {
		assertTrue(ResourceManager.compareArrays(new byte[]{1, 2}, new byte[]{1, 2}));
		assertFalse(ResourceManager.compareArrays(new byte[]{1, 2}, new byte[]{1, 3}));
		// Arrays of different lengths compare unequal.
		assertFalse(ResourceManager.compareArrays(new byte[]{1, 2}, new byte[]{1}));
		// Two nulls do not count as equal for compareArrays.
		assertFalse(ResourceManager.compareArrays(null, null));
	}
}
