// Stand-in for the commercial AWT component library's tab manager, which cannot be had: a row of
// labelled tabs along the top and one page, the one of the chosen tab, shown below them.
package jclass.bwt;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

/**
 * Each component added is a page; the n-th page belongs to the n-th tab label.
 */
public class JCTabManager extends JCComponent
{
	private static final int TAB_PAD = 8;

	private String[] m_labels = new String[0];
	private int m_current = 0;
	private Vector m_listeners = new Vector();

	public JCTabManager()
	{
		setLayout(null);
		addMouseListener(new SymMouse());
	}

	public void setTabLabels(String[] labels)
	{
		m_labels = labels;
		invalidate();
		repaint();
	}

	public void addTabManagerListener(JCTabManagerListener l)
	{
		m_listeners.addElement(l);
	}

	/** The page now shown, or null when there are none. */
	public Component getCurrentPage()
	{
		return m_current < getComponentCount() ? getComponent(m_current) : null;
	}

	/** The first page added becomes the current one as a switch does: the listeners are told. */
	protected void addImpl(Component comp, Object constraints, int index)
	{
		super.addImpl(comp, constraints, index);
		if (getComponentCount() == 1)
			setCurrentTab(0, true);
		else
			comp.setVisible(comp == getCurrentPage());
	}

	/**
	 * Shows the page of the tab. With notify, the listeners are told before and after the switch.
	 */
	public void setCurrentTab(int tab, boolean notify)
	{
		JCTabManagerEvent event = new JCTabManagerEvent(this, getComponent(tab));
		Vector listeners = (Vector) m_listeners.clone();
		if (notify)
			for (int i = 0; i < listeners.size(); i++)
				((JCTabManagerListener) listeners.elementAt(i)).tabManagerChangeBegin(event);
		Component old = getCurrentPage();
		m_current = tab;
		if (old != null && old != event.getNextPage())
			old.setVisible(false);
		event.getNextPage().setVisible(true);
		validate();
		repaint();
		if (notify)
			for (int i = 0; i < listeners.size(); i++)
				((JCTabManagerListener) listeners.elementAt(i)).tabManagerChangeEnd(event);
	}

	private FontMetrics metrics()
	{
		Font f = getFont();
		return getFontMetrics(f != null ? f : new Font("Dialog", Font.PLAIN, 12));
	}

	private int tabHeight()
	{
		return metrics().getHeight() + TAB_PAD;
	}

	private int tabWidth(int tab)
	{
		return metrics().stringWidth(m_labels[tab]) + 2 * TAB_PAD;
	}

	/** The tab under x, or -1. */
	private int tabAt(int x)
	{
		int left = getInsets().left;
		if (x < left)
			return -1;
		for (int i = 0; i < m_labels.length; i++)
		{
			left += tabWidth(i);
			if (x < left)
				return i;
		}
		return -1;
	}

	public void doLayout()
	{
		Insets in = getInsets();
		int top = in.top + tabHeight();
		for (int i = 0; i < getComponentCount(); i++)
			getComponent(i).setBounds(in.left + 2, top + 2, getWidth() - in.left - in.right - 4,
				getHeight() - top - in.bottom - 4);
	}

	public Dimension getPreferredSize()
	{
		Insets in = getInsets();
		int w = 0;
		for (int i = 0; i < m_labels.length; i++)
			w += tabWidth(i);
		int h = 0;
		for (int i = 0; i < getComponentCount(); i++)
		{
			Dimension d = getComponent(i).getPreferredSize();
			w = Math.max(w, d.width + 4);
			h = Math.max(h, d.height + 4);
		}
		return new Dimension(w + in.left + in.right, h + tabHeight() + in.top + in.bottom);
	}

	public Dimension getMinimumSize()
	{
		Insets in = getInsets();
		return new Dimension(in.left + in.right + 4, tabHeight() + in.top + in.bottom + 4);
	}

	public void paint(Graphics g)
	{
		Insets in = getInsets();
		Color hilight = getBackground().brighter();
		Color shadow = getBackground().darker();
		FontMetrics fm = g.getFontMetrics();
		int th = tabHeight();
		int top = in.top + th;
		int right = getWidth() - in.right - 1;
		int bottom = getHeight() - in.bottom - 1;
		int x = in.left;
		int currentLeft = x, currentRight = x;
		for (int i = 0; i < m_labels.length; i++)
		{
			int w = tabWidth(i);
			int y = (i == m_current) ? in.top : in.top + 2;
			g.setColor(hilight);
			g.drawLine(x, top, x, y);
			g.drawLine(x, y, x + w - 1, y);
			g.setColor(shadow);
			g.drawLine(x + w - 1, y, x + w - 1, top);
			g.setColor(getForeground());
			g.drawString(m_labels[i], x + TAB_PAD, y + (th - fm.getHeight()) / 2 + fm.getAscent());
			if (i == m_current)
			{
				currentLeft = x;
				currentRight = x + w - 1;
			}
			x += w;
		}
		// The frame of the page, open under the current tab.
		g.setColor(hilight);
		g.drawLine(in.left, top, currentLeft, top);
		g.drawLine(currentRight, top, right, top);
		g.drawLine(in.left, top, in.left, bottom);
		g.setColor(shadow);
		g.drawLine(right, top, right, bottom);
		g.drawLine(in.left, bottom, right, bottom);
	}

	class SymMouse extends MouseAdapter
	{
		public void mousePressed(MouseEvent event)
		{
			Insets in = getInsets();
			if (event.getY() < in.top || event.getY() >= in.top + tabHeight())
				return;
			int tab = tabAt(event.getX());
			if (tab >= 0 && tab < getComponentCount() && tab != m_current)
				setCurrentTab(tab, true);
		}
	}
}
