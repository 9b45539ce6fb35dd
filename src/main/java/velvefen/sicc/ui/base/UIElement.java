package velvefen.sicc.ui.base;

import android.content.Context;
import android.view.View;

/**
 * The model of one element on screen, which makes its own Android view.
 */
public abstract class UIElement {
	public abstract View getView(Context context);
}
