package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.DoubleUtil;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Applies a table style's layered formatting to the root table's rows, cells, paragraphs and runs.
 * Each node it changes is queued so that applyPendingProps can later put back a copy of its
 * original formatting.
 */
final class TableStyleVisitor extends DocumentVisitor
{
	/**
	 * 
	 * void applyTo(Table table) throws Exception
	 * Applies the table's style formatting to the table and its content.
	 * 
	 * @param table
	 * Table to operate on
	 * 
	 */
	final void applyTo(Table table) throws Exception
	{
		this.rootTable = table;
		this.rootTable.getDocument().getStyles().ensureMinimum();

		table.accept(this);
	}

	@Override
	public final int visitFieldStart(FieldStart node) throws Exception
	{
		// Runs between the start and end of a field of type 13 get the alternate copy options in
		// applyRunStyle.
		if (node.getFieldType() == 13)
			this.inTocField = true;
		return super.visitFieldStart(node);
	}

	@Override
	public final int visitFieldEnd(FieldEnd node) throws Exception
	{
		if (node.getFieldType() == 13)
			this.inTocField = false;
		return super.visitFieldEnd(node);
	}

	@Override
	public final int visitTableStart(Table table)
	{
		// It's possible that this visitor will at one point continue iterating into nested tables.
		// The table at which the visitor was originally called may be different from the current one.
		// If that's the case, we should not apply table attribute formatting for inner tables.
		if (table != this.rootTable)
			return VisitorAction.SKIP_THIS_NODE;

		// Reset the header row tracking for this table.
		this.rowOffset = 1;
		this.headerDone = false;

		// Locate this table's style.
		// Row represents the first row in the table, not a specified row.
		Row row = table.getFirstRow();
		// A table without rows has nothing to style.
		if (row == null)
			return VisitorAction.SKIP_THIS_NODE;

		TableStyle style = NodeUtils.safeCast(row.getDocument().getStyles()
				.getByIndexOrFallback(row.getRowProperties().getStyleIndex(), 11), TableStyle.class);
		// If the first row's style index does not resolve to a TableStyle, the table is left
		// unchanged.
		if (style == null)
			return VisitorAction.SKIP_THIS_NODE;

		// Cache the style's properties.
		this.tableRowProps = style.buildTableProps();
		this.bandRowProps = style.buildRowProps();
		this.cellProps = style.buildCellProps();
		this.paraProps = style.buildParaProps(0);
		this.runProps = style.buildRunProps(0);

		// Collect the conditional style types of the style and all its base styles.
		ArrayList<Integer> conditionalStylesToApply = new ArrayList<>();
		// Walks the style and all its base styles. An override type defined on more than one of
		// them is listed only once.
		for (TableStyle current = style; current != null; current = NodeUtils.safeCast(current
				.getBasedOnStyle(), TableStyle.class))
		{
			for (ConditionalStyle conditionalStyle : current.getConditionalStyles().getAllStyles())
			{
				if (conditionalStylesToApply.contains(conditionalStyle.getOverrideType()) == false)
					NodeUtils.addItem(conditionalStylesToApply,
							(Object) Integer.valueOf(conditionalStyle.getOverrideType()));
			}
		}

		// Copy all found conditional styles into a 1:1 correspondent table to make access faster.
		this.conditionalStyles = new ConditionalStyle[conditionalStyleCount];

		// Slots are indexed by override type, so every collected type must be below
		// conditionalStyleCount (14) or the store throws. Each slot is looked up on the table's
		// own style. Types never collected stay null, and setStyleOptions and getConditionalStyle
		// read null as "not available".
		for (Iterator<Integer> it = conditionalStylesToApply.iterator(); it.hasNext(); )
		{
			int type = it.next();
			this.conditionalStyles[type] = style.getConditionalStyle(type);
		}

		// Get the row and column band sizes from the table style.
		this.rowBandSize = this.tableRowProps.getRowBandSize();
		// setStyleOptions reads both band sizes and the conditionalStyles array, so these must be
		// set before it is called.
		this.cellBandSize = this.tableRowProps.getColumnBandSize();

		// Setup the first row style options.
		setStyleOptions(row.getRowProperties().getStyleOptions(), row.isHeadingRow());

		// Setup the first row context data.
		this.rowIndex = 0;

		return VisitorAction.CONTINUE;
	}

