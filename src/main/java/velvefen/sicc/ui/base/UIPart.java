package velvefen.sicc.ui.base;

import java.util.ArrayList;

/**
 * A part of a device that is shown and edited as elementNumber() elements starting at pos.
 */
public interface UIPart {
	public ArrayList<UIElement> getElements();
	public int elementNumber();
	public boolean setElements(ArrayList<UIElement> pl, int pos) throws Exception;
	public boolean checkElements(ArrayList<UIElement> pl, int pos) throws Exception;
}
