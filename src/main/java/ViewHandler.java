import java.awt.Component;
import java.awt.Cursor;
import java.util.Vector;

import com.dec.vt.lib.EventData;

/**
 * Keeps the open views and passes updates, resets and the wait cursor on to all of them.
 * Every broadcast runs over a copy, because views unregister themselves while it runs.
 */
public final class ViewHandler {
	private static ViewHandler m_instance = new ViewHandler();
	private Vector<ViewInterface> m_views = new Vector<ViewInterface>();

	private ViewHandler() {
	}

	public static ViewHandler getInstance() {
		return m_instance;
	}

	public void register(ViewInterface view) {
		if (!m_views.contains(view))
			m_views.addElement(view);
	}

	public void unregister(ViewInterface view) {
		m_views.removeElement(view);
	}

	public void setWaitCursor(boolean wait) {
		Cursor cursor = wait ? Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR) :
			Cursor.getDefaultCursor();
		for (ViewInterface view : copy()) {
			if (view instanceof Component)
				((Component) view).setCursor(cursor);
		}
	}

	public void shutdownPinned() {
		for (ViewInterface view : copy()) {
			if (view.isPinned())
				view.shutdown();
		}
	}

	public void updateAll(int serial, EventData evt, int finalFlag) {
		for (ViewInterface view : copy())
			view.updateNow(serial, evt, finalFlag);
	}

	public void resetAll() {
		for (ViewInterface view : copy())
			view.reset();
	}

	private Vector<ViewInterface> copy() {
		return new Vector<ViewInterface>(m_views);
	}
}