	@Override
	public final int visitRowStart(Row row) throws Exception
	{
		// Header rows count only until the first ordinary row is seen. After that headerDone stays
		// true, so later rows carrying attribute 4040 are no longer first rows. fetchRowAttr(4040)
		// must yield a Boolean here.
		this.firstRow = !this.headerDone &&
				(((Boolean)row.fetchRowAttr(4040)).booleanValue() || row.isFirstRow());
		this.lastRow = row.isLastRow();

		if (!this.firstRow)
		{
			this.headerDone = true;
		}

		if (this.firstRow)
		{
			// rowOffset ends up one past the last header row, so band indexes restart at 0 after
			// the header. Example: header rows at indexes 0 and 1 give rowOffset 2, and row 2 gets
			// band index 0.
			this.rowOffset = this.rowIndex + 1;
		}

		// Setup row banding start/end conditions.
		if (this.rowBanding)
		{
			this.rowBandStart = isBandStart(getRowBandIndex(), this.rowBandSize);
			this.rowBandEnd = isBandEnd(getRowBandIndex(), this.rowBandSize);
		}

		// Point the current cell to the first one.
		this.cellIndex = 0;
		// Cell flags are cleared so that no cell position from the previous row carries over.
		this.lastCell = (this.firstCell = false);

		// Layer the formatting from row style properties.
		// Order is as follows: table row properties -> row band properties -> table conditional formatting
		PropertyCollection rowProps = new PropertyCollection();
		this.tableRowProps.copyAllWithDefaultsTo(rowProps);
		this.bandRowProps.copyAllWithDefaultsTo(rowProps);
		// The conditional layer goes on top of the table and band layers and under the row's own
		// properties, so this order must be kept.
		this.rowStyler.apply(this, rowProps);

		// Attribute 4520 is dropped from the style layers, so the row keeps only its own value,
		// which is copied next.
		rowProps.remove(4520);

		// Layer the row's own properties.
		row.getRowProperties().copyAllWithDefaultsTo(rowProps);

		// Set the row's original properties as a fallback collection
		// from which the row's properties are to be inherited.
		rowProps.setBaseCollection((WordAttrCollection)row.getRowProperties().deepClone());
		// Place this node on a queue to undo these changes later when the table is unwinded.
		NodeUtils.addItem(this.pendingNodes, (Object) row);

		// The row's original properties remain as the base collection. applyPendingProps later
		// restores a clone of it.
		row.setRowProperties(rowProps);
		
		return VisitorAction.CONTINUE;
	}

	@Override
	public final int visitRowEnd(Row node)
	{
		// rowIndex is incremented on exit, so during visitRowStart it is the zero-based index of
		// the current row.
		this.rowIndex++;
		return VisitorAction.CONTINUE;
	}

	@Override
	public final int visitCellStart(Cell cell) throws Exception
	{
		// Setup cell position conditions.
		this.firstCell = cell.isFirstCell();
		this.lastCell = cell.isLastCell();

		// Setup column banding start/end conditions.
		if (this.colBanding)
		{
			this.cellBandStart = isBandStart(getCellBandIndex(), this.cellBandSize);
			this.cellBandEnd = isBandEnd(getCellBandIndex(), this.cellBandSize);
		}

		// Begin layering cell formatting; the cell's own formatting goes last.
		CellProperties cellProps = new CellProperties();
		this.cellProps.copyAllWithDefaultsTo(cellProps);
		this.cellStyler.apply(this, cellProps);
		// The cell's own attributes are copied last so they override both the style values and the
		// conditional values.
		cell.getCellAttributes().copyAllWithDefaultsTo(cellProps);

		// Set the cell's original attributes as a fallback collection
		// from which the cell's formatting is to be inherited.
		cellProps.setBaseCollection((WordAttrCollection)cell.getCellAttributes().deepClone());
		NodeUtils.addItem(this.pendingNodes, (Object) cell);

		cell.setCellAttributes(cellProps);

		return VisitorAction.CONTINUE;
	}

	@Override
	public final int visitCellEnd(Cell cell)
	{
		this.cellIndex++;
		return VisitorAction.CONTINUE;
	}

