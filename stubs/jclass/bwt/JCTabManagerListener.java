// Stand-in for the commercial AWT component library's tab manager listener, which cannot be had.
package jclass.bwt;

import java.util.EventListener;

public interface JCTabManagerListener extends EventListener
{
	/** Told before the page changes. */
	void tabManagerChangeBegin(JCTabManagerEvent event);

	/** Told after the page has changed. */
	void tabManagerChangeEnd(JCTabManagerEvent event);
}
