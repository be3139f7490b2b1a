package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.MathUtil;

import java.util.ArrayList;

/**
 Visits nodes in a node tree and applies Table styles to all child nodes.
*/
final class TableStyleVisitor extends DocumentVisitor
{
	/**
	 * Undoes every swap recorded in pendingNodes by putting back each node's saved effective
	 * collection, then empties the list, so a second call does nothing.
	 */
	final void restoreFormatting()
        {
		// Put back the formatting that was saved before the table style was applied.
		for (Node node : pendingNodes)
		{
			switch (node.getNodeType())
			{
				// Each type is handled as the class it is cast to; a node of any other type is
				// left as it is.
				case 6:
					((Row)node).setRowProps((RowProperties)((Row)node).getRowProps().getSavedAttrs().getEffectiveCollection());
					break;
				case 7:
				{
					Cell cell = (Cell)node;
					// Attribute 3999 is kept across the restore.
					Object savedAttr = cell.getCellAttrs().getAttr(3999);
					// The value is read before the swap because setCellAttrs replaces the
					// collection it lived in; it is written back only when it was present, so a
					// restore never adds it.
					cell.setCellAttrs((CellFormat3)cell.getCellAttrs().getSavedAttrs().getEffectiveCollection());
					if (savedAttr != null)
						cell.getCellAttrs().setAttr(3999, savedAttr);
					break;
				}
				// The mark run properties were swapped by applyParagraphStyle, which does not
				// record the paragraph itself; they rely on the entry made by
				// applyParagraphProperties.
				case 8:
					((Paragraph)node).setParaPr((ParagraphProperties2)((Paragraph)node).getParaPr().getSavedAttrs().getEffectiveCollection());
					((Paragraph)node).setMarkRunPr((RunProperties2)((Paragraph)node).getMarkRunPr().getSavedAttrs().getEffectiveCollection());
					break;
				case 21:
					((Run)node).setRunPr((RunProperties2)((Run)node).getRunPr().getSavedAttrs().getEffectiveCollection());
					break;
				default:
					break;
			}
		}
		pendingNodes.clear();
        }

	/**
	 * Only the table set here is styled by visitTableStart; nested tables met during the walk are
	 * skipped. Formatting stays applied until restoreFormatting is called.
	 */
	final void processTable(Table table) throws Exception
        {
		mainTable = table;
		mainTable.getDocument().prepareStyles();
		table.accept(this);
        }

	@Override
	public final int visitFieldStart(FieldStart fs) throws Exception
        {
		// The flag is a plain boolean, so with nested type 13 fields it is cleared at the first
		// matching end.
		if (fs.getFieldType() == 13)
		{
			inNestedField = true;
        }
		return super.visitFieldStart(fs);
        }

	@Override
	public final int visitFieldEnd(FieldEnd fieldEnd) throws Exception
        {
		if (fieldEnd.getFieldType() == 13)
			inNestedField = false;

		return super.visitFieldEnd(fieldEnd);
        }