	/**
	 * True when cnt is a multiple of bandSize. bandSize must be positive; banding is only switched
	 * on when the band size is above 0. Example: cnt 4 with size 2 gives true. cnt -1 gives -1/2 =
	 * 0 in Java, so false.
	 */
	private static boolean isBandStart(int cnt, int bandSize)
	{
		int iChk = cnt / bandSize;
		if (iChk * bandSize == cnt)
			return true;
		else
			return false;
	}

	/**
	 * True for the last index of a band. Example: size 2, cnt 5: 5/2 = 2 and 2*2+2-1 = 5, so true.
	 * cnt -1 gives 0+2-1 = 1, so false.
	 */
	private static boolean isBandEnd(int cnt, int bandSize)
	{
		int iChkEnd = cnt / bandSize;
		if (iChkEnd * bandSize + bandSize - 1 == cnt)
			return true;
		else
			return false;
	}

	@Override
	public final int visitParagraphStart(Paragraph paragraph) throws Exception
	{
		// Apply paragraph and inline formatting only to paragraphs that belong to a cell.
		if (paragraph.getOuterParentNode().getNodeType() != NodeType.CELL)
			return VisitorAction.SKIP_THIS_NODE;

		applyParaProps(paragraph);
		applyParaStyle(paragraph);

		return VisitorAction.CONTINUE;
	}

	private void applyParaProps(Paragraph paragraph) throws Exception
	{
		// Begin layering paragraph properties.
		ParagraphAttrCollection parProp = new ParagraphAttrCollection();
		this.paraProps.copyAllWithDefaultsTo(parProp);
		this.paraStyler.apply(this, parProp);

		// Set the paragraph's original formatting as a fallback collection
		// from which the paragraph's formatting is to be inherited.
		paragraph.getParagraphProperties().setBaseCollection((WordAttrCollection)paragraph.getParagraphProperties().deepClone());
		NodeUtils.addItem(this.pendingNodes, (Object) paragraph);

		// The paragraph's own attributes are copied over the style layers, so direct formatting
		// wins.
		paragraph.copyParagraphAttrsTo(parProp, 0);
		paragraph.setParagraphProperties(parProp);
	}

	private void applyParaStyle(Paragraph paragraph) throws Exception
	{
		// Begin layering paragraph mark formatting.
		// Start from the document's default run formatting.
		RunAttrCollection textFormat = (RunAttrCollection) paragraph.getDocument().
				getStyles().getDefaultRunAttributes().deepClone();

		textFormat.removeDefaults();
		this.runProps.copyAllWithDefaultsTo(textFormat);
		this.runStyler.apply(this, textFormat);

		// Set the paragraph's original run formatting as a fallback collection
		// from which the paragraph's font formatting is to be inherited.
		paragraph.getParagraphBreakRunProperties().setBaseCollection((WordAttrCollection)paragraph.getParagraphBreakRunProperties().deepClone());
		NodeUtils.applyRunAttrs(paragraph, textFormat, 64);
		paragraph.setParagraphBreakRunProperties(textFormat);
	}

	private void applyRunStyle(Run run) throws Exception
	{
		// Begin layering run's style's formatting.
		// Start from the document's default run formatting.
		RunAttrCollection runFormat = (RunAttrCollection) run.getDocument().
				getStyles().getDefaultRunAttributes().deepClone();

		runFormat.removeDefaults();
		this.runProps.copyAllWithDefaultsTo(runFormat);
		this.runStyler.apply(this, runFormat);

		// Set the run's original formatting as a fallback collection
		// from which the run's formatting is to be inherited.
		run.getRunProperties().setBaseCollection((WordAttrCollection)run.getRunProperties().deepClone());
		NodeUtils.addItem(this.pendingNodes, run);

		// Runs inside a TOC field use different copy options.
		int copyOptions = inTocField ? 68 : 64;
		NodeUtils.applyRunAttrs(run, runFormat, copyOptions);
		run.setRunProperties(runFormat);
	}

