// Stand-in for the commercial AWT component library's table, which cannot be had: rows and
// columns of cells under a row of column labels, row selection by mouse and a vertical scroll bar.
package jclass.table;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Scrollbar;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Hashtable;
import java.util.Vector;

import jclass.bwt.JCComponent;

public class JCTable extends JCComponent
{
	/** As a row or column number in setBorderSides: all rows or all columns. */
	private static final int ALL = -998;
	/** Border sides bits: 1 left, 2 right, 4 top, 8 bottom. */
	private static final int ALL_SIDES = 0xf;
	private static final int DEFAULT_WIDTH = 100;

	private int m_numRows = 0;
	private int m_numColumns = 0;
	private Object[][] m_cells = new Object[0][0];
	private Vector m_columnLabels = new Vector();
	private Color m_selectedBackground = Color.lightGray;
	/** "row,column" (either may be ALL) → Integer sides. */
	private Hashtable m_borderSides = new Hashtable();
	/** Integer column → Integer width in pixels. */
	private Hashtable m_widths = new Hashtable();
	private boolean m_repaint = true;
	private Vector m_selected = new Vector();
	private Vector m_selectListeners = new Vector();
	private Scrollbar m_scrollbar = new Scrollbar(Scrollbar.VERTICAL);
	/** First row shown. */
	private int m_top = 0;

	public JCTable()
	{
		setLayout(null);
		add(m_scrollbar);
		m_scrollbar.setVisible(false);
		m_scrollbar.addAdjustmentListener(new SymAdjustment());
		addMouseListener(new SymMouse());
	}

	public void setNumRows(int rows)
	{
		resizeCells(rows, m_numColumns);
		for (int i = m_selected.size() - 1; i >= 0; i--)
			if (((JCCellRange) m_selected.elementAt(i)).start_row >= rows)
				m_selected.removeElementAt(i);
		changed();
	}

	public void setNumColumns(int columns)
	{
		resizeCells(m_numRows, columns);
		changed();
	}

	private void resizeCells(int rows, int columns)
	{
		Object[][] cells = new Object[rows][columns];
		for (int r = 0; r < Math.min(rows, m_numRows); r++)
			System.arraycopy(m_cells[r], 0, cells[r], 0, Math.min(columns, m_numColumns));
		m_cells = cells;
		m_numRows = rows;
		m_numColumns = columns;
	}

	public void setColumnLabels(Vector labels)
	{
		m_columnLabels = (Vector) labels.clone();
		changed();
	}

	public void setSelectedBackground(Color color)
	{
		m_selectedBackground = color;
		changed();
	}

	/**
	 * Which sides of the cells at row, column get a line (bits 1 left, 2 right, 4 top, 8 bottom);
	 * -998 as row or column stands for all of them.
	 */
	public void setBorderSides(int row, int column, int sides)
	{
		m_borderSides.put(row + "," + column, Integer.valueOf(sides));
		changed();
	}

	private int borderSides(int row, int column)
	{
		String[] keys = { row + "," + column, row + "," + ALL, ALL + "," + column, ALL + "," + ALL };
		for (int i = 0; i < keys.length; i++)
			if (m_borderSides.containsKey(keys[i]))
				return ((Integer) m_borderSides.get(keys[i])).intValue();
		return ALL_SIDES;
	}

	public void setPixelWidth(int column, int width)
	{
		m_widths.put(Integer.valueOf(column), Integer.valueOf(width));
		changed();
	}

	private int columnWidth(int column)
	{
		Integer w = (Integer) m_widths.get(Integer.valueOf(column));
		return w != null ? w.intValue() : DEFAULT_WIDTH;
	}

	/** Empties every cell; the selection goes with them. */
	public void clearCells()
	{
		m_cells = new Object[m_numRows][m_numColumns];
		m_selected.removeAllElements();
		changed();
	}

	/** While false, changes do not repaint the table; true repaints it. */
	public void setRepaint(boolean repaint)
	{
		m_repaint = repaint;
		changed();
	}

	public void setCell(int row, int column, Object value)
	{
		m_cells[row][column] = value;
		changed();
	}

	public Object getCell(int row, int column)
	{
		return m_cells[row][column];
	}

	/** The selected ranges, JCCellRange each. */
	public Vector getSelectedCells()
	{
		return (Vector) m_selected.clone();
	}

	public void addSelectListener(JCSelectListener l)
	{
		m_selectListeners.addElement(l);
	}

	private void changed()
	{
		if (m_repaint)
		{
			updateScrollbar();
			repaint();
		}
	}

	private FontMetrics metrics()
	{
		Font f = getFont();
		return getFontMetrics(f != null ? f : new Font("Dialog", Font.PLAIN, 12));
	}

	private int rowHeight()
	{
		return metrics().getHeight() + 4;
	}

	/** Number of whole rows that fit under the column labels. */
	private int visibleRows()
	{
		Insets in = getInsets();
		return Math.max(1, (getHeight() - in.top - in.bottom) / rowHeight() - 1);
	}