	@Override
	public final int visitTableStart(Table table)
        {
		if (table != mainTable)
			return 1;

		// Reset only for the main table, after the check above.
		firstBodyRowIndex = 1;
		seenBodyRow = false;

		Row firstRow = table.getFirstRow();
		if (firstRow == null)
			return 1;

		TableStyle tableStyle = CollectionUtil.safeCast(
			firstRow.getDocument().getStyles().findStyle(firstRow.getRowProps().getStyleId(), 11), TableStyle.class);

		if (tableStyle == null)
			return 1;

		wholeRowProps = tableStyle.getWholeTableRowProps();
		bandRowProps = tableStyle.getBandRowProps();
		cellProps = tableStyle.getCellProps();
		paraProps = tableStyle.getParaProps(0);
		runProps = tableStyle.getRunProps(0);

		// Collect the conditional style types defined by the table style and its base styles.
		ArrayList<Integer> conditionalTypes
			= new ArrayList<Integer>();

		// Walks from the derived style through its bases, keeping each type index once.
		for (TableStyle curStyle = tableStyle; curStyle != null;)
		{
			for (ConditionalStyle cs : curStyle.getConditionalStyles().getItems())
			{
				// Conditional style of each type must be applied only once and only if it wasn't
				// yet overridden by the style in a more derived table style.
				if (!conditionalTypes.contains(cs.getTypeIndex()))
					CollectionUtil.addItem(conditionalTypes, cs.getTypeIndex());
			}

			curStyle = CollectionUtil.safeCast(curStyle.getBaseStyle(), TableStyle.class);
		}

		conditionalStyles = new ConditionalStyle[CONDITIONAL_STYLE_COUNT];

		// Filled from the derived style for every collected index, including types defined only on
		// a base style. Indices must be below CONDITIONAL_STYLE_COUNT.
		for (int csIndex : conditionalTypes)
			conditionalStyles[csIndex] = tableStyle.getConditionalStyle(csIndex);

		// Read before applyTableStyleOptions, which enables banding only for sizes above 0; that
		// keeps the divisions by these sizes away from zero.
		rowBandSize = wholeRowProps.getRowBandSize();
		cellBandSize = wholeRowProps.getCellBandSize();

		// Options come from the first row and apply to the whole table; a heading first row forces
		// the first row style on.
		applyTableStyleOptions(firstRow.getRowProps().getStyleOptions(), firstRow.isHeadingRow());

		rowIndex = 0;
		return 0;
        }

	@Override
	public final int visitRowStart(Row row) throws Exception
        {
		// Only rows before the first body row can be first rows, so several leading rows flagged
		// by 4040 or isFirstRow() all count. The attribute must be a Boolean, since it is unboxed.
		isFirstRow = !seenBodyRow && (((Boolean)row.fetchRowAttr(4040)).booleanValue() || row.isFirstRow());
		isLastRow = row.isLastRow();

		if (!isFirstRow)
			seenBodyRow = true;

		// Ends as one past the last leading row: leading rows 0 and 1 give 2, so the first body
		// row gets band index 0.
		if (isFirstRow)
			firstBodyRowIndex = rowIndex + 1;

		if (isRowBandingEnabled)
		{
			// When banding is off these flags keep their previous values.
			isRowStartBoundary = isOnRowBoundary(getRowBandIndex(), rowBandSize);
			isRowEndBoundary = isOnRowBoundaryEnd(getRowBandIndex(), rowBandSize);
		}

		cellIndex = 0;
		isFirstCell = false;
		isLastCell = false;


		{

			// Layer order: whole table row properties, band row properties, conditional styles,
			// then the row's own properties last so direct formatting wins. 4520 is removed before
			// the row's own properties, so a direct 4520 survives.
			RowProperties run = new RowProperties();
			{ wholeRowProps.copyTo(run); }
			{ bandRowProps.copyTo(run); }
			tableApplier.apply(this, run);
			run.remove(4520);
			{ row.getRowProps().copyTo(run); }
			(run).setSavedAttrs((WordAttrCollection)(row.getRowProps()).getEffectiveCollection());
			CollectionUtil.addItem(pendingNodes, row);

			row.setRowProps(run);

		};
		return 0;
        }

	@Override
	public final int visitRowEnd(Row row)
        {
		rowIndex++;
		return 0;
        }

	@Override
	public final int visitCellStart(Cell cell) throws Exception
        {
		isFirstCell = cell.isFirstCell();
		isLastCell = cell.isLastCell();

		if (isCellBandingEnabled)
		{
			isCellStartBoundary = isOnRowBoundary(getCellBandIndex(), cellBandSize);
			isCellEndBoundary = isOnRowBoundaryEnd(getCellBandIndex(), cellBandSize);
		}


		{

			// Same layering for cells: style cell properties, conditional styles, then the cell's
			// own attributes on top.
			CellFormat3 run = new CellFormat3();
			{ cellProps.copyTo((AttrContainer)run); }
			cellApplier.apply(this, run);
			{ cell.getCellAttrs().copyTo((AttrContainer)run); }
			(run).setSavedAttrs((WordAttrCollection)(cell.getCellAttrs()).getEffectiveCollection());
			CollectionUtil.addItem(pendingNodes, cell);

			cell.setCellAttrs(run);

		};
		return 0;
        }

