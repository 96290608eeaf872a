// Stand-in for the commercial AWT component library's table cell range, which cannot be had.
package jclass.table;

public class JCCellRange
{
	public int start_row, start_column, end_row, end_column;

	public JCCellRange(int startRow, int startColumn, int endRow, int endColumn)
	{
		start_row = startRow;
		start_column = startColumn;
		end_row = endRow;
		end_column = endColumn;
	}
}
