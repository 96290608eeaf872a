import java.awt.Component;
import java.awt.MenuItem;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Popup for one object; each flag set offers one item that puts that part of the object on the
 * clipboard: "Copy Name", "Copy Id", "Copy Kind".
 */
public class ObjectPopup extends VTPopupMenu {
	private BaseData m_object;

	public ObjectPopup(Component parent, boolean name, boolean id, boolean kind) {
		String labels[] = { "Copy Name", "Copy Id", "Copy Kind" };
		boolean wanted[] = { name, id, kind };
		SymAction action = new SymAction();
		for (int i = 0; i < labels.length; i++) {
			if (wanted[i]) {
				MenuItem item = new MenuItem(labels[i]);
				item.addActionListener(action);
				add(item);
			}
		}
	}

	public void show(Component comp, int x, int y, BaseData obj) {
		m_object = obj;
		show(comp, x, y);
	}

	class SymAction implements ActionListener {
		public void actionPerformed(ActionEvent event) {
			String command = event.getActionCommand();
			String text;
			if (command.equals("Copy Name"))
				text = m_object.getName();
			else if (command.equals("Copy Id"))
				text = Long.toString(m_object.id());
			else
				text = BaseData.kindName(m_object.m_type);
			StringSelection contents = new StringSelection(text);
			Toolkit.getDefaultToolkit().getSystemClipboard().setContents(contents, contents);
		}
	}
}
