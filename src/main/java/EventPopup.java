import com.dec.vt.lib.EventData;
import com.dec.vt.lib.IOException;

import java.awt.Component;
import java.awt.MenuItem;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Popup for one event: "Show Source" (when source is set) shows the event's source line; it has
 * nothing to offer for the second flag.
 */
public class EventPopup extends VTPopupMenu {
	private Component m_parent;
	private EventData m_evt;

	MenuItem sourceItem;

	public EventPopup(Component parent, boolean source, boolean copy) {
		m_parent = parent;
		SymAction action = new SymAction();
		if (source) {
			sourceItem = new MenuItem("Show Source");
			sourceItem.addActionListener(action);
			add(sourceItem);
		}
	}

	/**
	 * obj is the object the popup was opened on, or null; the items act on the event only.
	 */
	public void show(Component comp, int x, int y, EventData evt, BaseData obj) {
		m_evt = evt;
		if (sourceItem != null)
			sourceItem.setEnabled(evt.m_file != null);
		show(comp, x, y);
	}

	void sourceItem_Action(ActionEvent event) {
		try {
			SourceView.getInstance().showSource(m_evt.m_file, m_evt.m_line);
		}
		catch (IOException e) {
			// FileNotFoundException is an IOException too.
			MessageHandler.getInstance().handleMessage(m_parent, new Message(0, "NoSource", m_evt.m_file), e);
		}
	}

	class SymAction implements ActionListener {
		public void actionPerformed(ActionEvent event) {
			Object object = event.getSource();
			if (object == sourceItem)
				sourceItem_Action(event);
		}
	}
}
