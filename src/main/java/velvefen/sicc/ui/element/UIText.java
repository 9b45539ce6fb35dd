/*
 * A read-only text element; each getView builds a new TextView with the stored text and line
 * count.
 */
package velvefen.sicc.ui.element;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import velvefen.sicc.ui.base.UIElement;

public class UIText extends UIElement {
	String text;
	int lines;

	public UIText(String text, int lines) {
		this.text=text;
		this.lines=lines;
	}

	@Override
	public View getView(Context context) {
		TextView view=new TextView(context);
		view.setText(text);
		// setLines fixes the view's height at that many lines.
		view.setLines(lines);
		return view;
	}
}
