/*
 * Writes a table tree as ODF XML while a visitor walks it, with two modes. Text mode emits
 * style:style definitions for the table, its columns, rows and cells. Drawing mode emits the
 * table:table, table-row and cell elements that refer to those styles by name. Table start pushes
 * a TableState and table end pops it, and the row and cell callbacks between them read the top
 * state to track the current cell position. Style names come from counters kept on the shared
 * ExportContext, and shouldSkipTable decides per export mode whether any output is produced.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.MessageFormatter;
import tika.words.internal.ObjectStack;

/**
 * .odt版本-表格编写器
 */
final class OdtTableWriter
{
	/**
	 * beginSimpleStyle opens a style:style that this class later closes through
	 * context.getXmlWriter(), so the tracker is built on the same context.
	 */
	OdtTableWriter(ExportContext context)
	{
		this.context = context;
		styleWriter = new StyleTracker(this.context);
	}

	/**
	 * 处理表格的开始。
	 */
	final int visitTableStart(Table table) throws Exception
	{
		// 如果是空表,则不输出,否则压入样式及行号栈
		if (!table.hasChildNodes())
		{
			// An empty table is recorded as the last node and skipped whole, returning before any
			// state is pushed for it.
			context.updateLastNode(table, null);
			return VisitorAction.SKIP_THIS_NODE;
		}
		
		//压入节点
		states.push(new TableState(table, 2));
		if (shouldSkipTable(table))
			return VisitorAction.CONTINUE;
		
		// The column widths are read from the freshly pushed state only after startTable has run
		// on it.
		peekState().startTable();
		int[] columnWidths = peekState().getColumnWidths();

		// The two mode flags are tested independently; when both are set, the same call writes the
		// styles first and then the table element.
		if(context.isTextMode())
		{
			writeTableStyles( table, columnWidths);
		}
		
		if(context.isDrawingMode())
		{
			writeTableAndColumns( columnWidths);
		}

		return VisitorAction.CONTINUE;
	}
	
	private void writeTableAndColumns(int[]  widths) 
	{
		// table:table is left open here and closed in visitTableEnd; one table:table-column
		// follows per width, each taking the next Column name.
		context.getXmlWriter().startElement("table:table");
		context.getXmlWriter().writeAttribute("table:style-name", nextTableStyleName());

		for (int i = 0; i < widths.length; i++)
		{
			context.getXmlWriter().writeElementWithAttrs("table:table-column", "table:style-name",
					nextColumnStyleName());
		}
	}
	
	private void writeTableStyles(Table table, int[]  columnWidths) 
	{
		writeTableStyle(table);
		writeColumnStyles(columnWidths);
	}
	
	private void writeColumnStyles(int[] widths) 
	{
		boolean allowAutoFit = peekState().getTable().getAllowAutoFit();
		// One Column style is defined per width, in the same order in which writeTableAndColumns
		// takes names for its table:table-column elements.
		for (int i = 0; i < widths.length; i++)
		{
			styleWriter.beginSimpleStyle(nextColumnStyleName(), "table-column");
			// When the table allows autofit, the optional attribute name and value are passed as
			// null; otherwise each column style also sets style:use-optimal-column-width to false.
			context.getXmlWriter().writeElementWithAttrs("style:table-column-properties", "style:column-width",
					context.formatMeasure(widths[i]), allowAutoFit ? null : "style:use-optimal-column-width",
					allowAutoFit ? null : new BooleanValue(false));
			context.getXmlWriter().endElementNamed("style:style");
		}
	}
	
	private void writeTableStyle(Table table) 
	{
		styleWriter.beginSimpleStyle(nextTableStyleName(), "table");
		styleWriter.writeMasterPage(null, false, true);
		writeTableProperties(table);
		context.getXmlWriter().endElementNamed("style:style");
	}
	
