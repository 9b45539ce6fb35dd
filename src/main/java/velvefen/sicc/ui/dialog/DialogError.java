/*
 * Shows a title and message in an alert on MainActivity.instance; both stay null unless set before
 * show().
 */
package velvefen.sicc.ui.dialog;

import android.app.AlertDialog;

import velvefen.sicc.ui.MainActivity;

public class DialogError {
	String title;
	String text;

	public void setTitle(String title) {
		this.title=title;
	}

	public void setText(String text) {
		this.text=text;
	}

	public void show() {
		new AlertDialog.Builder(MainActivity.instance).setTitle(title).setMessage(text).setPositiveButton(android.R.string.ok, null).show();
	}
}
