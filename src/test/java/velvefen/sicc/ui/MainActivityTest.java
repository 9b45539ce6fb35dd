/*
 * Drives MainActivity under Robolectric: the device list, the PIN dialog with its validation and
 * network write, and the flash check made when a dialog opens. Dialogs are reached through
 * ShadowAlertDialog. Posted UI work runs only when idle() advances the main looper.
 */
package velvefen.sicc.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import velvefen.sicc.R;
import velvefen.sicc.communication.NetworkTest;
import velvefen.sicc.communication.united.UnitedParams;
import velvefen.sicc.device.Device;
import velvefen.sicc.device.configuration.BasicInfo;
import velvefen.sicc.device.configuration.Hardware;
import velvefen.sicc.tool.ResourceManager;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	InetAddress local=InetAddress.getLoopbackAddress();
	MainActivity activity;
	ListView list;

	@Before
	public void setUp() {
		activity=Robolectric.setupActivity(MainActivity.class);
		// The ListView is the only child that setContentView put into the content frame.
		list=(ListView)((ViewGroup)activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	void idle() {
		// Advances the main looper by 100 ms so that posted UI work has run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	@Test
	public void startShowsDevices() {
		// No devices are listed right after the activity starts.
		assertEquals(0, list.getCount());
		Device device=Device.create(local, new BasicInfo(32, 0xab, "Boiler"));
		Device.devices.add(device);
		activity.update();
		idle();
		assertEquals(device.toString(), ((TextView)list.getChildAt(0)).getText().toString());
	}

	void enterPin(String pin, String current) {
		// Taps row 0, so the device under test has to be first in Device.devices.
		list.performItemClick(null, 0, 0);
		AlertDialog dialog=ShadowAlertDialog.getLatestAlertDialog();
		LinearLayout layout=(LinearLayout)shadowOf(dialog).getView();
		// The dialog layout should hold a "PIN" label followed by the editable field that shows
		// the current PIN.
		assertEquals("PIN", ((TextView)layout.getChildAt(0)).getText().toString());
		EditText edit=(EditText)layout.getChildAt(1);
		assertEquals(current, edit.getText().toString());
		edit.setText(pin);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void changePin() throws Exception {
		// Bound before any write so frames sent to the device port land here; the finally block
		// closes it so the port is freed even when a test fails.
		DatagramSocket peer=new DatagramSocket(UnitedParams.port, local);
		try{
			Device boiler=Device.create(local, new BasicInfo(32, 0xab, "Boiler"));
			Device.devices.add(boiler);
			activity.update();
			String pin=activity.getString(R.string.default_pin);
			enterPin("abc-12", pin);
			// An invalid PIN shows this error message and keeps the old PIN.
			assertEquals("Pin must be alphanumeric", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
			assertEquals(pin, boiler.getPin().toHumanString());
			peer.setSoTimeout(500);
			try{
				// Nothing may arrive within 500 ms; only a timeout lets the test pass.
				NetworkTest.receive(peer);
				fail("nothing is sent for an invalid PIN");
			}
			catch(SocketTimeoutException e){
			}
			peer.setSoTimeout(3000);
			enterPin("newpin99", pin);
			assertEquals("newpin99", boiler.getPin().toHumanString());
			// A valid PIN is applied and sent as the same frame that NetworkTest.frame builds.
			assertArrayEquals(NetworkTest.frame("newpin99"), NetworkTest.receive(peer));
		}
		finally{
			peer.close();
		}
	}

	@Test
	public void openingChecksFlash() {
		Device boiler=Device.create(local, new BasicInfo(32, 1, "Boiler"));
		boiler.getConfiguration().setHardware(new Hardware(1, 20));
		Device other=Device.create(local, new BasicInfo(48, 2, "Other"));
		other.getConfiguration().setHardware(new Hardware(1, 20));
		boiler.checkFlash();
		// Called directly, before any dialog is shown, checkFlash leaves no flash contents.
		assertNull(boiler.getFlashRW());
		boiler.getDisplayable().show();
		byte[][] check=boiler.getFlashRW().getFlashRWCheck();
		assertArrayEquals(ResourceManager.readBinaryFile(R.raw.default_heat_table), check[0]);
		// After show(), the contents hold the heat table and then the params, in resource order.
		assertArrayEquals(ResourceManager.readBinaryFile(R.raw.default_params), check[1]);
		other.checkFlash();
		// The UnimplementedDevice does not support flash, so it gets no contents.
		assertNull(other.getFlashRW());
		// After flashRwIsDone the next check yields no contents; after flashRwFailed the next
		// check builds them again.
		boiler.flashRwIsDone();
		boiler.checkFlash();
		assertNull(boiler.getFlashRW());
		boiler.flashRwFailed();
		boiler.checkFlash();
		assertNotNull(boiler.getFlashRW());
		Device bare=Device.create(local, new BasicInfo(32, 3, "Bare"));
		bare.getDisplayable().show();
		// With no hardware info there are no flash resources, so showing the dialog builds none.
		assertNull(bare.getFlashRW());
	}
}
