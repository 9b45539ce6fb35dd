/*
 * An editable text element that keeps its last view, so the text typed into the dialog can be read
 * back after OK.
 */
package velvefen.sicc.ui.element.edit;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import velvefen.sicc.ui.base.UIElement;

public class UIEditText extends UIElement {
	String text;
	String hint;
	EditText view;

	public UIEditText(String text, String hint) {
		this.text=text;
		this.hint=hint;
	}

	@Override
	public View getView(Context context) {
		// Each call replaces the kept view, so getText reads the most recently made field.
		view=new EditText(context);
		view.setText(text);
		view.setHint(hint);
		return view;
	}

	/**
	 * What the field holds now, the given text until its view exists.
	 */
	public String getText() {
		if(view==null) return text;
		return view.getText().toString();
	}
}
