// Stand-in for the commercial AWT component library's table cell range, which cannot be had.
package jclass.table;

public class JCCellRange
{
	public int start_row, end_row;

	public JCCellRange(int startRow, int endRow)
	{
		start_row = startRow;
		end_row = endRow;
	}
}
