import java.awt.Component;
import java.awt.Insets;
import java.awt.Scrollbar;
import java.util.Hashtable;

import jclass.table.JCTable;

/**
 * A table whose last column is stretched to the table's width whenever the table is resized; it
 * never gets narrower than the width given to it.
 */
public class ResizeableJCTable extends JCTable
{
	/** The width the table gives a column that was not given one. */
	private static final int DEFAULT_WIDTH = 100;

	private int m_numColumns = 0;
	/** The widths given through setPixelWidth, by column. */
	private Hashtable<Integer, Integer> m_widths = new Hashtable<Integer, Integer>();

	public void setNumColumns(int columns)
	{
		super.setNumColumns(columns);
		m_numColumns = columns;
		stretchLastColumn();
	}

	public void setPixelWidth(int column, int width)
	{
		m_widths.put(Integer.valueOf(column), Integer.valueOf(width));
		super.setPixelWidth(column, width);
		stretchLastColumn();
	}

	public void setBounds(int x, int y, int width, int height)
	{
		super.setBounds(x, y, width, height);
		stretchLastColumn();
	}

	private int givenWidth(int column)
	{
		Integer width = m_widths.get(Integer.valueOf(column));
		return (width != null) ? width.intValue() : DEFAULT_WIDTH;
	}

	/**
	 * The last column gets what the other columns and the scroll bar leave of the table's width.
	 */
	private void stretchLastColumn()
	{
		int last = m_numColumns - 1;
		if (last < 0)
			return;
		Insets insets = getInsets();
		int room = getWidth() - insets.left - insets.right;
		Component[] children = getComponents();
		for (int i = 0; i < children.length; i++)
			if (children[i] instanceof Scrollbar)
				room -= children[i].getPreferredSize().width;
		for (int c = 0; c < last; c++)
			room -= givenWidth(c);
		super.setPixelWidth(last, Math.max(givenWidth(last), room));
	}
}
