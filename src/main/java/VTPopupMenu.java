import java.awt.Component;
import java.awt.PopupMenu;

/**
 * A PopupMenu that attaches itself to the component it is shown over.
 */
public class VTPopupMenu extends PopupMenu {
	public void show(Component origin, int x, int y) {
		if (getParent() == null)
			origin.add(this);
		super.show(origin, x, y);
	}
}