	private void updateScrollbar()
	{
		int visible = visibleRows();
		m_top = Math.max(0, Math.min(m_top, m_numRows - visible));
		m_scrollbar.setValues(m_top, visible, 0, Math.max(m_numRows, visible));
		m_scrollbar.setBlockIncrement(visible);
		boolean need = m_numRows > visible;
		if (need != m_scrollbar.isVisible())
			m_scrollbar.setVisible(need);
	}

	public void doLayout()
	{
		Insets in = getInsets();
		int w = m_scrollbar.getPreferredSize().width;
		m_scrollbar.setBounds(getWidth() - in.right - w, in.top, w, getHeight() - in.top - in.bottom);
		updateScrollbar();
	}

	public Dimension getPreferredSize()
	{
		Insets in = getInsets();
		int w = 0;
		for (int c = 0; c < m_numColumns; c++)
			w += columnWidth(c);
		return new Dimension(in.left + in.right + w + m_scrollbar.getPreferredSize().width,
			in.top + in.bottom + (m_numRows + 1) * rowHeight());
	}

	public Dimension getMinimumSize()
	{
		Insets in = getInsets();
		return new Dimension(in.left + in.right + m_scrollbar.getPreferredSize().width + 20,
			in.top + in.bottom + 2 * rowHeight());
	}

	public void update(Graphics g)
	{
		paint(g);
	}

	public void paint(Graphics g)
	{
		Insets in = getInsets();
		FontMetrics fm = g.getFontMetrics();
		int rh = rowHeight();
		int right = getWidth() - in.right - (m_scrollbar.isVisible() ? m_scrollbar.getWidth() : 0);
		int bottom = getHeight() - in.bottom;
		Color line = getBackground().darker();
		g.setColor(getBackground());
		g.fillRect(0, 0, getWidth(), getHeight());
		g.clipRect(in.left, in.top, right - in.left, bottom - in.top);

		int x = in.left;
		for (int c = 0; c < m_numColumns && x < right; c++)
		{
			// The last column reaches to the right edge.
			int w = (c == m_numColumns - 1) ? Math.max(columnWidth(c), right - x) : columnWidth(c);
			g.setColor(getBackground());
			g.draw3DRect(x, in.top, w - 1, rh - 1, true);
			String label = c < m_columnLabels.size() ? String.valueOf(m_columnLabels.elementAt(c)) : "";
			drawText(g, label, x, in.top, w, rh, fm, getForeground());

			int y = in.top + rh;
			for (int r = m_top; r < m_numRows && y < bottom; r++, y += rh)
			{
				if (isRowSelected(r))
				{
					g.setColor(m_selectedBackground);
					g.fillRect(x, y, w, rh);
				}
				Object value = m_cells[r][c];
				drawText(g, value == null ? "" : value.toString(), x, y, w, rh, fm, getForeground());
				int sides = borderSides(r, c);
				g.setColor(line);
				if ((sides & 1) != 0)
					g.drawLine(x, y, x, y + rh - 1);
				if ((sides & 2) != 0)
					g.drawLine(x + w - 1, y, x + w - 1, y + rh - 1);
				if ((sides & 4) != 0)
					g.drawLine(x, y, x + w - 1, y);
				if ((sides & 8) != 0)
					g.drawLine(x, y + rh - 1, x + w - 1, y + rh - 1);
			}
			x += w;
		}
	}

	private void drawText(Graphics g, String text, int x, int y, int w, int h, FontMetrics fm, Color color)
	{
		Graphics cell = g.create(x + 3, y, Math.max(0, w - 6), h);
		cell.setColor(color);
		cell.drawString(text, 0, (h - fm.getHeight()) / 2 + fm.getAscent());
		cell.dispose();
	}

	private boolean isRowSelected(int row)
	{
		for (int i = 0; i < m_selected.size(); i++)
		{
			JCCellRange range = (JCCellRange) m_selected.elementAt(i);
			if (row >= range.start_row && row <= range.end_row)
				return true;
		}
		return false;
	}

	/** Selects the row under the press, telling the listeners before and after. */
	private void selectRow(MouseEvent e)
	{
		Insets in = getInsets();
		int y = e.getY() - in.top - rowHeight();
		if (y < 0)
			return;
		int row = m_top + y / rowHeight();
		if (row >= m_numRows)
			return;
		Event awtEvent = new Event(this, e.getWhen(), Event.MOUSE_DOWN, e.getX(), e.getY(), 0, e.getModifiers());
		awtEvent.clickCount = e.getClickCount();
		JCSelectEvent event = new JCSelectEvent(this, awtEvent);
		Vector listeners = (Vector) m_selectListeners.clone();
		for (int i = 0; i < listeners.size(); i++)
			((JCSelectListener) listeners.elementAt(i)).selectBegin(event);
		m_selected.removeAllElements();
		m_selected.addElement(new JCCellRange(row, row));
		repaint();
		for (int i = 0; i < listeners.size(); i++)
			((JCSelectListener) listeners.elementAt(i)).selectEnd(event);
	}

	class SymMouse extends MouseAdapter
	{
		public void mousePressed(MouseEvent event)
		{
			selectRow(event);
		}
	}

	class SymAdjustment implements AdjustmentListener
	{
		public void adjustmentValueChanged(AdjustmentEvent event)
		{
			m_top = event.getValue();
			repaint();
		}
	}
}
