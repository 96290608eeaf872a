// Stand-in for the commercial AWT component library's table selection event, which cannot be had.
package jclass.table;

import java.awt.Event;
import java.util.EventObject;

public class JCSelectEvent extends EventObject
{
	private Event m_event;

	public JCSelectEvent(JCTable source, Event event)
	{
		super(source);
		m_event = event;
	}

	/** The mouse press that made the selection; clickCount tells a double click. */
	public Event getEvent()
	{
		return m_event;
	}
}
