/*
 * Builds a device's dialog from its UI parts. show() flattens every part's elements into one list
 * in part order, and the OK button hands that same list to apply(). apply() lets each part find
 * its own elements by a running offset. The static current marks the device on screen from show()
 * until the dialog is dismissed.
 */
package velvefen.sicc.ui.base;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.LinearLayout;

import velvefen.sicc.device.Device;
import velvefen.sicc.ui.MainActivity;

import java.util.ArrayList;

/**
 * A device's dialog, made of its parts' elements.
 */
public class Displayable {
	static Device current;

	Device device;
	UIPart[] parts;

	public Displayable(Device device, UIPart... parts) {
		this.device=device;
		this.parts=parts;
	}

	/**
	 * The device on screen, null when none.
	 */
	public static Device getDevice() {
		return current;
	}

	public void show() {
		current=device;
		device.checkFlash();
		final ArrayList<UIElement> elements=new ArrayList<UIElement>();
		LinearLayout layout=new LinearLayout(MainActivity.instance);
		layout.setOrientation(LinearLayout.VERTICAL);
		for(int i=0;i<parts.length;i++) elements.addAll(parts[i].getElements());
		for(int i=0;i<elements.size();i++) layout.addView(elements.get(i).getView(MainActivity.instance));
		new AlertDialog.Builder(MainActivity.instance).setTitle(device.getName()).setView(layout)
			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which) {
					apply(elements);
				}
			})
			.setOnDismissListener(new DialogInterface.OnDismissListener(){
				public void onDismiss(DialogInterface dialog) {
					// Cleared on every dismissal, including the one that follows OK.
					current=null;
				}
			})
			.show();
	}

	/**
	 * Every part must pass its check before any is set; the device is written when one changed.
	 */
	void apply(ArrayList<UIElement> elements) {
		try{
			// Example: for parts of 2 and 1 elements, the checks run at offsets 0 and 2, and one
			// failed check returns before anything is set.
			int pos=0;
			for(int i=0;i<parts.length;i++){
				if(!parts[i].checkElements(elements, pos)) return;
				pos+=parts[i].elementNumber();
			}
			boolean changed=false;
			pos=0;
			for(int i=0;i<parts.length;i++){
				// The |= still calls setElements on every part after one of them has reported a
				// change.
				changed|=parts[i].setElements(elements, pos);
				pos+=parts[i].elementNumber();
			}
			if(changed) device.write();
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
}
