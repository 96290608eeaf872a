// Stand-in for the commercial AWT component library's table selection listener, which cannot be had.
package jclass.table;

import java.util.EventListener;

public interface JCSelectListener extends EventListener
{
	/** Told before the selection changes. */
	void selectBegin(JCSelectEvent event);

	/** Told after the selection has changed. */
	void selectEnd(JCSelectEvent event);
}