	private void writeTableProperties(Table table) 
	{
		writeTableAttributes(table.getTableFormat());

		XmlWriter2 writer = context.getXmlWriter();
		writer.startElement("style:table-properties");
		//表格在页面上的对齐
		writer.writeAttribute("table:align", ValueParser.formatAlignment(table.getAlignment()));
		writer.writeAttribute("style:width", context.formatMeasure(peekState().getTableWidth()));

		if (table.getPreferredWidth().isPercent())
		{
			writer.writeAttribute("style:rel-width",
					ExportContext.formatPercent(table.getPreferredWidth().getValue()));
		}
		//表格左边距
		writer.writeAttribute("fo:margin-left", computeTableMarginLeft());

		// The writing mode comes from the first row's properties: true gives rl-tb, false gives
		// lr-tb, and no attribute is written when the property is absent; the stored value must be
		// a Boolean or the cast fails.
		Object ms = table.getFirstRow().getRowProps().getProperty(4380);
		if (ms != null)
		{
			writer.writeAttribute("style:writing-mode",
					((Boolean) ms).booleanValue() ? "rl-tb" : "lr-tb");
		}

		writer.endElementNamed("style:table-properties");
	}
	
	private void writeTableAttributes(PropertyCollection props)
	{
		// Each non-null entry of the table format is checked by key: the first group of keys and
		// the second group are passed to warnFormatting with opposite flag pairs, and all other
		// keys pass silently, so nothing reaches the XML from here.
		for (int i = 0; i < props.getCount(); i++)
		{
			int key = props.getKey(i);
			Object o = props.getValue(i);

			if (o != null)
			{
				switch (key)
				{
				case 4400:
				case 5015:
					context.warnFormatting((int)key, "table", false, true);
					break;

				case 4005:
				case 4140:
				case 4150:
				case 4160:
				case 4170:
				case 4180:
				case 4190:
				case 4200:
				case 4210:
				case 4220:
				case 4230:
				case 4240:
				case 4250:
				case 4260:
				case 4270:
				case 4280:
				case 4290:
				case 4330:
				case 4350:
				case 4500:
				case 4510:
				case 4520:
				case 5100:
				case 5101:
				case 5102:
				case 5103:
				case 5111:
					context.warnFormatting((int)key, "table", true, false);
					break;
				}
			}
		}
	}
	
	 /**
     *                          渲染处理表格结束节点
     */
	final int visitTableEnd(Table table) throws Exception
	{
		// The closing tag mirrors the open in writeTableAndColumns and is written only under the
		// same skip and mode conditions.
		if (!shouldSkipTable(table) && context.isDrawingMode())
			context.getXmlWriter().endElementNamed("table:table");

		states.pop();
		context.updateLastNode(table, null);
		return VisitorAction.CONTINUE;
	}
	
    /**
     *                          渲染处理行开始节点
     */
  final int visitRowStart(Row row) throws Exception
  {
      if (shouldSkipTable(row.getParentTable()))
          return VisitorAction.CONTINUE;

      // The state moves to the new row before either mode writes anything; visitRowEnd calls
      // endRow to close it.
      peekState().startRow();

      if (context.isTextMode())
          writeRowStyle(row);

      if (context.isDrawingMode())
      {
          writeRowElements(row);

          // Write as many empty "cells" as there are covered cells specified in the row.
          while (peekState().getCellState().hasCoveredCells())
          {
              context.getXmlWriter().writeEmptyElement("table:table-cell");
              // Each placeholder advances the cell state, so the loop stops once no covered cells
              // remain; for example, two covered cells give two empty table:table-cell elements.
              peekState().advanceCell();
          }
      }

      return VisitorAction.CONTINUE;
  }
  
 //   <style:style style:name="Row3" style:family="table-row">
 //       <style:table-row-properties fo:keep-together="always" style:row-height="0.1938in" />
  //  </style:style>
  //
  // 圖紙節點結構如下：
 //   <table:table>
  //      <table:table-row table:style-name="Row3">
  //          <table:table-cell table:style-name="Cell3" table:number-columns-spanned="2" table:number-rows-spanned="2" office:value-type="string" calcext:value-type="string">
    private void writeRowElements(Row row) 
    {
        XmlWriter2 writer = context.getXmlWriter();

        // A heading row gets its own table:table-header-rows wrapper, opened before the row and
        // closed after it in visitRowEnd, so consecutive heading rows each get a separate wrapper;
        // the row element itself stays open until then.
        if (row.getRowProps().getHeadingFormat())
            writer.startElement("table:table-header-rows");
        writer.startElement("table:table-row");

        writer.writeAttribute("table:style-name", nextRowStyleName());
    }
	
