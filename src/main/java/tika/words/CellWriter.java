/*
 * Writes one style:table-cell-properties element per cell. writeCell replaces the shared cellState
 * and fills it from the cell's attributes, then from any revision properties. After that, border
 * sides and paddings left unset are taken from the parent row. Background, vertical alignment,
 * per-side padding and borders, writing mode and wrap option are then written from that state.
 * Every helper reads cellState, so the helpers are only valid after writeCell has created it.
 */
package tika.words;

/**
 * Formats cell properties and borders.
 */
final class CellWriter
{
    CellWriter(ExportContext writer)
    {
        this.writer = writer;
    }

    private ExportContext writer;

	/*
	 * accumulated cell properties
	 */
    private CellState cellState;

    /**
     * Writes cell properties.
     * */
    final void writeCell(Cell cell)
    {
    	OdfWriter xml = writer.getXmlWriter();
        // A fresh state for each call keeps the previous cell's values out of this one.
        cellState = new CellState();
        CellFormat3 props = cell.getCellAttrs();

        // compute current cell's properties
        applyProperties(cell, props);
        // A shadow is recorded only when the attributes carry key 10010. Its revision properties
        // are then applied over the first pass.
        if (cellState.getShadow() != null)
        {
            // apply overidden properties in revisions
            applyProperties(cell, (CellFormat3)cellState.getShadow().getRevisionProps());
        }

        // write computed cell's properties
        xml.startElement("style:table-cell-properties");
        xml.writeAttribute("fo:background-color", cellState.getBackgroundColor());
        xml.writeAttribute("style:vertical-align", cellState.getHighlight());

        writeBorders();

        // The writing mode tb-lr-v is written as glyph-orientation-vertical="0" instead of as a
        // writing mode. Strict 1.1 output writes neither.
        if (!writer.getSaveOptions().isStrictSchema11())
        {
            // ODF 1.2 specific
            if ("tb-lr-v".equals(cellState.getFontName()))
            {
                // special case
                xml.writeAttribute("style:glyph-orientation-vertical", "0");
            }
            else
            {
                xml.writeAttribute("style:writing-mode", cellState.getFontName());
            }
        }
        // Key 3180 must hold a Boolean: true writes wrap and false writes no-wrap.
        xml.writeAttribute("fo:wrap-option", (Boolean)cell.getCellAttrs().fetchAttr(3180) ? "wrap" : "no-wrap");
        xml.endElementNamed("style:table-cell-properties");
    }

    /**
     * Retrieves and inherits the current cell's properties.
     * */
    private void applyProperties(Cell cell, CellFormat3 props)
    {
		// Both values start at 0 on each call. After the loop they feed the vertical alignment,
		// together with the first paragraph's alignment.
		int startIndex = 0;
		int endIndex = 0;

		for (int index = 0; index < props.getCount(); index++)
        {
        	int propType = props.getKeyAt(index);
        	Object propValue = props.getValueAt(index);
            if (cellState.isBorderValid(propType, propValue))
            {
            	// cell border attribute is handled elseware
                continue;
            }
            switch (propType)
            {
                case 3020:
                case 3150:
                case 3160:
                case 3190:
                case 3200:
                case 3210:
                case 3220:
                case 3900:
                	// These keys are only reported through warnFormatting and produce no output.
                	writer.warnFormatting(propType, "cell", true, false);
                    break;
                case 3050:
                    // Key 3050 sets both the writing mode and endIndex from one integer. Keys not
                    // listed in the switch are ignored.
                    endIndex = (Integer)propValue;
                    cellState.setFontName(ValueParser.toWritingMode((Integer)propValue));
                    break;
                case 3060:
                    startIndex = (Integer)propValue;
                    break;
                case 3070:
                    cellState.setTopSpace(props.getTopPadding());
                    break;
                case 3080:
                    cellState.setBottomSpace(props.getBottomPadding());
                    break;
                case 3090:
                    cellState.setLeftSpace(props.getLeftPadding());
                    break;
                case 3100:
                    cellState.setRightSpace(props.getRightPadding());
                    break;
                case 3170:
                    cellState.setBackgroundColor(FieldUtils.shadingToHex((Shading)propValue));
                    break;
                case 10010:
                    cellState.setShadow((RevisionAttr)propValue);
                    break;
            }
        }
		// The cell must have a first paragraph.
		cellState.setHighlight(ValueParser.toVerticalAlign(startIndex, endIndex, cell.getFirstParagraph().getParagraphFormat().getAlignment()));
        // Border inheritance and row padding defaults run after the loop, so they only fill what
        // the cell's own keys left empty.
        applyBorderInheritance(cell);
        applyTableDefaults(cell);
    }