	private void setStyleOptions(int styleOptions, boolean prOverride)
	{
		// A heading row (prOverride) enables first-row styling even when bit 0x20 is clear.
		this.firstRowStyle = ((styleOptions & 0x20) != 0 || prOverride);
		this.lastRowStyle = ((styleOptions & 0x40) != 0);
		this.firstColumnStyle = ((styleOptions & 0x80) != 0);
		this.lastColumnStyle = ((styleOptions & 0x100) != 0);
		// Row banding.
		this.rowBanding = ((styleOptions & 0x200) != 0 && this.rowBandSize > 0);
		// Column banding.
		this.colBanding = ((styleOptions & 0x400) != 0 && this.cellBandSize > 0);

		// Combinations are Top Left, Top Right, Bottom Left, Bottom Right
		this.topLeftStyle = (this.firstRowStyle && this.firstColumnStyle);
		// The corner flags are computed before the availability masks below, so a corner style is
		// not switched off when the matching row or column conditional style is missing.
		this.topRightStyle = (this.firstRowStyle && this.lastColumnStyle);
		this.bottomLeftStyle = (this.lastRowStyle && this.firstColumnStyle);
		this.bottomRightStyle = (this.lastRowStyle && this.lastColumnStyle);

		// If there is no conditional style of a particular type, the style cannot apply.
		this.firstRowStyle &= (this.conditionalStyles[1] != null);
		this.lastRowStyle &= (this.conditionalStyles[3] != null);
		this.firstColumnStyle &= (this.conditionalStyles[2] != null);
		this.lastColumnStyle &= (this.conditionalStyles[4] != null);
	}

	@Override
	public final int visitRun(Run run) throws Exception
	{
		this.applyRunStyle(run);
		return VisitorAction.CONTINUE;
	}

	final boolean isFirstColumnCell()
	{
		return this.firstColumnStyle && this.firstCell;
	}

	final boolean isLastColumnCell()
	{
		return this.lastColumnStyle && this.lastCell;
	}

	final boolean isFirstRowCell()
	{
		return this.firstRowStyle && this.firstRow;
	}

	final boolean isLastRowCell()
	{
		return this.lastRowStyle && this.lastRow;
	}

	final boolean isRowBandCell()
	{
		// Banding is suppressed on cells that already get first-row or last-row styling.
		return this.rowBanding &&
				!isFirstRowCell() && !isLastRowCell();
	}

	final boolean isColBandCell()
	{
		return this.colBanding &&
				!isFirstColumnCell() && !isLastColumnCell();
	}

	final boolean isTopLeftCell()
	{
		return this.topLeftStyle && this.firstRow && this.firstCell;
	}

	final boolean isTopRightCell()
	{
		return this.topRightStyle && this.firstRow && this.lastCell;
	}

	final boolean isBottomLeftCell()
	{
		return this.bottomLeftStyle && this.lastRow && this.firstCell;
	}

	final boolean isBottomRightCell()
	{
		return this.bottomRightStyle && this.lastRow && this.lastCell;
	}

	final boolean isFirstCellInRow()
	{
		return this.firstCell;
	}

	final boolean isLastCellInRow()
	{
		return this.lastCell;
	}

	final boolean isFirstRow()
	{
		return this.firstRow;
	}

	final boolean isLastRow()
	{
		return this.lastRow;
	}

	final boolean isRowBandStart()
	{
		return this.rowBandStart;
	}

	final boolean isRowBandEnd()
	{
		return this.rowBandEnd;
	}

	final boolean isCellBandStart()
	{
		return this.cellBandStart;
	}

	final boolean isCellBandEnd()
	{
		return this.cellBandEnd;
	}

	final int getRowBandSize()
	{
		return this.rowBandSize;
	}

	final int getCellBandSize()
	{
		return this.cellBandSize;
	}

	private int getRowBandIndex()
	{
		// With first-row styling, header rows get negative band indexes and never start or end a
		// band. Example: header row 0 with rowOffset 1 gives -1.
		if (this.firstRowStyle == true)
			return this.rowIndex - this.rowOffset;
		else
			return this.rowIndex;
	}

	private int getCellBandIndex()
	{
		// With first-column styling the first cell gets -1, so banding starts at the second cell.
		if (this.firstColumnStyle)
			return this.cellIndex - 1;
		else
			return this.cellIndex;
	}

	final int getRowBandType()
	{
		// Band type alternates with the band number. With band size 2, indexes 0–1 give 5 and
		// indexes 2–3 give 7; index -1 gives 0, so 5. rowBandSize must be non-zero here.
		return DoubleUtil.isOdd(getRowBandIndex() / this.rowBandSize) ? 7 : 5;
	}