    private void writeRowStyle(Row row) 
    {
        XmlWriter2 writer = context.getXmlWriter();

        // The style:style is always opened and closed, even when no properties follow, so the Row
        // name referenced in drawing mode has a matching definition.
        styleWriter.beginSimpleStyle(nextRowStyleName(), "table-row");

        PropertyCollection props = getRowProperties(row);
        boolean allowAutoFit = peekState().getTable().getAllowAutoFit();

        // Properties are written when canSkipRowStyle finds a height or page-break setting to
        // keep, or when autofit is off, since that case needs style:use-optimal-row-height set to
        // false.
        if (!canSkipRowStyle(props) || !allowAutoFit)
        {
            // If true, then we have more properties that we need to write.
            writer.startElement("style:table-row-properties");

            if (props.get(4120) != null)
            {
                String rowHeight = context.formatMeasure(props.getRowHeight());

                // Any height rule other than 0 or 1, such as the 2 that canSkipRowStyle treats as
                // auto, writes no height attribute.
                switch (props.getHeightRule())
                {
                    case 1: // HeightRule.EXACTLY:
                        writer.writeAttribute("style:row-height", rowHeight);
                        break;
                    case 0: // HeightRule.AT_LEAST:
                        writer.writeAttribute("style:min-row-height", rowHeight);
                        break;
                }
            }

            if (!allowAutoFit)
                writer.writeAttribute("style:use-optimal-row-height", "false");

            if (!props.getAllowBreakAcrossPages())
                writer.writeAttribute("fo:keep-together", "always");

            writer.endElementNamed("style:table-row-properties");
        }

        writer.endElementNamed("style:style");
    }
    
    /**
     * Returns the override collection in place of the row's own when one exists; the two
     * collections are not combined.
     */
    private static PropertyCollection getRowProperties(Row row)
    {
        PropertyCollection props = row.getRowProps();
        PropertyCollection overrideProps = props.getOverrideProperties();

        if (overrideProps != null)
            return overrideProps;

        return props;
    }
    
    private static boolean canSkipRowStyle(PropertyCollection props)
    {
        // A row style is skippable only when any height that is set uses rule 2 and rows may break
        // across pages; for example, a height with rule 1 returns false.
        if (props.get(4120) != null)
        {
            if (props.getHeightRule() != 2) // HeightRule.AUTO
                return false;
        }

        if (!props.getAllowBreakAcrossPages())
            return false;

        return true;
    }
    
    final int visitRowEnd(Row row) throws Exception
    {
        // Closing runs in reverse order to writeRowElements: the row first, then the header-rows
        // wrapper.
        if (!shouldSkipTable(row.getParentTable()) && context.isDrawingMode())
        {
            XmlWriter2 writer = context.getXmlWriter();
            writer.endElementNamed("table:table-row");
            if (row.getRowProps().getHeadingFormat())
                writer.endElementNamed("table:table-header-rows");
        }

        peekState().endRow();
        context.updateLastNode(row, null);
        return VisitorAction.CONTINUE;
    }

	/**
	 * 处理单元格的开始。
	 * 
	 * <table:table-cell office:value-type="string" calcext:value-type="string">
	 * <text:p text:style-name="Standard"> 文本内容 </text:p> </table:table-cell>
	 */
	final int visitCellStart(Cell cell) throws Exception
	{
		if (shouldSkipTable(cell.getParentRow().getParentTable()))
			return VisitorAction.CONTINUE;

		if (context.isTextMode())
			writeCellStyle(cell);
		
		if (context.isDrawingMode())
		{
			peekState().getCellState().getCell();

			writeCellElement();
		}
	
		return VisitorAction.CONTINUE;
	}
	
	private void writeCellElement() 
	{
		CellState cellState = peekState().getCellState();

		// Nothing is written when the state holds no cell. A vertical-merge value of 2 opens a
		// covered-table-cell; any other value opens a table-cell whose span attributes appear only
		// above 1, so a 2-by-3 span writes both. Either element stays open until visitCellEnd.
		if (cellState.getCell() != null)
		{
			CellAttrCarrier attrs = cellState.getCellAttrs();
			if (attrs.getVerticalMerge() != 2)
			{
				context.getXmlWriter().startElement("table:table-cell");
				context.getXmlWriter().writeAttribute("table:style-name", nextCellStyleName());

				int cs = cellState.getColumnSpan();
				if (cs > 1)
					context.getXmlWriter().writeIntAttribute("table:number-columns-spanned", cellState.getColumnSpan());
				if (cellState.getRowSpan() > 1)
					context.getXmlWriter().writeIntAttribute("table:number-rows-spanned", cellState.getRowSpan());
			}
			else
			{
				// A vertically merged continuation cell carries no span attributes.
				context.getXmlWriter().startElement("table:covered-table-cell");
				context.getXmlWriter().writeAttribute("table:style-name", nextCellStyleName());
			}
		}
	}
	