    /**
     * Sets inherited border properties.
     * */
    private void applyBorderInheritance(Cell cell)
    {
        Row parentRow = cell.getParentRow();
        RowProperties rowProps = parentRow.getRowProps();
        CellFormat3 props = cell.getCellAttrs();
        BorderGroup borders = cellState.getBorders();
        // For each side, an empty cell border takes the row's outer border at a table edge and the
        // row's inside border elsewhere. For example, the top of a cell in a row that is not first
        // gets the inside horizontal border. Keys 3110, 3130, 3120 and 3140 are the ones
        // BorderGroup.setBorder maps to top, bottom, left and right.
        if (BorderGroup.isBorderEmpty(props.getTopBorder()))
        {
            // top border
            borders.setBorder(3110,
					parentRow.isFirstRow() ? rowProps.getTopBorder() : rowProps.getInsideHorizontalBorder());
        }
        if (BorderGroup.isBorderEmpty(props.getBottomBorder()))
        {
            // bottom border
            borders.setBorder(3130,
					parentRow.isLastRow() ? rowProps.getBottomBorder() : rowProps.getInsideHorizontalBorder());
        }
        if (BorderGroup.isBorderEmpty(props.getLeftBorder()))
        {
            // left border
            borders.setBorder(3120,
					cell.isFirstCell() ? rowProps.getLeftBorder() : rowProps.getInsideVerticalBorder());
        }
        if (BorderGroup.isBorderEmpty(props.getRightBorder()))
        {
            // right border
            borders.setBorder(3140,
					cell.isLastCell() ? rowProps.getRightBorder() : rowProps.getInsideVerticalBorder());
        }
    }

    /**
     * Sets table grid properties.
     * */
	private void applyTableDefaults(Cell cell)
	{
		RowProperties rowProps = cell.getParentRow().getRowProps();
		// Integer.MIN_VALUE marks a side's padding as unset, and only those sides take the row's
		// padding.
		if (cellState.getTopSpace() == Integer.MIN_VALUE)
		{
			cellState.setTopSpace(rowProps.getTopPadding());
		}
		if (cellState.getBottomSpace() == Integer.MIN_VALUE)
		{
			cellState.setBottomSpace(rowProps.getBottomPadding());
		}
		if (cellState.getLeftSpace() == Integer.MIN_VALUE)
		{
			cellState.setLeftSpace(rowProps.getLeftPadding());
		}
		if (cellState.getRightSpace() == Integer.MIN_VALUE)
		{
			cellState.setRightSpace(rowProps.getRightPadding());
		}
	}

    /**
     * Writes border attributes for each side.
     * */
    private void writeBorders()
    {
        // The side names passed here must be ones BorderGroup.getBorder knows, or it throws.
        writePadding("top");
        writeBorder("top");
        writePadding("bottom");
        writeBorder("bottom");
        writePadding("left");
        writeBorder("left");
        writePadding("right");
        writeBorder("right");
    }

    /**
     * Writes a border attribute.
     * */
    private void writeBorder(String side)
    {
		Border border = cellState.getBorders().getBorder(side);
		// A side that is empty or not visible writes nothing.
		if (!BorderGroup.isBorderVisible(border))
		{
			return;
		}
        BorderGroup borders = cellState.getBorders();
        writer.writeBorderAttribute(borders, side);
        writer.writeDoubleBorderWidth(borders, side);
    }

    /**
     * Writes a padding attribute.
     * */
	private void writePadding(String side)
	{
		int space = cellState.getSpaceForSide(side);
		// Only positive spacing is written, so zero and the unset marker produce no attribute. For
		// example, side "left" with 100 writes fo:padding-left with the value formatMeasure(100).
		if (space > 0)
		{
		    writer.getXmlWriter().writeAttribute(
		            tika.words.internal.MessageFormatter.format("fo:padding-{0}", side),
		            writer.formatMeasure(space));
	    }
	}
}