	final int getCellBandType()
	{
		return DoubleUtil.isOdd(getCellBandIndex() / this.cellBandSize) ? 8 : 6;
	}

	final ConditionalStyle getConditionalStyle(int type)
	{
		// Returns null for types the style does not define. type must be between 0 and 13.
		return this.conditionalStyles[type];
	}
	
	/**
	 * 
	 * void applyPendingProps()
	 * Replaces the formatting of every pending node with a copy of the base collection
	 * stored on it and clears the pending list.
	 * 
	 */
	final void applyPendingProps()
	{
		// Nodes are restored in the order they were queued. Types other than 6, 7, 8 and 21 are
		// ignored.
		for (Node node : this.pendingNodes)
		{
			switch (node.getNodeType())
			{
				case NodeType.ROW: // Row
					Row row = (Row)node;
					WordAttrCollection rowProps = row.getRowProperties().getBaseCollection();
					row.setRowProperties((PropertyCollection) rowProps.deepClone());
					break;
				case NodeType.CELL: // Cell
					Cell cell = (Cell)node;
					// Keep the cell's own value of attribute 3999 across the reset.
					Object merge = cell.getCellAttributes().getOwn(3999);
					WordAttrCollection cellProps = cell.getCellAttributes().getBaseCollection();
					cell.setCellAttributes((CellProperties) cellProps.deepClone());
					if (merge != null)
						cell.getCellAttributes().setLocal(3999, merge);
					break;
				case NodeType.PARAGRAPH: // Paragraph
					Paragraph par = (Paragraph)node;

					WordAttrCollection parProps = par.getParagraphProperties().getBaseCollection();
					par.setParagraphProperties((ParagraphAttrCollection)parProps.deepClone());

					// Revert the paragraph mark run formatting to the original collection.
					WordAttrCollection textAttrs = par.getParagraphBreakRunProperties().getBaseCollection();
					par.setParagraphBreakRunProperties((RunAttrCollection)textAttrs.deepClone());
					break;
				case NodeType.RUN: // Run
					Run run = (Run)node;
					WordAttrCollection runProps = run.getRunProperties().getBaseCollection();
					run.setRunProperties((RunAttrCollection)runProps.deepClone());
					break;
				default:
					break;
			}
		}

		// Clearing the list makes a second call a no-op until another traversal queues nodes.
		this.pendingNodes.clear();
	}
	
	private Table rootTable;
	private PropertyCollection tableRowProps;
	private PropertyCollection bandRowProps;
	private CellProperties cellProps;
	private ParagraphAttrCollection paraProps;
	private RunAttrCollection runProps;
	private ConditionalStyle[] conditionalStyles;

	private int rowBandSize;
	private int cellBandSize;

	private int rowOffset = 1;

	// Style options
	private boolean firstRowStyle;
	private boolean lastRowStyle;
	private boolean firstColumnStyle;
	private boolean lastColumnStyle;

	private boolean rowBanding;
	private boolean colBanding;

	// Combinations
	private boolean topLeftStyle;
	private boolean topRightStyle;
	private boolean bottomLeftStyle;
	private boolean bottomRightStyle;

	// Current position
	private int rowIndex;
	private boolean firstRow;
	private boolean lastRow;
	private boolean rowBandStart;
	private boolean rowBandEnd;

	private int cellIndex;
	private boolean firstCell;
	private boolean lastCell;
	private boolean cellBandStart;
	private boolean cellBandEnd;

	private boolean headerDone = false;

	private ConditionalFontApplier rowStyler = new ConditionalFontApplier();
	private ConditionalStyleApplier cellStyler = new ConditionalStyleApplier();
	private ConditionalShadingApplier paraStyler = new ConditionalShadingApplier();
	private ConditionalBorderApplier runStyler = new ConditionalBorderApplier();

	/**
	 * Holds nodes whose formatting was replaced and must be restored later.
	 */
	private ArrayList<Node> pendingNodes = new ArrayList<Node>();

	private boolean inTocField;
	/**
	 * Length of the conditionalStyles lookup table, so override types must fall in 0–13.
	 */
	private static int conditionalStyleCount = 14;//14 conditional styles
}