	//<style:style style:name="Cell3" style:family="table-cell">
	//    <style:table-cell-properties style:vertical-align="middle" fo:wrap-option="no-wrap" fo:border-top="0.06pt solid #000000" fo:border-left="0.06pt solid #000000" fo:border-bottom="0.06pt solid #000000" fo:border-right="0.06pt solid #000000" fo:background-color="transparent" fo:padding="0.1299in" />
 //   </style:style>
	private void writeCellStyle(Cell cell) 
	{
		styleWriter.beginSimpleStyle(nextCellStyleName(), "table-cell");
		// writeCell fills in the style opened just above, and the enclosing style:style is then
		// closed on the context's writer.
		CellWriter writer = new CellWriter(context);
		writer.writeCell(cell);
		context.getXmlWriter().endElementNamed("style:style");
	}

	final int visitCellEnd(Cell cell) throws Exception
	{
		if (shouldWriteCell(cell))
		{
			CellState cellState = peekState().getCellState();
			// The span is read before advanceCell so the loop below uses the span of the cell just
			// closed.
			int columnSpan = cellState.getColumnSpan();
			if (cellState.getCell() != null)
			{
				CellAttrCarrier attrs = cellState.getCellAttrs();
				if (attrs.getVerticalMerge() != 2)
					context.getXmlWriter().endElementNamed("table:table-cell");
				else
					context.getXmlWriter().endElementNamed("table:covered-table-cell");

				peekState().advanceCell();
			}

			// A cell spanning n columns is followed by n-1 empty covered-table-cell elements, each
			// advancing the state; a span of 3 writes the cell plus two covered cells and advances
			// three times. This loop also runs when the state held no cell.
			for (int cs = 1; cs < columnSpan; cs++)
			{
				context.getXmlWriter().writeEmptyElement("table:covered-table-cell");
				peekState().advanceCell();
			}
		}

		context.updateLastNode(cell, null);
		return VisitorAction.CONTINUE;
	}
	
	private boolean shouldWriteCell(Cell cell) throws Exception
	{
		// This matches the drawing branch of visitCellStart: a skipped table or text mode writes
		// no cell end.
		if (shouldSkipTable(cell.getParentRow().getParentTable()) || !context.isDrawingMode())
			return false;

		return true;
	}

	/**
	 * Each name helper increments its own ExportContext counter and formats the new value, so a
	 * counter at 4 yields Table5. Table uses the section counter, Column the tab counter, Row the
	 * paragraph counter and Cell the bookmark counter. A definition written in text mode matches
	 * its reference in drawing mode only if both modes step these counters the same way from the
	 * same start.
	 */
	private String nextTableStyleName()
	{
		context.setSectionCount(context.getSectionCount() + 1);
		return MessageFormatter.format("Table{0}", context.getSectionCount());
	}

	private String nextColumnStyleName()
	{
		context.setTabCount(context.getTabCount() + 1);
		return MessageFormatter.format("Column{0}", context.getTabCount());
	}

	private String nextRowStyleName()
	{
		context.setParagraphCount(context.getParagraphCount() + 1);
		return MessageFormatter.format("Row{0}", context.getParagraphCount());
	}

	private String nextCellStyleName()
	{
		context.setBookmarkCount(context.getBookmarkCount() + 1);
		return MessageFormatter.format("Cell{0}", context.getBookmarkCount());
	}