	@Override
	public final int visitCellEnd(Cell cell)
        {
		cellIndex++;
		return 0;
        }

	/**
	 * True when bandIndex is a multiple of bandSize: with size 2, indices 0, 2 and 4 start a band,
	 * and the end check matches 1, 3 and 5. With size 1 every index is both.
	 */
	private static boolean isOnRowBoundary(int bandIndex, int bandSize)
        {
		int div = bandIndex / bandSize;
		if (div * bandSize == bandIndex)
			return true;
		return false;
        }

	private static boolean isOnRowBoundaryEnd(int bandIndex, int bandSize)
        {
		int div = bandIndex / bandSize;
		if (div * bandSize + bandSize - 1 == bandIndex)
			return true;
		return false;
        }

	@Override
	public final int visitParagraphStart(Paragraph para) throws Exception
        {
		// Only paragraphs whose outermost parent has node type 7 are styled.
		if (para.getOutermostParentNode().getNodeType() != 7)
			return 1;

                    // applyParagraphProperties records the paragraph in pendingNodes;
                    // applyParagraphStyle does not, so this order must stay.
                    applyParagraphProperties(para);
                    applyParagraphStyle(para);

		return 0;
        }

	private void applyParagraphProperties(Paragraph para) throws Exception
        {
				{
				// Built from the style's paragraph properties plus conditional styles, with the
				// paragraph's own attributes copied over last.
				ParagraphProperties2 format = new ParagraphProperties2();
								{ paraProps.copyTo(format); }
						paraApplier.apply(this, format);
					{ para.getParaPr().setSavedAttrs((WordAttrCollection)para.getParaPr().getEffectiveCollection()); }
				CollectionUtil.addItem(pendingNodes, para);
								{ para.copyParaAttrsTo(format, 0); }
						{ para.setParaPr(format); }
				};
        }

	private void applyParagraphStyle(Paragraph para) throws Exception
        {
                    {
                        // Starts from the document's default run properties, so the style and the
                        // conditional styles override the defaults.
                        RunProperties2 paraProps = para.getDocument().getStyles().getDefaultRunPr();
				{
				RunProperties2 format = (RunProperties2)paraProps.getEffectiveCollection();
				format.normalize();
								{ runProps.copyTo(format); }
						runApplier.apply(this, format);
					{ para.getMarkRunPr().setSavedAttrs((WordAttrCollection)para.getMarkRunPr().getEffectiveCollection()); }
								NodeUtils.applyFormatting(para, format, 64);
						{ para.setMarkRunPr(format); }
				};
            }
        }

	private void applyRunProperties(Run run) throws Exception
        {
                    {
                        RunProperties2 paraProps = run.getDocument().getStyles().getDefaultRunPr();

				{
				RunProperties2 format = (RunProperties2)paraProps.getEffectiveCollection();
				format.normalize();
								{ runProps.copyTo(format); }
						runApplier.apply(this, format);
					{ run.getRunPr().setSavedAttrs((WordAttrCollection)run.getRunPr().getEffectiveCollection()); }
				CollectionUtil.addItem(pendingNodes, run);
								// Runs inside a type 13 field get 68 instead of 64.
								NodeUtils.applyFormatting(run, format, inNestedField ? 68 : 64);
						{ run.setRunPr(format); }
				};
            }
        }

