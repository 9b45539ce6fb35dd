/*
 * Lists Device.devices and opens a device's dialog when its row is tapped and the device allows
 * it. The static instance also serves other classes as their Context.
 */
package velvefen.sicc.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import velvefen.sicc.device.Device;
import velvefen.sicc.device.pin.DevicePin;

/**
 * The start: a list of the devices, each row its toString().
 */
public class MainActivity extends Activity {
	public static MainActivity instance;

	ArrayAdapter<Device> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before the initializers run; MqttCommunication, Displayable and DialogError read
		// this field for their Context.
		instance=this;
		Device.initialize();
		DevicePin.initialize(this);
		ListView list=new ListView(this);
		// The adapter wraps Device.devices itself, so newly added devices only appear after
		// update() notifies it.
		adapter=new ArrayAdapter<Device>(this, android.R.layout.simple_list_item_1, Device.devices);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Device device=Device.devices.get(position);
				// Unopenable devices ignore the tap, which matters because UnimplementedDevice
				// gives a null Displayable.
				if(device.isOpenable()) device.getDisplayable().show();
			}
		});
		setContentView(list);
	}

	/**
	 * Refreshes the list on the UI thread; network threads call it.
	 */
	public void update() {
		runOnUiThread(new Runnable(){
			public void run() {
				adapter.notifyDataSetChanged();
			}
		});
	}
}
