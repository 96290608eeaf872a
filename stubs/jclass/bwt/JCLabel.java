// Stand-in for the commercial AWT component library's label, which cannot be had: shows a text,
// an image or a JCString, aligned left, centre or right.
package jclass.bwt;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;

import jclass.util.JCString;

public class JCLabel extends JCComponent
{
	private String m_text;
	private Image m_image;
	private JCString m_string;
	/** 0 left, 1 centre, 2 right. */
	private int m_alignment = 1;

	public JCLabel()
	{
		this("");
	}

	public JCLabel(String text)
	{
		m_text = text;
	}

	public void setLabel(String text)
	{
		m_text = text;
		m_image = null;
		m_string = null;
		changed();
	}

	public void setLabel(Image image)
	{
		m_text = null;
		m_image = image;
		m_string = null;
		changed();
	}

	public void setLabel(JCString string)
	{
		m_text = null;
		m_image = null;
		m_string = string;
		changed();
	}

	public void setAlignment(int alignment)
	{
		m_alignment = alignment;
		repaint();
	}

	private void changed()
	{
		invalidate();
		repaint();
	}

	private FontMetrics metrics()
	{
		Font f = getFont();
		return getFontMetrics(f != null ? f : new Font("Dialog", Font.PLAIN, 12));
	}

	/** Size of the text, image or string, without the insets. */
	private Dimension contentSize()
	{
		if (m_image != null)
			return new Dimension(Math.max(0, m_image.getWidth(this)), Math.max(0, m_image.getHeight(this)));
		FontMetrics fm = metrics();
		if (m_string != null)
			return new Dimension(m_string.getWidth(fm), m_string.getHeight(fm));
		return new Dimension(fm.stringWidth(m_text == null ? "" : m_text), fm.getHeight());
	}

	public Dimension getPreferredSize()
	{
		Dimension d = contentSize();
		Insets in = getInsets();
		return new Dimension(d.width + in.left + in.right, d.height + in.top + in.bottom);
	}

	public Dimension getMinimumSize()
	{
		return getPreferredSize();
	}

	public void paint(Graphics g)
	{
		Insets in = getInsets();
		Dimension d = contentSize();
		int room = getWidth() - in.left - in.right;
		int x = in.left + (m_alignment == 0 ? 0 : m_alignment == 1 ? (room - d.width) / 2 : room - d.width);
		int y = in.top + (getHeight() - in.top - in.bottom - d.height) / 2;
		g.setColor(getForeground());
		if (m_image != null)
			g.drawImage(m_image, x, y, this);
		else if (m_string != null)
			m_string.draw(g, x, y + g.getFontMetrics().getAscent());
		else if (m_text != null)
			g.drawString(m_text, x, y + g.getFontMetrics().getAscent());
	}
}
