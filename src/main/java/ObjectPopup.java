import java.awt.Component;

// AlarmDialog builds this popup but never shows it.
public class ObjectPopup extends VTPopupMenu {
	public ObjectPopup(Component parent, boolean name, boolean id, boolean kind) {
	}
}
