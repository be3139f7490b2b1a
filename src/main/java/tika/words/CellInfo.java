/*
 * Pairs a table cell with its spans, merge codes and a fallback text value.
 */
package tika.words;

/**
 * Represents a table cell and location info.
 */
final class CellInfo
{
    final int getColSpan()
    {
        return colSpan;
    }

    final void setColSpan(int colSpan)
    {
        this.colSpan = colSpan;
    }

    final int getRowSpan()
    {
        return rowSpan;
    }

    final void setRowSpan(int rowSpan)
    {
        this.rowSpan = rowSpan;
    }

    final int getHorizontalMerge()
    {
        return horizontalMerge;
    }

    final void setHorizontalMerge(int horizontalMerge)
    {
        this.horizontalMerge = horizontalMerge;
    }

    final int getVerticalMerge()
    {
        return verticalMerge;
    }

    final void setVerticalMerge(int verticalMerge)
    {
        this.verticalMerge = verticalMerge;
    }

    final String getValue() throws Exception
    {
		String retval;
		// Text comes from the cell's first paragraph when one exists, normalized by
		// MessageFormatter. Otherwise the string from setValue is returned, which may be null.
		// setCell must have been called first.
		if (cell.getFirstParagraph() != null)
		{
			retval = tika.words.internal.MessageFormatter.normalizeText(cell.getFirstParagraph().toString(70));
		}
		else
		{
			retval = text;
		}
		return retval;
	}

    final void setValue(String value)
    {
        this.text = value;
    }

    final Cell getCell()
    {
        return cell;
    }

    final void setCell(Cell cell)
    {
        this.cell = cell;
    }

    /**
     * Spans start at 1, so an untouched CellInfo covers a single cell. Merge codes start at 0.
     */
    private int colSpan = 1;
    private int rowSpan = 1;

    private int horizontalMerge;

    private int verticalMerge;

    private Cell cell;
    private String text;
}
