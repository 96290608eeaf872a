// Stand-in for the commercial AWT component library's base component, which cannot be had:
// a Panel whose insets can be set.
package jclass.bwt;

import java.awt.Insets;
import java.awt.Panel;

public class JCComponent extends Panel
{
	private Insets m_insets = new Insets(2, 2, 2, 2);

	public void setInsets(Insets insets)
	{
		m_insets = (Insets) insets.clone();
		invalidate();
	}

	public Insets getInsets()
	{
		return (Insets) m_insets.clone();
	}
}
