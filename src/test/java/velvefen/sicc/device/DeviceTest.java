/*
 * Checks Device behaviour without a network. It covers creation by type code, naming, plan
 * interning, the firmware gate for remote mode, how often problems are read, and PIN validation
 * and encoding.
 */
package velvefen.sicc.device;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import velvefen.sicc.R;
import velvefen.sicc.device.UnimplementedDevice.UnimplementedDevice;
import velvefen.sicc.device.boiler.Boiler;
import velvefen.sicc.device.boiler.plan.Plan;
import velvefen.sicc.device.configuration.BasicInfo;
import velvefen.sicc.device.configuration.FirmwareInfo;
import velvefen.sicc.device.pin.DevicePin;
import velvefen.sicc.ui.MainActivity;

import java.net.InetAddress;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest {
	InetAddress ip=InetAddress.getLoopbackAddress();
	BasicInfo info=new BasicInfo(32, 0x1a2b, "Boiler");
	MainActivity activity;

	@Before
	public void setUp() {
		activity=Robolectric.setupActivity(MainActivity.class);
	}

	@Test
	public void createByType() {
		Device boiler=Device.create(ip, info);
		assertTrue(boiler instanceof Boiler);
		assertSame(ip, boiler.getIp());
		assertSame(info, boiler.getConfiguration().getInfo());
		assertTrue(boiler.getPin().equals(DevicePin.getDefaultPin()));
		assertTrue(Device.create(ip, new BasicInfo(48, 1, "A")) instanceof UnimplementedDevice);
		assertTrue(Device.create(ip, new BasicInfo(64, 1, "B")) instanceof UnimplementedDevice);
		// Type 32 gives a Boiler, 48 and 64 give an UnimplementedDevice, and an unknown type such
		// as 33 gives null.
		assertNull(Device.create(ip, new BasicInfo(33, 1, "C")));
	}

	@Test
	public void naming() {
		Device boiler=Device.create(ip, info);
		// Expected form: the title, the hex chip ID, two spaces, a colon and then the IP address.
		assertEquals("Boiler 1a2b  :127.0.0.1", boiler.toString());
		assertEquals("Boiler", boiler.getName());
		Device bare=new Boiler();
		// With no info and no IP, string resources fill in both halves of the name.
		assertEquals(activity.getString(R.string.device_unitialized)+"  :"+activity.getString(R.string.error_noip), bare.toString());
		assertEquals(activity.getString(R.string.device_unitialized), bare.getName());
	}

	@Test
	public void setPlan() {
		Device boiler=new Boiler();
		boiler.setPlan(null);
		assertNull(boiler.getPlan());
		boiler.setPlan(new Plan(0));
		// A plan with id 0 is replaced by the shared empty_plan instance.
		assertSame(Plan.empty_plan, boiler.getPlan());
		Plan plan=new Plan(5);
		boiler.setPlan(plan);
		int known=Plan.plans.size();
		boiler.setPlan(plan);
		assertSame(plan, boiler.getPlan());
		// Setting a plan that is already known leaves the size of plans unchanged.
		assertEquals(known, Plan.plans.size());
		assertTrue(Plan.plans.contains(plan) && Plan.plans.contains(Plan.empty_plan));
	}

	@Test
	public void firmwareGate() {
		Device boiler=Device.create(ip, info);
		assertFalse(boiler.hasInitedFirmware());
		boiler.getConfiguration().setFirmware(new FirmwareInfo(0, 0, 0));
		assertFalse(boiler.hasInitedFirmware());
		boiler.getConfiguration().setFirmware(new FirmwareInfo(1, 9, 49));
		assertTrue(boiler.hasInitedFirmware());
		// Firmware 1.9.49 counts as read but not latest, so remote mode is refused; 1.9.50 passes
		// both checks.
		assertFalse(boiler.isLatestVersion() || FirmwareInfo.canRemote(boiler));
		boiler.getConfiguration().setFirmware(new FirmwareInfo(1, 9, 50));
		assertTrue(boiler.isLatestVersion() && FirmwareInfo.canRemote(boiler));
		Device other=Device.create(ip, new BasicInfo(48, 1, "A"));
		other.getConfiguration().setFirmware(new FirmwareInfo(1, 9, 50));
		other.setRemote(true);
		// Even the latest firmware cannot make an UnimplementedDevice remote.
		assertFalse(other.isRemote());
	}

	@Test
	public void problemReadEveryFourthCall() {
		Device boiler=new Boiler();
		// Problems are read on every fourth call only: calls 4 and 8 give true, and the other six
		// give false.
		for(int i=1;i<=8;i++) assertEquals(i%4==0, boiler.getProblemRead());
	}

	@Test
	public void pinRules() throws Exception {
		assertEquals(activity.getString(R.string.default_pin), DevicePin.getDefaultPin().toHumanString());
		DevicePin pin=new DevicePin();
		pin.setString("abc123");
		assertEquals("abc123", pin.toHumanString());
		assertTrue(pin.check());
		byte[] frame=new byte[18];
		System.arraycopy(pin.encode(), 0, frame, 2, 16);
		assertEquals('a', frame[2]);
		// The PIN encodes to 16 bytes; placed at offset 2, "abc123" fills bytes 2 to 7, and byte 8
		// is zero padding.
		assertEquals(0, frame[8]);
		DevicePin decoded=new DevicePin();
		decoded.decode(frame, 2);
		// Decoding from offset 2 and parsing the raw MQTT text both rebuild a PIN equal to the
		// original.
		assertTrue(decoded.equals(pin) && DevicePin.mqttPin("abc123".getBytes()).equals(pin));
		assertFalse(DevicePin.mqttPin("abc124".getBytes()).equals(pin));
		pin.setString("ab12");
		assertFalse(pin.check());
		pin.setString("abc-12");
		// Four characters is too short, and a hyphen is not alphanumeric.
		assertFalse(pin.check());
		String[] pins={"abc123", "", "abcdefghijklmnopq", "ab12", "abc-12"};
		// checkPinString returns 0 for a valid PIN, then 1 to 4 for empty, 17 characters, too
		// short and not alphanumeric.
		for(int i=0;i<pins.length;i++) assertEquals(i, pin.checkPinString(pins[i]));
	}
}