	private void applyTableStyleOptions(int styleOptions, boolean isRowFormatted)
        {
		// Each bit sets one flag: options 0x2A0 turn on first row (0x20), first column (0x80) and
		// row banding (0x200).
		isFirstRowApplied = (0x20 & styleOptions) != 0 || isRowFormatted;
		isLastRowApplied = (0x40 & styleOptions) != 0;
		isFirstColumnApplied = (0x80 & styleOptions) != 0;
		isLastColumnApplied = (0x100 & styleOptions) != 0;

		isRowBandingEnabled = (0x200 & styleOptions) != 0 && rowBandSize > 0;
		isCellBandingEnabled = (0x400 & styleOptions) != 0 && cellBandSize > 0;

		// Corner flags are taken before the checks below, so they do not depend on conditional
		// styles being defined in slots 1 to 4.
		isFirstRowFirstColumn = isFirstRowApplied && isFirstColumnApplied;
		isFirstRowLastColumn = isFirstRowApplied && isLastColumnApplied;
		isLastRowFirstColumn = isLastRowApplied && isFirstColumnApplied;
		isLastRowLastColumn = isLastRowApplied && isLastColumnApplied;

		// Each edge flag is dropped when the style chain defines no conditional style in its slot.
		isFirstRowApplied &= conditionalStyles[1] != null;
		isLastRowApplied &= conditionalStyles[3] != null;
		isFirstColumnApplied &= conditionalStyles[2] != null;
		isLastColumnApplied &= conditionalStyles[4] != null;
        }

	@Override
	public final int visitRun(Run run) throws Exception
        {
		applyRunProperties(run);
		return 0;
        }

	final boolean isFirstColumnCell()
        {
		if (isFirstColumnApplied && isFirstCell)
			return true;
		return false;
        }

	final boolean isLastColumnCell()
        {
		if (isLastColumnApplied && isLastCell)
			return true;
		return false;
        }

	final boolean isFirstRowStyled()
        {
		if (isFirstRowApplied && isFirstRow)
			return true;
		return false;
        }

	final boolean isLastRowStyled()
        {
		if (isLastRowApplied && isLastRow)
			return true;
		return false;
        }

	final boolean isRowBandApplicable()
        {
		// Rows styled as first or last row get no band styling.
		if (isRowBandingEnabled && !isFirstRowStyled() && !isLastRowStyled())
			return true;
		return false;
        }

	final boolean isCellBandApplicable()
        {
		if (isCellBandingEnabled && !isFirstColumnCell() && !isLastColumnCell())
			return true;
		return false;
        }

	final boolean isFirstRowFirstColumn()
        {
		if (isFirstRowFirstColumn && isFirstRow && isFirstCell)
			return true;
		return false;
        }

	final boolean isFirstRowLastColumn()
        {
		if (isFirstRowLastColumn && isFirstRow && isLastCell)
			return true;
		return false;
        }

	final boolean isLastRowFirstColumn()
        {
		if (isLastRowFirstColumn && isLastRow && isFirstCell)
			return true;
		return false;
        }

	final boolean isLastRowLastColumn()
        {
		if (isLastRowLastColumn && isLastRow && isLastCell)
			return true;
		return false;
        }

	final boolean isCellFirst()
        {
		return isFirstCell;
        }

	final boolean isCellLast()
        {
		return isLastCell;
        }

	final boolean isFirstRow()
        {
		return isFirstRow;
        }

	final boolean isLastRow()
        {
		return isLastRow;
        }

	final boolean isRowStartBoundary()
        {
		return isRowStartBoundary;
        }

	final boolean isRowEndBoundary()
        {
		return isRowEndBoundary;
        }

	final boolean isCellStartBoundary()
        {
		return isCellStartBoundary;
        }

	final boolean isCellEndBoundary()
        {
		return isCellEndBoundary;
        }

	final int getRowBandSize()
        {
		return rowBandSize;
        }

	final int getCellBandSize()
        {
		return cellBandSize;
        }

	private int getRowBandIndex()
        {
		// Counts from the first body row when the first row style is on: firstBodyRowIndex 1 and
		// rowIndex 3 give band index 2.
		return isFirstRowApplied ? rowIndex - firstBodyRowIndex : rowIndex;
        }

	private int getCellBandIndex()
        {
		// With the first column styled, the second cell gets band index 0.
		return isFirstColumnApplied ? cellIndex - 1 : cellIndex;
        }