	private String computeTableMarginLeft()
	{
		// The spare width is the rounded available width minus the table width; for example, 468.0
		// available and a table width of 400 leave 68, which gives 34 for centre and 68 for right
		// alignment. Left and unrecognised alignments ignore this figure.
		int availWidth = CollectionUtil.roundToInt(computeAvailableWidth()) - peekState().getTableWidth();

		int offset;
		switch (peekState().getTable().getAlignment())
		{
		case 1: // TableAlignment.CENTER:
			offset = availWidth / 2;
			break;
		case 2: // TableAlignment.RIGHT:
			offset = availWidth;
			break;
		case 0: // TableAlignment.LEFT:
		default:
		{
			Table table = peekState().getTable();

			// The offset starts at Integer.MAX_VALUE, takes the table format's minimum width only
			// when property 4340 is set, and is then lowered to each row's minimum width in turn.
			int minLeftIndent = Integer.MAX_VALUE;
			if (table.getTableFormat().getProperty(4340) != null)
				minLeftIndent = Math.min(table.getTableFormat().getMinWidth(), Integer.MAX_VALUE);

			Row row = table.getFirstRow();
			while (row != null)
			{
				minLeftIndent = Math.min(row.getRowProps().getMinWidth(), minLeftIndent);
				row = (Row) row.getNextCompositeNode();
			}

			offset = minLeftIndent;
			break;
		}
		}

		return context.formatMeasure(offset);
	}
	
	/**
	 * 获取绘制的最大区域。
	 */
	private double computeAvailableWidth()
	{
		Table table = peekState().getTable();
		
		// When the table's outermost parent node has type 7, it is treated as a Cell, and the
		// space is that cell's width less its left and right padding.
		if (table.getOutermostParentNode().getNodeType() == 7)
		{
			Cell cell = (Cell)table.getOutermostParentNode();
			CellFormat cellFormat = cell.getCellFormat();
			return cellFormat.getWidth() - cellFormat.getLeftPadding() - cellFormat.getRightPadding();
		}
		else
		{
			// Otherwise the section ancestor is used, stepping back through previous sibling
			// sections while the section's start value is not 2 and it is not the first child; the
			// page setup then comes from the section where that walk stops.
			Section section = (Section) table.getAncestor(2);
			while (section.getPageSetup().getSectionStart() != 2 && !section.isFirstChild())
			{
				Section prevSection = CollectionUtil.cast(section.getPreviousSibling(),
						Section.class);
				if (prevSection != null)
					section = prevSection;
			}

			PageSetup ps = section.getPageSetup();
			// Each margin defaults to 1440 / 20.0 = 72.0 unless the section sets property 2280 or
			// 2290; for example, a page width of 612 with both defaults gives 468.
			int defaultMargin = 1440;
			double leftMargin = defaultMargin / 20.0;
			if (section.getSectionProperties().hasProperty(2280))
				leftMargin = ps.getLeftMargin();

			double rightMargin = defaultMargin / 20.0;
			if (section.getSectionProperties().hasProperty(2290))
				rightMargin = ps.getRightMargin();

			return ps.getPageWidth() - leftMargin - rightMargin;
		}
	}
	
    /**
     * Decides whether the table is left out of the output in the current export mode.
     */
    private boolean shouldSkipTable(Table table) throws Exception
    {
        // A table is eligible only in the story the mode exports: main-story tables in body mode,
        // or other tables in export modes 3 and 4. An eligible table is still skipped inside a
        // vertical-text shape, while an image is started, or in export mode 6; every other
        // combination skips it.
        boolean inMainStory = ExportContext.isInMainStory(table);

        if ((context.isBodyMode() && inMainStory)
                || ((context.getExportMode() == 3 || context.getExportMode() == 4)
                && !inMainStory))
        {
            // A table inside a shape with vertical text is always skipped.
            if (table.getParentNode() instanceof Shape)
            {
                Shape shape = CollectionUtil.cast(table.getParentNode(), Shape.class);
                if (ShapeHandler2.isVerticalText(shape))
                    return true;
            }

            return context.isImageStarted() || context.getExportMode() == 6;
        }

        return true;
    }
	
    private TableState peekState()
    {
        // Returns the state of the innermost open table; a nested table pushes its own state, so
        // rows and cells see their nearest table.
        return states.peek();
    }

	private ExportContext context;
	private StyleTracker styleWriter;
    //表格结点处理后放入栈顶,这样确保遍历时知晓表格的上下文及信息
    private ObjectStack<TableState> states = new ObjectStack<TableState>();
}
