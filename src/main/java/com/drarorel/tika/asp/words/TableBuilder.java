/*
 * Turns a table model into a document table through the document builder. buildTable writes the
 * top captions as merged rows, then each model row through writeRow and writeCell, then the bottom
 * captions, and finally applies table borders, indent and column layout. The model, the current
 * row group, the current row and the current cell live in fields during the build, so the border
 * helpers that read currentRow and currentCell only make sense while a row or cell is being
 * written, or while clearMergedBorder and clearMergedColumnBorder set them. setRunFlag marks the
 * row group, the row and each styled cell in turn, and clearRun is called as each is left. With
 * collapsing borders, each side of a cell is picked from six candidates by resolveBorder.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.DoubleUtil;
import java.util.ArrayList;

final class TableBuilder
{
	private DocumentBuilder builder;
	private StyleApplier styles;
	private StyleScopeStack tableStyler;
	private Visitable contentWriter;
	private HtmlTableModel tableModel;
    /**
     * Row group of the most recently written row. When a row belongs to a different group, the
     * previous group's run is cleared and the new group's run is opened.
     */
    private TableRowContext currentBlock;
    private RowList currentRow;
    private TableModelCell currentCell;
    /**
     * Stays true only while every row so far comes from a header group. The first non-header row
     * clears it for the rest of the table.
     */
    private boolean headingRow;
	/**
	 * Read from styles.isVisibleFlag() when buildTable starts. When set, left and right borders
	 * are swapped as they are applied to cells.
	 */
	private boolean rightToLeft;
	/**
	 * Passed inverted to applyCellFormat. When set, it also skips the margin and border additions
	 * in applyTableIndent.
	 */
	private boolean legacyLayout;

	TableBuilder(DocumentBuilder builder, StyleApplier styles, StyleScopeStack tableStyler, Visitable contentWriter, boolean legacyLayout)
	{
		this.builder = builder;
		this.styles = styles;
		this.tableStyler = tableStyler;
		this.contentWriter = contentWriter;
		this.legacyLayout = legacyLayout;
	}

	/**
	 * Returns null without starting a table when the model has no rows or no columns. Captions
	 * marked on top are written before the body rows and the rest after them. Their counts tell
	 * applyTable and applyRowBorders how many leading and trailing rows are captions, e.g. one top
	 * and one bottom caption around three body rows leaves rows 1 to 3 for applyRowBorders. Column
	 * layout is computed for top-level tables, and for nested ones only when forceLayout is set.
	 */
	final Table buildTable(HtmlTableModel tableModel, ArrayList<String> names, boolean forceLayout) throws Exception
	{
		// Configure the builder
		this.tableModel = tableModel;

		if (this.tableModel.getRowCount() == 0 || this.tableModel.getMaxColumns() == 0)
			return null;

		var table = builder.startTable();
		tableStyler.addTable(table, styles.getSections());
		rightToLeft = styles.isVisibleFlag();
		// Clears the paragraph formatting that was in effect before the table, so the first
		// caption or cell does not start with it.
		builder.getParagraphFormat().clearFormatting();

		var topCaptions = 0;

		for (var i = 0; i < this.tableModel.getCaptionCount(); i++)
		{
			TableCaption caption;
			if ((caption = this.tableModel.getCaption(i)).isCaptionOnTop())
			{
				topCaptions++;
				writeMergedRow(caption);
			}
		}

		// Reset before the body rows so that the first row opens its group's run and heading
		// detection starts again.
		this.currentBlock = null;
		headingRow = true;

		// Write all the rows in this table
		for (var rowIndex = 0; rowIndex < this.tableModel.getRowCount(); rowIndex++)
			writeRow(rowIndex, names);

		// The last row group's run is still open here, because writeRow only clears a group's run
		// when a later row belongs to another group.
		if (this.currentBlock != null)
		{
			styles.getRunState();
			this.currentBlock.getRow();
			styles.clearRun();
			this.currentBlock = null;
		}

		var bottomCaptions = 0;

		for (var i = 0; i < this.tableModel.getCaptionCount(); i++)
		{
			TableCaption caption;
			if (!(caption = this.tableModel.getCaption(i)).isCaptionOnTop())
			{
				bottomCaptions++;
				writeMergedRow(caption);
			}
		}

		// Apply formatting to the table
		table.setAllowAutoFit(true);
		styles.applyTable(table, topCaptions, bottomCaptions, this.tableModel.getLeadingBorder(), this.tableModel.getTrailingBorder());
		applyRowBorders(table, topCaptions, bottomCaptions);
		applyTableIndent(table);

		// Outer cell borders that resolve to the grid's own side are stripped. Top and bottom are
		// handled only when no caption row sits on that side, while left and right are always
		// handled.
		if (this.tableModel.isCollapsingBorders())
			applyHeaderFooterBorders(topCaptions == 0, bottomCaptions == 0);

		builder.endTable();

		// Compute the column layout if needed
		if (!table.isNestedTable() || forceLayout)
			table.computeColumnLayout();

		return table;
	}

	/**
	 * Opens the group's run when this row starts a new group, then the row's run, and clears the
	 * row's run at the end. Cells, height, row styles and the heading flag are written only at
	 * indent level zero. At any other level the row produces no document row, but the run calls
	 * still happen.
	 */
	private void writeRow(int rowIndex, ArrayList<String> names) throws Exception
	{
		// Enter the row's context
		this.currentRow = tableModel.getRow(rowIndex);

		if (this.currentRow.getParentContext() != this.currentBlock)
		{
			if (this.currentBlock != null)
				styles.clearRun();

			this.currentBlock = this.currentRow.getParentContext();
			styles.setRunFlag(this.currentBlock.getRow(), true);
		}

		styles.setRunFlag(this.currentRow.getRow(), true);

		// Only write the row when the indent level is zero
		if (styles.getIndentLevel() == 0)
		{
			// Write all the cells in the row
			for (var i = 0; i < this.currentRow.getCount(); i++)
				writeCell(this.currentRow.getRowAt(i), rowIndex, i, names);

			// Finish building the row
			builder.clearRowAttrs();

			// Apply styles to the row
			var row = builder.getCurrentParagraph().getParentRow();
			applyRowStyles(row);

			// Apply the row height
			if (!DoubleUtil.isZero(this.currentRow.getLargestValue()) && this.currentRow.getLargestValue() > row.getRowFormat().getHeight())
			{
				// The model's largest value only ever raises the row height, e.g. 30 over a format
				// height of 20 becomes at least 30, while 15 leaves 20 untouched.
				row.getRowFormat().setHeight(this.currentRow.getLargestValue());
				row.getRowFormat().setHeightRule(HeightRule.AT_LEAST);
			}

			// An -aw-height-rule of exactly in the current styles overrides the at-least rule set
			// just above.
			if ("exactly".equals(styles.getSections().getString("-aw-height-rule")))
				row.getRowFormat().setHeightRule(HeightRule.EXACTLY);

			// Apply heading flag
			if (headingRow)
			{
				// Only an unbroken run of header-group rows at the top gets the heading format. A
				// header row that comes after a body row is not marked.
				if (this.currentRow.getParentContext().isHeaderRow())
					row.getRowFormat().setHeadingFormat(true);
				else
					headingRow = false;
			}
			builder.endRow();
		}

		styles.clearRun();
		this.currentRow = null;
	}

	/**
	 * Cells from index 63 on get no document cell of their own. If styled, their content is
	 * written into the document cell of the cell at index 62. Captions pass -1 for both indexes,
	 * which stays under the limit and never matches the first-cell bookmark case, so names is not
	 * read for them.
	 */
	private void writeCell(TableModelCell cellLayout, int rowIndex, int cellIndex, ArrayList<String> names) throws Exception
	{
		// Generate a cell for this part of the layout
		this.currentCell = cellLayout;
		
		Cell cell;

		if (cellLayout.getRowStyle() != null)
		{
			// The cell's run is opened before formatCell, which reads styles.getSections(), and is
			// cleared once contentWriter has written the content.
			styles.setRunFlag(cellLayout.getRowStyle(), true);
		}

		if (cellIndex < 63) // Only 63 cells are allowed per row
		{
			cell = builder.insertCell();
			// Stores the document cell on the layout, where copyCellBorders and the
			// border-clearing passes reach it through getCell.
			cellLayout.setCell(cell);

			if (!cell.getParentRow().getParentTable().getAllowAutoFit())
				cell.getParentRow().getParentTable().setAllowAutoFit(true);

			// Reset the cell format to its defaults
			builder.getCellFormat().clearAllCellAttrs();
			cell.getCellAttributes().setAutoFitFlag(true);

			if (tableModel.isNonTableRoot())
			{
				builder.getCellFormat().setLeftPadding(0.00d);
				builder.getCellFormat().setRightPadding(0.00d);
			}

			// Apply horizontal and vertical merges
			builder.getCellFormat().setHorizontalMerge(cellLayout.getHorizontalMerge());
			builder.getCellFormat().setVerticalMerge(cellLayout.getVerticalMerge());
			builder.getCellFormat().setVerticalAlignment(1);

			// If there's a row style, apply any row-applicable styles directly to
			// the cell
			if (cellLayout.getRowStyle() != null)
			{
				var fitText = cellLayout.getRowStyle().isElement();
				formatCell(cell, rowIndex, cellLayout.getColSpan(), cellLayout.getRowSpan(), fitText);
			}

			// If we have one available, borrow border information from
			// another cell
			TableModelCell sibling;
			// Border attributes come from the previous layout cell, or from the next one if there
			// is no previous cell. Because writeMergedRow links every continuation cell back to
			// the first, the merged caption cells take the first cell's borders this way.
			if ((sibling = cellLayout.getPreviousCell()) == null)
				sibling = cellLayout.getNextCell();

			if (sibling != null)
			{
				Cell origin;
				copyCellBorders(origin = sibling.getCell(), cell);
			}
		}
		else
		{
			cell = currentRow.getRowAt(62).getCell(); // Append to last cell in
														// the row
		}

		// Write the cell data
		if (cellLayout.getRowStyle() != null)
		{
			// Content is written only for cells with a row style. Past the cell limit, that
			// content lands in the shared last cell.
			contentWriter.accept(cellLayout.getRowStyle());
			styles.clearRun();
		}
		else if (cellIndex < 63)
		{
			// Past the cell limit nothing is reset, because no new cell was inserted for this
			// layout.
			builder.getParagraphFormat().clearFormatting();
		}

		// For the first body cell only, bookmark starts and ends at the end of the paragraph that
		// follows the table are moved one at a time, last first, into the cell's first paragraph.
		// The loop stops at the first bookmark whose name is not in names, or at the first node
		// that is not a bookmark.
		if (rowIndex == 0 && cellIndex == 0)
		{
			if (cell.getParentRow().getParentTable().getNextSibling() instanceof Paragraph)
			{
				var paragraph = (Paragraph) cell.getParentRow().getParentTable().getNextSibling();

				while (paragraph.getLastChild() != null && (paragraph.getLastChild().getNodeType() == NodeType.BOOKMARK_START || paragraph.getLastChild().getNodeType() == NodeType.BOOKMARK_END))
				{
					var name = "";
					
					switch (paragraph.getLastChild().getNodeType())
					{
					case NodeType.BOOKMARK_START:
						BookmarkStart start;
						name = (start = (BookmarkStart) paragraph.getLastChild()).getName();
						break;
					case NodeType.BOOKMARK_END:
						BookmarkEnd end;
						name = (end = (BookmarkEnd) paragraph.getLastChild()).getName();
						break;
					}
					
					if (!names.contains(name))
						break;

					Node lastChild;
					(lastChild = paragraph.getLastChild()).remove();
					cell.getFirstParagraph().insertNodeInternal(lastChild, null, true);
				}
			}
		}
	}

	/**
	 * Writes a caption as one full-width row. The first cell carries the caption element and
	 * starts a horizontal merge when there is more than one column. Each further column adds a
	 * continuation cell linked back to the first, e.g. three columns give merge values 1, 2, 2,
	 * and a single column sets no merge.
	 */
	private void writeMergedRow(TableCaption caption) throws Exception
	{
		// Write the first cell
		var firstLayout = new TableModelCell(caption.getElement(), null);

		if (tableModel.getMaxColumns() > 1)
			firstLayout.setHorizontalMerge(1);

		writeCell(firstLayout, -1, -1, null);

		// Write the remaining cells as a merged range
		for (var i = 1; i < tableModel.getMaxColumns(); i++)
		{
			var nextLayout = new TableModelCell(null);
			nextLayout.setHorizontalMerge(2);
			nextLayout.setPreviousCell(firstLayout);
			writeCell(nextLayout, -1, -1, null);
		}

		builder.clearRowAttrs();
		builder.endRow();
	}

	/**
	 * Every border key is first removed from the target, so a side that has no explicit border on
	 * the source ends up with none on the target. Only non-inherited source borders are put back,
	 * as detached clones.
	 */
	private static void copyCellBorders(Cell source, Cell target)
	{
		for (int propertyID : CellProperties.borderKeys)
		{
			target.getCellAttributes().remove(propertyID);
			var sourceValue = NodeUtils.castTo(source.getCellAttributes().get(propertyID), Border.class);

			if (sourceValue != null && !sourceValue.isInherited())
				target.getCellAttributes().put(propertyID, sourceValue.cloneDetached());
		}
	}

	/**
	 * Each entry in the current styles must be a PropertyValue, otherwise the cast throws
	 * ClassCastException.
	 */
	private void applyRowStyles(Row row) throws Exception
	{
		for (var property : styles.getSections())
			((PropertyValue) property).applyToRow(row);
	}

	/**
	 * With collapsing borders, the cell's borders come from the six-candidate resolution.
	 * Otherwise they come from the cell's own or current styles, written straight onto the cell
	 * format. Style properties, cell style, background and rotation follow in that order, and the
	 * returned BorderGroup feeds applyCellStyle.
	 */
	private void formatCell(Cell cell, int rowIndex, int colSpan, int rowSpan, boolean useEndPadding) throws Exception
	{
		BorderGroup borders;

		if (tableModel.isCollapsingBorders())
			borders = computeBorders(cell, cell.getCellIndexInRow(), rowIndex, colSpan, rowSpan);
		else
			borders = resolveBorders(cell.getCellFormat().getBorders());

		for (var property : styles.getSections())
			((PropertyValue) property).applyToCell(cell.getCellFormat());

		applyCellStyle(cell, useEndPadding, borders);
		applyBackground(cell);
		fixRotation(cell);
	}

	private void fixRotation(Cell cell)
	{
		// A 180-degree "rotate" transform on a cell with orientation 5 switches it to orientation 3
		if (cell.getCellFormat().getOrientation() != 5)
			return;
		
		CssDeclaration transform;		
		if ((transform = styles.getSections().get("transform")) == null || transform.getValue().getFirstTerm().getValueType() != 9)
			return;
		
		var rn = (FunctionNode) transform.getValue().getFirstTerm();

		// Only rotate with exactly one argument of value type 10 is accepted, and only when
		// DoubleUtil.areEqual matches that argument to 180.
		if ("rotate".equals(rn.getName()) && rn.getArguments().getCount() == 1 && rn.getArguments().get(0).getValueType() == 10)
		{
			if (DoubleUtil.areEqual(180.0, rn.getArguments().get(0).getNumericValue()))
			{
				cell.getCellFormat().setOrientation(3);
			}
		}
	}

	private void applyBackground(Cell cell) throws Exception
	{
		// A background in the current styles wins; otherwise fall back to the row,
		// row group, column and column group in that order.
		if (styles.getSections().get("background-color") != null)
			return;

		// Specified by row
		if (currentRow != null)
		{
			PropertyValue background;
			// Each level returns as soon as it applies a background, so a lower level never
			// overrides a higher one.
			if ((background = (PropertyValue) currentRow.getProps().get("background-color")) != null)
			{
				background.applyToCell(cell.getCellFormat());
				return;
			}
			
			// Specified by row group
			
			if (currentRow.getParentContext() != null && (background = (PropertyValue) currentRow.getParentContext().getProps().get("background-color")) != null)
			{
				background.applyToCell(cell.getCellFormat());
				return;
			}
		}

		// Specified by column
		
		if (tableModel.getColumnEntryCount() > cell.getCellIndexInRow())
		{
			StyleScope columnStyle;
			PropertySet columnSheet;
			PropertyValue background;

			// The column is looked up by the cell's index in the document row, so a cell at or
			// past the column entry count gets no column or column-group background.
			if ((background = (PropertyValue) (columnSheet = (columnStyle = tableModel.getColumn(cell.getCellIndexInRow())).getSheet()).get("background-color")) != null)
			{
				background.applyToCell(cell.getCellFormat());
				return;
			}
			
			// Specified by column group
			
			if (columnStyle.getParent() != null && (background = (PropertyValue) columnStyle.getParent().getSheet().get("background-color")) != null)
			{
				background.applyToCell(cell.getCellFormat());
			}
		}
	}

	/**
	 * The parent set for applyCellFormat is the sheet of the cell's column, or the empty set when
	 * the cell's index is past the column entries. The first and last cells of the table's first
	 * row record their left and right borders in the model, and buildTable later passes these to
	 * styles.applyTable.
	 */
	private void applyCellStyle(Cell cell, boolean useEndPadding, BorderGroup borders) throws Exception
	{
		var parentRow = PropertySet.EMPTY;
		
		if (tableModel.getColumnEntryCount() > cell.getCellIndexInRow())
			parentRow = tableModel.getColumn(cell.getCellIndexInRow()).getSheet();

		NodeUtils.applyCellFormat(cell.getCellFormat(), styles.getSections(), parentRow, borders, !legacyLayout, tableModel.isCollapsingBorders(), useEndPadding);

		if (cell.isFirstCell() && cell.getParentRow().isFirstRow())
			tableModel.setLeadingBorder(borders.getLeft());

		if (cell.isLastCell() && cell.getParentRow().isFirstRow())
			tableModel.setTrailingBorder(borders.getRight());
	}

	/**
	 * Uses the cell layout's own border group when it has one, otherwise builds a group from the
	 * current styles. Each visible side is written onto the cell borders, with left and right
	 * mirrored in right-to-left tables. The group is returned for applyCellStyle.
	 */
	private BorderGroup resolveBorders(BorderCollection borders) throws Exception
	{		
		var group = currentCell.getStyles() != null ? currentCell.getStyles() : BorderGroup.create(styles.getSections());
		
		if (group.getTop().isVisible())
			group.getTop().applyToBorder(borders.getTop());

		if (group.getBottom().isVisible())
			group.getBottom().applyToBorder(borders.getBottom());

		if (group.getLeft().isVisible())
			group.getLeft().applyToBorder(rightToLeft ? borders.getRight() : borders.getLeft());

		if (group.getRight().isVisible())
			group.getRight().applyToBorder(rightToLeft ? borders.getLeft() : borders.getRight());
		
		return group;
	}

	/**
	 * Caption rows simply apply the group to the cell. For body cells each side goes through
	 * resolveBorder, and visible results are applied, mirrored in right-to-left tables. They are
	 * collected into a new group in which a side that resolved invisible is left as a null entry.
	 */
	private BorderGroup computeBorders(Cell cell, int columnIndex, int rowIndex, int colSpan, int rowSpan) throws Exception
	{
		var group = currentCell.getStyles() != null ? currentCell.getStyles() : BorderGroup.create(styles.getSections());

		if (rowIndex < 0)
		{
			// Caption rows are written with a negative row index
			group.apply(cell.getCellFormat().getBorders());
			return group;
		}

		// Resolve the sides in top, right, bottom, left order
		var order = new int[] { 3, 2, 0, 1 };
		var resolvedBorders = new BorderPart[4];

		for (var i = 0; i < order.length; i++)
		{
			var top = order[i];

			BorderPart resolved;
			if ((resolved = resolveBorder(top, columnIndex, rowIndex, colSpan, rowSpan)).isVisible())
			{
				var borderType = top;

				if (rightToLeft)
				{
					if (top == BorderType.LEFT)
						borderType = BorderType.RIGHT;
					else if (top == BorderType.RIGHT)
						borderType = BorderType.LEFT;
				}

				resolved.applyToBorder(cell.getCellFormat().getBorders().getByBorderType(borderType));
				resolvedBorders[i] = resolved;
			}
		}

		group = new BorderGroup(resolvedBorders[0], resolvedBorders[1], resolvedBorders[2], resolvedBorders[3]);

		return group;
	}

	/**
	 * First candidate in resolveBorder: the current cell layout's own side, or a default part when
	 * there is no cell or it has no styles.
	 */
	private BorderPart tableBorder(int borderType)
	{
		return currentCell != null && currentCell.getStyles() != null ? currentCell.getStyles().getSide(borderType) : BorderPart.createDefault();
	}

	/**
	 * The row's left side applies only in column 0, and its right side only when the cell's span
	 * reaches the row's cell count, e.g. column 2 with colSpan 2 in a four-cell row. Top and
	 * bottom apply to every cell.
	 */
	private BorderPart rowBorder(int borderType, int columnIndex, int colSpan)
	{

		if (currentRow == null
				|| borderType == BorderType.LEFT && columnIndex != 0
				|| borderType == BorderType.RIGHT && columnIndex + colSpan != currentRow.getCount())
		{
			return BorderPart.createDefault();
		}

		return currentRow.getTableInfo().getSide(borderType);
	}

	/**
	 * The group's side applies only on the group's outer boundary. Top applies in row 0 or when
	 * the row above is in another group, and bottom in the last row or when the row below is in
	 * another group. Left and right are decided as in rowBorder. Unlike tableEdgeBorder, bottom
	 * ignores row span.
	 */
	private BorderPart rowEdgeBorder(int borderType, int columnIndex, int rowIndex, int colSpan)
	{
		if (tableModel == null || currentRow == null || currentRow.getParentContext() == null)
			return BorderPart.createDefault();

		var outside = true;

		switch (borderType) 
		{
			case BorderType.BOTTOM:
				outside = rowIndex == tableModel.getRowCount() - 1 || tableModel.getRow(rowIndex + 1).getParentContext() != currentRow.getParentContext();
				break;
			case BorderType.LEFT:
				outside = columnIndex == 0;
				break;
			case BorderType.RIGHT:
				outside = columnIndex + colSpan == currentRow.getCount();
				break;
			case BorderType.TOP:
				outside = rowIndex == 0 || tableModel.getRow(rowIndex - 1).getParentContext() != currentRow.getParentContext();
				break;
			default:
				throw new IllegalStateException("Unknown border type");
		}

		if (outside == false)
			return BorderPart.createDefault();

		return currentRow.getParentContext().getTableInfo().getSide(borderType);
	}

	/**
	 * The column's top side applies only in row 0 and its bottom side only in the last row, while
	 * left and right apply in every row. A column index with no entry gets the default part.
	 */
	private BorderPart columnBorder(int borderType, int columnIndex, int rowIndex)
	{
		if (tableModel == null || columnIndex >= tableModel.getColumnEntryCount() || borderType == BorderType.TOP && rowIndex != 0 || borderType == BorderType.BOTTOM && rowIndex != tableModel.getRowCount() - 1)
			return BorderPart.createDefault();

		
		return tableModel.getColumn(columnIndex).getStyles().getSide(borderType);
	}

	/**
	 * Supplies the column group's sides. Top applies only in the first row and bottom only in the
	 * last. Left or right applies only where the neighbouring column belongs to a different group,
	 * which leftEdgeBorder and rightEdgeBorder decide.
	 */
	private BorderPart cellBorder(int borderType, int columnIndex, int rowIndex)
	{
		if (tableModel == null || tableModel.getColumnEntryCount() <= columnIndex)
			return BorderPart.createDefault();

		switch (borderType)
		{
			case BorderType.TOP:
				if (rowIndex == 0)
					return tableModel.getColumn(columnIndex).getParent().getStyles().getTop();
				break;
			case BorderType.RIGHT:
				return rightEdgeBorder(columnIndex);
			case BorderType.BOTTOM:
				if (rowIndex == tableModel.getRowCount() - 1)
					return tableModel.getColumn(columnIndex).getParent().getStyles().getBottom();
				break;
			case BorderType.LEFT:
				return leftEdgeBorder(columnIndex);
			default:
				throw new IllegalStateException("Unknown border type");
		}

		return BorderPart.createDefault();
	}

	/**
	 * The row's last cell, or the last column entry, counts as having no right neighbour, so it
	 * always takes its group's right side. The caller has already checked that columnIndex has a
	 * column entry.
	 */
	private BorderPart rightEdgeBorder(int columnIndex)
	{
		HtmlColumnGroup cellContext, rightContext;
		cellContext = tableModel.getColumn(columnIndex).getParent();

		if ((columnIndex + 1) >= currentRow.getCount() || (columnIndex + 1) >= tableModel.getColumnEntryCount())
			rightContext = null;
		else	
			rightContext = tableModel.getColumn(columnIndex + 1).getParent();

		if (rightContext != cellContext)
			return cellContext.getStyles().getRight();

		return BorderPart.createDefault();
	}

	/**
	 * Column 0 has no left neighbour and so always takes its group's left side. Any other column
	 * takes it only when the column before it has a different parent group.
	 */
	private BorderPart leftEdgeBorder(int columnIndex)
	{
		HtmlColumnGroup cellContext, leftContext;
		cellContext = tableModel.getColumn(columnIndex).getParent();

		if (columnIndex <= 0)
			leftContext = null;
		else
			leftContext = tableModel.getColumn(columnIndex - 1).getParent();
		
		if (leftContext != cellContext)
			return cellContext.getStyles().getLeft();

		return BorderPart.createDefault();
	}

	/**
	 * The grid's side applies only at the table's outer edges. Bottom accounts for row span, e.g.
	 * a cell in row 2 spanning 2 rows of a four-row table gives 2 + 2 = 4 and so reaches the
	 * bottom.
	 */
	private BorderPart tableEdgeBorder(int borderType, int columnIndex, int rowIndex, int colSpan, int rowSpan)
	{
		if (tableModel == null)
			return BorderPart.createDefault();

		var outside = false;

		switch (borderType) 
		{
			case BorderType.BOTTOM:
				outside = rowIndex + rowSpan == tableModel.getRowCount();
				break;
			case BorderType.LEFT:
				outside = columnIndex == 0;
				break;
			case BorderType.RIGHT:
				outside = columnIndex + colSpan == currentRow.getCount();
				break;
			case BorderType.TOP:
				outside = rowIndex == 0;
				break;
			default:
				throw new IllegalStateException("Unknown border type");
		}

		if (outside == false)
			return BorderPart.createDefault();

		return tableModel.getGrid().getSide(borderType);
	}

	/**
	 * startRow and endRow are the numbers of caption rows to skip at the top and bottom. Each body
	 * row gets the grid's visible sides on its row format.
	 */
	private void applyRowBorders(Table table, int startRow, int endRow) throws Exception
	{
		for (var i = startRow; i <= table.getRows().getCount() - endRow - 1; ++i)
		{
			var borders = table.getRows().get(i).getRowFormat().getBorders();
			
			BorderGroup grid;

			if ((grid = tableModel.getGrid()).getTop().isVisible())
				grid.getTop().applyToBorder(borders.getTop());

			if (grid.getRight().isVisible())
				grid.getRight().applyToBorder(borders.getRight());
			
			if (grid.getBottom().isVisible())
				grid.getBottom().applyToBorder(borders.getBottom());
			
			if (grid.getLeft().isVisible())
				grid.getLeft().applyToBorder(borders.getLeft());
		}
	}

	/**
	 * Each side is paired with the cell attribute key that is removed wherever that side resolves
	 * to the grid's own side object.
	 */
	private void applyHeaderFooterBorders(boolean leaveGridTop, boolean leaveGridBottom)
	{
		if (leaveGridTop)
			clearMergedColumnBorder(BorderType.TOP, 3110, 0);

		if (leaveGridBottom)
			clearMergedColumnBorder(BorderType.BOTTOM, 3130, tableModel.getRowCount() - 1);

		for (var i = 0; i < tableModel.getRowCount(); i++)
		{
			clearMergedBorder(BorderType.LEFT, 3120, i, 0);
			clearMergedBorder(BorderType.RIGHT, 3140, i, tableModel.getRow(i).getCount() - 1);
		}
	}

	/**
	 * Sets currentRow and currentCell for resolveBorder's helpers and clears both on exit. When
	 * the resolved part is the grid's own side object, the key is removed from the cell and from
	 * its whole horizontal merge. The scan steps back over cells merged to a previous one, then
	 * moves forward while cells are merged, e.g. with merges first, previous, previous in a
	 * three-cell row and columnIndex 2, it steps back to 0 and strips columns 0, 1 and 2.
	 */
	private void clearMergedBorder(int borderType, int propertyID, int rowIndex, int columnIndex)
	{
		this.currentRow = tableModel.getRow(rowIndex);
		this.currentCell = this.currentRow.getRowAt(columnIndex);

		BorderPart resolvedValue;
		if ((resolvedValue = resolveBorder(borderType, columnIndex, rowIndex, this.currentCell.getColSpan(), this.currentCell.getRowSpan())) == tableModel.getGrid().getSide(borderType))
		{
			this.currentCell.getCell().getCellAttributes().remove(propertyID);

			// Scan backwards
			Cell currentCell;
			
			var i = columnIndex;
			while (i >= 0 && (currentCell = this.currentRow.getRowAt(i).getCell()).getCellAttributes().getHorizontalMerge() == CellMerge.PREVIOUS)
				--i;

			while (i < this.currentRow.getCount() && (currentCell = this.currentRow.getRowAt(i).getCell()).getCellAttributes().getHorizontalMerge() != CellMerge.NONE)
			{
				currentCell.getCellAttributes().remove(propertyID);
				++i;
			}
		}
		this.currentRow = null;
		this.currentCell = null;
	}

	/**
	 * Applies the same test as clearMergedBorder to every cell of one row. Matching cells lose the
	 * key along their vertical merge in the same cell index: the scan walks up over cells merged
	 * to a previous one, then down while cells are merged.
	 */
	private void clearMergedColumnBorder(int borderType, int propertyID, int rowIndex)
	{
		this.currentRow = tableModel.getRow(rowIndex);

		for (var i = 0; i < this.currentRow.getCount(); ++i)
		{
			this.currentCell = this.currentRow.getRowAt(i);

			BorderPart resolvedValue;
			if ((resolvedValue = resolveBorder(borderType, i, rowIndex, this.currentCell.getColSpan(), this.currentCell.getRowSpan())) == tableModel.getGrid().getSide(borderType))
			{
				this.currentCell.getCell().getCellAttributes().remove(propertyID);

				// Scan backwards
				Cell currentCell;
				
				var j = rowIndex;
				while (j >= 0 && (currentCell = this.tableModel.getRow(j).getRowAt(i).getCell()).getCellAttributes().getVerticalMerge() == CellMerge.PREVIOUS)
					--j;

				while (j < this.tableModel.getRowCount() && (currentCell = this.tableModel.getRow(j).getRowAt(i).getCell()).getCellAttributes().getVerticalMerge() != CellMerge.NONE)
				{
					currentCell.getCellAttributes().remove(propertyID);
					++j;	
				}
			}
		}
	}

	/**
	 * Candidates run from the cell's own group out to the table edge. A later candidate replaces
	 * the current choice only when compareWith reports the current one as lower, so on a tie the
	 * earlier candidate is kept.
	 */
	private BorderPart resolveBorder(int borderType, int columnIndex, int rowIndex, int colSpan, int rowSpan)
	{
		BorderPart[] borders = { 
				tableBorder(borderType),
				rowBorder(borderType, columnIndex, colSpan), 
				rowEdgeBorder(borderType, columnIndex, rowIndex, colSpan),
				columnBorder(borderType, columnIndex, rowIndex),
				cellBorder(borderType, columnIndex, rowIndex),
				tableEdgeBorder(borderType, columnIndex, rowIndex, colSpan, rowSpan) };

		var selected = borders[0];

		for (var i = 1; i < borders.length; ++i)
		{
			// A comparison result of less than will result in borders[i] being selected. 
			if (selected.compareWith(borders[i]) < 0)
				selected = borders[i];
		}

		return selected;
	}

	private void applyTableIndent(Table table) throws Exception
	{
		// Floating tables store their distances from the surrounding text on the first row
		if (table.hasTextWrapping())
		{
			if (table.getFirstRow() != null)
			{
				var rowProperties = table.getFirstRow().getRowProperties();

				// Left and right distances are clamped at zero, e.g. -5 is stored as 0, while top
				// and bottom are stored as given.
				rowProperties.put(4210, Math.max(NodeUtils.toInt(styles.getTabStops().getLeft().getValue()), 0));
				rowProperties.put(4270, Math.max(NodeUtils.toInt(styles.getTabStops().getRight().getValue()), 0));
				rowProperties.put(4220, NodeUtils.toInt(styles.getTabStops().getTop().getValue()));
				rowProperties.put(4280, NodeUtils.toInt(styles.getTabStops().getBottom().getValue()));
			}

			return;
		}

		// Bidi tables indent by the right tab-stop value, all others by the left.
		double indent = table.getBidi() ? styles.getTabStops().getRight().getValue() : styles.getTabStops().getLeft().getValue();

		// For top-level tables with getMswVersion() below 15 and no legacy layout, the indent
		// grows by the first cell's left margin divided by 20, plus half the width of a visible
		// left border. For example, margin 108 and width 1 add 5.4 + 0.5 = 5.9.
		if (builder.getDocument().getCompatibilityOptions().getMswVersion() < 15 && !table.isNestedTable() && table.getFirstRow() != null && !legacyLayout)
		{
			var cellProperties = table.getFirstRow().getFirstCell().getCellAttributes();

			var spacing = cellProperties.getLeftMargin();
			indent += (spacing) / 20d;

			if (cellProperties.getLeftBorder() != null && cellProperties.getLeftBorder().getLineStyle() != LineStyle.NONE)
				indent += cellProperties.getLeftBorder().getLineWidth() / 2d;
		}

		if (!DoubleUtil.areEqual(table.getLeftIndent(), indent))
			table.setLeftIndent(indent);
	}
}