	final int getRowBandStyleId()
        {
		// Band number is the index divided by the size: size 2 and index 5 give band 2, which is
		// even, so 5.
		return MathUtil.isOdd(getRowBandIndex() / rowBandSize) ? 7 : 5;
        }

	final int getCellBandStyleId()
        {
		return MathUtil.isOdd(getCellBandIndex() / cellBandSize) ? 8 : 6;
        }

	final ConditionalStyle getConditionalStyle(int conditionalType)
        {
		// Null for types the style chain does not define.
		return conditionalStyles[conditionalType];
        }

        /// The table whose style is applied.
	private Table mainTable;
        /// Stores the index of the first body row in order to implement banding correctly.
	private int firstBodyRowIndex = 1;
        /// Used to determine first/last row in the table (considering the header rows).
	private boolean seenBodyRow = false;
	private boolean inNestedField;
        /// Handles character formatting properties.
	private RunApplierHolder runApplier = new RunApplierHolder();
        /// Handles cell formatting properties.
	private TableStyleHandler cellApplier = new TableStyleHandler();
        /// Handles table formatting properties.
	private ConditionalTableApplier tableApplier = new ConditionalTableApplier();
        /// Handles paragraph formatting properties.
	private ConditionalParagraphApplier paraApplier = new ConditionalParagraphApplier();
	/**
	 * Every node whose properties were swapped, in visit order.
	 */
	private ArrayList<Node> pendingNodes = new ArrayList<Node>();

        /// Row that defines formatting attributes for the whole banding table.
	private RowProperties wholeRowProps;
        /// Row that defines formatting attributes for rows banding.
	private RowProperties bandRowProps;
        /// Cell that defines formatting attributes for the whole banding table.
	private CellFormat3 cellProps;
        /// Paragraph formatting attributes of the table style.
	private ParagraphProperties2 paraProps;
        /// Run formatting attributes of the table style.
	private RunProperties2 runProps;
        ///<summary>
        /// The conditional styles defined in table style. Stored in an array for faster access. 
        /// Contains one member for each unique Conditional Type bit set in Table Style collection.
        ///</summary>
	private ConditionalStyle[] conditionalStyles;

	/**
	 * Banding is enabled only when this is above 0.
	 */
	private int rowBandSize;

	private int cellBandSize;
        /// Determines whether a table has a special styled first row.
	private boolean isFirstRowApplied;
        /// Determines whether a table has a special styled last row.
	private boolean isLastRowApplied;
        /// Determines whether a table has a special styled first column.
	private boolean isFirstColumnApplied;
        /// Determines whether a table has a special styled last column.
	private boolean isLastColumnApplied;
        /// Determines whether banding by rows is enabled.
	private boolean isRowBandingEnabled;
        /// Determines whether banding by cells (columns) is enabled.
	private boolean isCellBandingEnabled;
	private boolean isFirstRowFirstColumn;
	private boolean isFirstRowLastColumn;
	private boolean isLastRowFirstColumn;
	private boolean isLastRowLastColumn;
        /// The number of processed rows.
	private int rowIndex;
        /// Used to track when first row is processed.
	private boolean isFirstRow;
        /// Used to track when last row is processed.
	private boolean isLastRow;
        /// The number of processed cells.
	private int cellIndex;
        /// Used to track when first cell is processed.
	private boolean isFirstCell;
        /// Used to track when last cell is processed.
	private boolean isLastCell;
        /// True when row has index that is on row banding size interval boundary.
	private boolean isRowStartBoundary;
        /// True when row has index that is on row banding size interval boundary (end).
	private boolean isRowEndBoundary;
        /// True when cell has index that is on cell banding size interval boundary.
	private boolean isCellStartBoundary;
        /// True when cell has index that is on cell banding size interval boundary (end).
	private boolean isCellEndBoundary;

	/**
	 * Size of conditionalStyles; type indices must be in 0 to 13.
	 */
	private static int CONDITIONAL_STYLE_COUNT = 14;
}
