/*
 * Width data for one table column.
 */
package tika.words;

final class ColumnInfo
{
	PreferredWidth preferredWidth = PreferredWidth.AUTO;
	PreferredWidth preferredSpace = PreferredWidth.AUTO;
	int spanCount;
	int leftMargin;
	int rightMargin;
	int minWidth;
	int maxWidth;

	/**
	 * Ensures maxWidth is at least minWidth; min 300 with max 200 gives max 300.
	 */
	final void clampMaxWidth()
	{
		this.maxWidth = Math.max(this.maxWidth, this.minWidth);
	}
}
