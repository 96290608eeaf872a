// Stand-in for the commercial AWT component library's tab manager event, which cannot be had.
package jclass.bwt;

import java.awt.Component;
import java.util.EventObject;

public class JCTabManagerEvent extends EventObject
{
	private Component m_nextPage;

	public JCTabManagerEvent(JCTabManager source, Component nextPage)
	{
		super(source);
		m_nextPage = nextPage;
	}

	/** The page being switched to. */
	public Component getNextPage()
	{
		return m_nextPage;
	}
}
