// Stand-in for the commercial AWT component library's rich label string, which cannot be had:
// plain text with the [COLOR=#rrggbb] and [UL] markup, measured and drawn in one font.
package jclass.util;

import java.awt.Color;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.Vector;

public class JCString
{
	/** Runs of text in order; each keeps the colour (null = the component's foreground) and underline in force. */
	private Vector m_runs = new Vector();

	private static class Run
	{
		String m_text;
		Color m_color;
		boolean m_underline;

		Run(String text, Color color, boolean underline)
		{
			m_text = text;
			m_color = color;
			m_underline = underline;
		}
	}

	/**
	 * [COLOR=#rrggbb] switches the colour and [UL] starts underlining, each for the rest of the
	 * text. Any other bracket is kept as text.
	 */
	public static JCString parse(Component c, String markup)
	{
		JCString s = new JCString();
		Color color = null;
		boolean underline = false;
		StringBuffer text = new StringBuffer();
		int i = 0;
		while (i < markup.length())
		{
			int close = markup.indexOf(']', i);
			String tag = (markup.charAt(i) == '[' && close > 0) ? markup.substring(i + 1, close) : null;
			if (tag != null && (tag.equals("UL") || tag.matches("COLOR=#[0-9a-fA-F]{6}")))
			{
				s.addRun(text.toString(), color, underline);
				text.setLength(0);
				if (tag.equals("UL"))
					underline = true;
				else
					color = new Color(Integer.parseInt(tag.substring(7), 16));
				i = close + 1;
			}
			else
				text.append(markup.charAt(i++));
		}
		s.addRun(text.toString(), color, underline);
		return s;
	}

	private void addRun(String text, Color color, boolean underline)
	{
		if (text.length() > 0)
			m_runs.addElement(new Run(text, color, underline));
	}

	public int getWidth(FontMetrics fm)
	{
		int width = 0;
		for (int i = 0; i < m_runs.size(); i++)
			width += fm.stringWidth(((Run) m_runs.elementAt(i)).m_text);
		return width;
	}

	public int getHeight(FontMetrics fm)
	{
		return fm.getHeight();
	}

	/**
	 * Draws the text with its baseline at y, starting at x, in the graphics' font; runs without a
	 * colour use the graphics' current colour.
	 */
	public void draw(Graphics g, int x, int y)
	{
		FontMetrics fm = g.getFontMetrics();
		Color fg = g.getColor();
		for (int i = 0; i < m_runs.size(); i++)
		{
			Run run = (Run) m_runs.elementAt(i);
			int w = fm.stringWidth(run.m_text);
			g.setColor(run.m_color != null ? run.m_color : fg);
			g.drawString(run.m_text, x, y);
			if (run.m_underline)
				g.drawLine(x, y + 1, x + w - 1, y + 1);
			x += w;
		}
		g.setColor(fg);
	}
}
