/*
 * Turns a table model into a word-processing table through the document builder. build adds the
 * caption rows above the table, then each model row cell by cell, then the caption rows below, and
 * last applies table borders, the indent and the cleanup of collapsed edges. The StyleApplier
 * works as a stack of style options: group and row options are pushed before cells are built and
 * reset afterwards, and its rules drive cell formatting. In border-collapse mode each cell side is
 * picked by comparing candidate borders from the cell, row, row group, column, column group and
 * table. The border helpers read currentRowModel and currentCellModel, so those fields must point
 * at the row and cell being resolved.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.MathUtil;

import java.util.ArrayList;

final class TableBuilder3 {
	/**
	 * rightToLeft is taken from layout.isBidi() on each build and swaps left and right sides when
	 * borders are written to cells.
	 */
	private boolean rightToLeft, legacyLayout;
	private DocumentBuilder builder;
	/**
	 * The row group whose options are currently pushed on layout; it changes only when a row's
	 * parent differs from the previous row's.
	 */
	private RowContext currentStyle;
	/**
	 * Row and cell being processed; the border helpers below read them, so they are set before any
	 * border resolution.
	 */
	private CellStack currentRowModel;
	private CellLayout2 currentCellModel;
	private StyleApplier layout;
	private StyleContextTracker tableStyler;
	private TableBuilder model;
	private Transformer paragraphFormatter;
	/**
	 * True until the first row that is not in a header group; only the leading header rows get
	 * heading format.
	 */
	private boolean headingPending;

	TableBuilder3(DocumentBuilder builder, StyleApplier layout,
			StyleContextTracker tableStyler, Transformer paragraphFormatter,
			boolean legacyLayout) {
		this.builder = builder;
		this.layout = layout;
		this.tableStyler = tableStyler;
		this.paragraphFormatter = paragraphFormatter;
		this.legacyLayout = legacyLayout;
	}

	/**
	 * Returns null without starting a table when the model has no rows or no columns.
	 */
	final Table build(TableBuilder model, ArrayList<String> bookmarksAtTheEnd,
			boolean fastDrop) throws Exception {
		this.model = model;
		if (this.model.getRowCount() == 0 || this.model.getColumnCount() == 0) {
			return null;
		}
		Table table = builder.startTable();
		tableStyler.handleTable(table, layout.getRules());
		rightToLeft = layout.isBidi();
		// Clears paragraph formatting so that formatting from content before the table does not
		// reach the caption cells.
		builder.getParagraphFormat().clearFormatting();
		// num1 counts captions placed above the table; that count is how many leading rows later
		// steps skip as caption rows.
		int num1 = 0;
		for (int i = 0; i < this.model.getCaptionCount(); i++) {
			CaptionInfo tableCaptionInfo = this.model.getCaption(i);
			if (tableCaptionInfo.isCaptionAbove()) {
				num1++;
				buildMergedRow(tableCaptionInfo);
			}
		}
		// Resets the group tracking so that the first model row always pushes its group's options.
		currentStyle = null;
		headingPending = true;
		for (int i = 0; i < this.model.getRowCount(); i++) {
			buildRow(i, bookmarksAtTheEnd);
		}
		// The options of the last row group are still pushed after the loop and are reset here.
		if (currentStyle != null) {
			layout.getOptions();
			currentStyle.getRow();
			layout.reset();
			currentStyle = null;
		}
		// num2 counts captions below the table; together with num1 it tells applyTableBorders
		// which rows are body rows.
		int num2 = 0;
		for (int i = 0; i < this.model.getCaptionCount(); i++) {
			CaptionInfo tableCaptionInfo = this.model.getCaption(i);
			if (!tableCaptionInfo.isCaptionAbove()) {
				num2++;
				buildMergedRow(tableCaptionInfo);
			}
		}
		table.setAllowAutoFit(true);
		// Runs after all rows, so the before and after borders recorded by applyBorders while
		// building the first row are ready.
		layout.applyTable(table, num1, num2, this.model.getBeforeBorder(),
				this.model.getAfterBorder());
		applyTableBorders(table, num1, num2);
		applyIndent(table);
		// Edge cleanup runs only in collapse mode, and only for sides that no caption row covers.
		if (this.model.isBorderCollapse()) {
			applyEdgeRowStyles(num1 == 0, num2 == 0);
		}
		builder.endTable();
		// Layout is created only when the table does not sit directly in a section, or when
		// fastDrop asks for it.
		if (!table.isParentSection() || fastDrop) {
			table.createLayout();
		}
		return table;
	}

	/**
	 * Pushes group options when the group changes, then the row's own options, builds the cells,
	 * and pops the row options at the end; the group options stay pushed for the next row of the
	 * same group.
	 */
	private void buildRow(int rowIndex, ArrayList<String> bookmarksAtTheEnd)
			throws Exception {
		currentRowModel = model.getRow(rowIndex);
		if (currentRowModel.getParent() != currentStyle) {
			if (currentStyle != null) {
				layout.reset();
			}
			currentStyle = currentRowModel.getParent();
			layout.setOptions(currentStyle.getRow(), true);
		}
		layout.setOptions(currentRowModel.getRow(), true);
		// Cells and the row are emitted only when the options stack is at depth zero; otherwise
		// nothing is built for this model row, though its options are still reset.
		if (layout.getDepth() == 0) {
			for (int j = 0; j < currentRowModel.getCount(); ++j) {
				// rowIndex and the cell index fill buildCell's second and third parameters; row 0,
				// cell 0 is the only call that satisfies the bookmark-moving check there.
				buildCell(currentRowModel.getCell(j), rowIndex, j,
						bookmarksAtTheEnd);
			}
			// Row attributes are cleared before the row formatting is read, so styles applied next
			// start from a clean row.
			builder.clearRowAttrs();
			Row row = builder.getCurrentParagraph().getParentRow();
			applyRowStyles(row);
			// Raises the row height to the model's last limit only when that limit is nonzero and
			// taller than the current height, then sets rule 0; e.g. limit 30 over height 20 gives
			// height 30.
			if (!MathUtil.isZero(currentRowModel.getLastLimit())
					&& currentRowModel.getLastLimit() > row.getRowFormat()
							.getHeight()) {
				row.getRowFormat().setHeight(currentRowModel.getLastLimit());
				row.getRowFormat().setHeightRule(0);
			}
			// An explicit -aw-height-rule of exactly overrides the rule set just above with rule
			// 1.
			if ("exactly".equals(layout.getRules().getString("-aw-height-rule"))) {
				row.getRowFormat().setHeightRule(1);
			}
			// Once any row outside a header group is reached, headingPending stays false, so
			// header rows later in the table get no heading format.
			if (headingPending) {
				if (currentRowModel.getParent().isHeaderRow()) {
					row.getRowFormat().setHeadingFormat(true);
				} else {
					headingPending = false;
				}
			}
			builder.endRow();
		}
		layout.reset();
		currentRowModel = null;
	}

	/**
	 * Inserts a new cell for indexes below 63, formats it and copies borders from a linked
	 * neighbour, runs the paragraph transform, and for the very first body cell moves trailing
	 * bookmarks from the paragraph after the table into the cell.
	 */
	private void buildCell(CellLayout2 cellLayout,
			int sharedHorizontalMergeChain, int leadingVMerge,
			ArrayList<String> bookmarksAtTheEnd) throws Exception {
		currentCellModel = cellLayout;
		// Cell options are pushed here and reset after the paragraph transform below, so they are
		// only active while this cell is formatted.
		if (cellLayout.getStyle() != null) {
			layout.setOptions(cellLayout.getStyle(), true);
		}
		Cell currentCell;
		boolean keepMargins;
		// Caption rows pass -1, so they always insert a cell.
		if (leadingVMerge < 63) {
			Cell cell = builder.insertCell();
			cellLayout.setCell(cell);
			if (!cell.getParentRow().getParentTable().getAllowAutoFit()) {
				cell.getParentRow().getParentTable().setAllowAutoFit(true);
			}
			// The builder's cell format is cleared before the merge flags are set, so settings
			// from the previous cell do not carry into this one.
			builder.getCellFormat().clearAttrs();
			cell.getCellAttrs().setImported(true);
			// Cells of an anonymous model get zero left and right padding.
			if (model.isAnonymous()) {
				builder.getCellFormat().setLeftPadding(0.0);
				builder.getCellFormat().setRightPadding(0.0);
			}
			builder.getCellFormat().setHorizontalMerge(
					cellLayout.getHorizontalMerge());
			builder.getCellFormat().setVerticalMerge(
					cellLayout.getVerticalMerge());
			builder.getCellFormat().setVerticalAlignment(1);
			if (cellLayout.getStyle() != null) {
				// keepMargins is true when the cell style is not explicit and is passed on as the
				// ignore flag for border styles.
				keepMargins = !cellLayout.getStyle().isExplicit();
				applyCellFormat(cell, sharedHorizontalMergeChain,
						cellLayout.getColSpan(), cellLayout.getRowSpan(),
						keepMargins);
			}
			// Borders come from the previous linked cell, or from the next one when there is none;
			// caption continuation cells link back to the first caption cell, so a merged caption
			// shows one border set.
			CellLayout2 prev = cellLayout.getPrevious();
			if (prev == null) {
				prev = cellLayout.getNext();
			}
			if (prev != null) {
				copyBorders(prev.getCell(), cell);
			}
			currentCell = cell;
		} else {
			// Columns past the 63rd reuse the last inserted cell of the row.
			currentCell = currentRowModel.getCell(62).getCell();
		}
		if (cellLayout.getStyle() != null) {
			paragraphFormatter.transform(cellLayout.getStyle());
			layout.reset();
		} else if (leadingVMerge < 63) {
			builder.getParagraphFormat().clearFormatting();
		}
		// Only the first cell of the first body row takes bookmarks; caption rows pass -1 here and
		// so never reach the bookmarksAtTheEnd list, which is null for them.
		if (sharedHorizontalMergeChain == 0
				&& leadingVMerge == 0
				&& (currentCell.getParentRow().getParentTable().getNextSibling() instanceof Paragraph)) {
			// Node types 9 and 10 are handled as bookmark start and end; the loop goes on while
			// the paragraph after the table ends with one of them.
			for (Paragraph nextSibling = (Paragraph) currentCell
					.getParentRow().getParentTable().getNextSibling(); nextSibling
					.getLastChild() != null
					&& (nextSibling.getLastChild().getNodeType() == 9 || nextSibling
							.getLastChild().getNodeType() == 10);) {
				String bookmarkName;
				switch (nextSibling.getLastChild().getNodeType()) {
				case 9:
					BookmarkStart start = (BookmarkStart) nextSibling
							.getLastChild();
					bookmarkName = start.getName();
					break;
				case 10:
					BookmarkEnd end = (BookmarkEnd) nextSibling.getLastChild();
					bookmarkName = end.getName();
					break;
				default:
					bookmarkName = "";
					break;
				}
				// Stops at the first trailing bookmark not named in bookmarksAtTheEnd, so only a
				// contiguous run at the paragraph's end is moved.
				if (!bookmarksAtTheEnd.contains(bookmarkName)) {
					break;
				}
				// The node is detached first and then inserted into the cell's first paragraph,
				// and the next last child is checked on the next pass.
				Node node = nextSibling.getLastChild();
				node.remove();
				currentCell.getFirstParagraph().insertChild(node, null, true);
			}
		}
	}

	/**
	 * Builds a caption as one row spanning all columns: for 3 columns, the first cell has merge 1
	 * and two more cells have merge 2 and link back to it.
	 */
	private void buildMergedRow(CaptionInfo tableCaptionInfo) throws Exception {
		CellLayout2 cell = new CellLayout2(tableCaptionInfo.getElement(), null);
		// With a single column no merge is set, so the caption is a plain cell.
		if (model.getColumnCount() > 1) {
			cell.setHorizontalMerge(1);
		}
		buildCell(cell, -1, -1, null);
		for (int i = 1; i < model.getColumnCount(); i++) {
			CellLayout2 content = new CellLayout2(null);
			content.setHorizontalMerge(2);
			content.setPrevious(cell);
			buildCell(content, -1, -1, null);
		}
		builder.clearRowAttrs();
		builder.endRow();
	}

	/**
	 * For each border key, drops the target's value and copies a detached clone of the source
	 * border only when it is present and not inherited, so inherited source borders leave the
	 * target side empty.
	 */
	private static void copyBorders(Cell source, Cell target) {
		for (Integer num : CellFormat3.BORDER_KEYS.keys()) {
			int attr = num.intValue();
			target.getCellAttrs().remove(attr);
			Border border = CollectionUtil.cast(source.getCellAttrs()
					.get(attr), Border.class);
			if (border != null && !border.isInherited()) {
				target.getCellAttrs().set(attr, border.cloneDetached());
			}
		}
	}

	/**
	 * Applies every resolved rule from the current options to the row; each Declaration is cast,
	 * so all of them must be ResolvedDeclaration instances.
	 */
	private void applyRowStyles(Row row) throws Exception {
		for (Declaration decl : layout.getRules()) {
			ResolvedDeclaration rule = (ResolvedDeclaration) decl;
			rule.applyRow(row);
		}
	}

	/**
	 * Picks borders first (collapse resolution or the cell's own collection), then applies the
	 * rules to the cell format, then border styles, background and orientation, in that order.
	 */
	private void applyCellFormat(Cell cell, int row, int startColumn,
			int endColumn, boolean ignoreBorders) throws Exception {
		BorderSides cellBorders;
		if (model.isBorderCollapse()) {
			// The merge values from buildCell fill the startColumn and endColumn parameters.
			cellBorders = resolveBorders(cell, cell.getColumnIndex(), row,
					startColumn, endColumn);
		} else {
			cellBorders = borderFromCollection(cell.getCellFormat()
					.getBorders());
		}
		for (Declaration decl : layout.getRules()) {
			ResolvedDeclaration rule = (ResolvedDeclaration) decl;
			rule.applyCellFormat(cell.getCellFormat());
		}
		applyBorders(cell, ignoreBorders, cellBorders);
		applyBackground(cell);
		normalizeOrientation(cell);
	}

	/**
	 * Changes orientation 5 to 3 only when the transform's first value is of kind 9, named rotate,
	 * with exactly one argument of kind 10 equal to 180; any other transform leaves orientation 5.
	 */
	private void normalizeOrientation(Cell cell) {
		if (cell.getCellFormat().getOrientation() == 5) {
			Declaration transform = layout.getRules()
					.getDeclaration("transform");
			if (transform == null
					|| transform.getValue().getFirst().getKind() != 9) {
				return;
			}
			RotateNode rotate = (RotateNode) transform.getValue().getFirst();
			if (!"rotate".equals(rotate.getName())
					|| rotate.getArguments().getCount() != 1
					|| rotate.getArguments().get(0).getKind() != 10
					|| !MathUtil.areEqual(180.0, rotate.getArguments().get(0).getNumber())) {
				return;
			}
			cell.getCellFormat().setOrientation(3);
		}
	}

	/**
	 * A background set in the cell's own rules wins; otherwise the first one found is applied, in
	 * this order: row section, row group section, column, column group.
	 */
	private void applyBackground(Cell cell) throws Exception {
		if (layout.getRules().getDeclaration("background-color") != null) {
			return;
		}
		if (currentRowModel != null) {
			ResolvedDeclaration background = (ResolvedDeclaration) currentRowModel
					.getSection().getDeclaration("background-color");
			if (background != null) {
				background.applyCellFormat(cell.getCellFormat());
				return;
			}
			if (currentRowModel.getParent() != null) {
				background = (ResolvedDeclaration) currentRowModel.getParent()
						.getSection().getDeclaration("background-color");
				if (background != null) {
					background.applyCellFormat(cell.getCellFormat());
					return;
				}
			}
		}
		// Columns past the column group count have no column style, so no column background is
		// used.
		if (model.getColumnGroupCount() > cell.getColumnIndex()) {
			StyleNode columnLayout = model.getColumn(cell.getColumnIndex());
			CssDeclarations style = columnLayout.getStyle();
			ResolvedDeclaration background = (ResolvedDeclaration) style
					.getDeclaration("background-color");
			if (background != null) {
				background.applyCellFormat(cell.getCellFormat());
				return;
			}
			if (columnLayout.getParent() != null) {
				background = (ResolvedDeclaration) columnLayout.getParent()
						.getStyle().getDeclaration("background-color");
				if (background != null) {
					background.applyCellFormat(cell.getCellFormat());
				}
			}
		}
	}

	private void applyBorders(Cell cell, boolean ignoreRootElement,
			BorderSides cellBorders) throws Exception {
		// Cells outside the defined columns use an empty column style.
		CssDeclarations style = CssDeclarations.EMPTY;
		if (model.getColumnGroupCount() > cell.getColumnIndex()) {
			StyleNode columnLayout = model.getColumn(cell.getColumnIndex());
			style = columnLayout.getStyle();
		}
		NodeUtils.applyCellStyles(cell.getCellFormat(), layout.getRules(), style,
				cellBorders, !legacyLayout, model.isBorderCollapse(),
				ignoreRootElement);
		// The first row's outer sides are stored on the model as the before and after borders that
		// build passes to layout.applyTable.
		if (cell.isFirstCell() && cell.getParentRow().isFirstRow()) {
			model.setBeforeBorder(cellBorders.getLeft());
		}
		if (cell.isLastCell() && cell.getParentRow().isFirstRow()) {
			model.setAfterBorder(cellBorders.getRight());
		}
	}

	/**
	 * Used when borders are not collapsed: the cell model's format, or borders parsed from the
	 * current rules, are copied onto the cell's collection side by side, and only visible sides
	 * are written.
	 */
	private BorderSides borderFromCollection(BorderCollection borders)
			throws Exception {
		BorderSides cellBorders;
		if (currentCellModel.getFormat() != null) {
			cellBorders = currentCellModel.getFormat();
		} else {
			cellBorders = BorderSides.fromStyles(layout.getRules());
		}
		if (cellBorders.getTop().isVisible()) {
			cellBorders.getTop().applyTo(borders.getTop());
		}
		if (cellBorders.getBottom().isVisible()) {
			cellBorders.getBottom().applyTo(borders.getBottom());
		}
		if (cellBorders.getLeft().isVisible()) {
			// In right-to-left tables the logical left border goes on the physical right side, and
			// the reverse for right.
			cellBorders.getLeft().applyTo(
					rightToLeft ? borders.getRight() : borders.getLeft());
		}
		if (cellBorders.getRight().isVisible()) {
			cellBorders
					.getRight()
					.applyTo(
							rightToLeft ? borders.getLeft() : borders.getRight());
		}
		// The returned sides stay logical; only the written collection is mirrored.
		return cellBorders;
	}

	private BorderSides resolveBorders(Cell cell, int column, int row,
			int startColumn, int endColumn) throws Exception {
		BorderSides cellBorders;
		if (currentCellModel.getFormat() != null) {
			cellBorders = currentCellModel.getFormat();
		} else {
			cellBorders = BorderSides.fromStyles(layout.getRules());
		}
		// Caption cells arrive with -1 and take the cell's borders from its format instead of
		// resolving them.
		if (row < 0) {
			cellBorders.applyCollection(cell.getCellFormat().getBorders());
		} else {
			// Border types: 0 bottom, 1 left, 2 right, 3 top.
			int[] types = { 3, 2, 0, 1 };
			BorderProps left = null, right = null, bottom = null, top = null;
			// Order of resolution is top, right, bottom, left; each visible winner is written to
			// the cell, mirrored for right-to-left.
			for (int type : types) {
				BorderProps border = resolveWinningBorder(type, column, row,
						startColumn, endColumn);
				if (border.isVisible()) {
					int borderType = type;
					if (rightToLeft) {
						if (type == 1) {
							borderType = 2;
						} else if (type == 2) {
							borderType = 1;
						}
					}
					border.applyTo(cell.getCellFormat().getBorders()
							.getByBorderType(borderType));
					switch (type) {
					case 0:
						bottom = border;
						break;
					case 1:
						left = border;
						break;
					case 2:
						right = border;
						break;
					case 3:
						top = border;
						break;
					}
				}
			}
			// Sides with no visible winner stay null in the result.
			cellBorders = new BorderSides(top, right, bottom, left);
		}
		return cellBorders;
	}

	/**
	 * The cell's own border for one side, or an empty border when no cell model or format is
	 * present.
	 */
	private BorderProps tableBorder(int type) {
		BorderProps border;
		if (currentCellModel == null || currentCellModel.getFormat() == null) {
			border = BorderProps.createEmpty();
		} else {
			border = currentCellModel.getFormat().getSide(type);
		}
		return border;
	}

	/**
	 * The row's border for a side; left counts only when the column argument is 0, and right only
	 * when column plus startColumn equals the row's cell count.
	 */
	private BorderProps rowBorder(int type, int column, int startColumn) {
		BorderProps border;
		if (currentRowModel == null
				|| (type == 1 && column != 0)
				|| (type == 2 && column + startColumn != currentRowModel
						.getCount())) {
			border = BorderProps.createEmpty();
		} else {
			border = currentRowModel.getStyle().getSide(type);
		}
		return border;
	}

	/**
	 * The row group's border: bottom applies when the row is the last one or the next row is in
	 * another group, top when it is the first row or the previous row is in another group.
	 */
	private BorderProps listBorder(int type, int column, int row,
			int startColumn) {
		BorderProps border;
		if (model == null || currentRowModel == null
				|| currentRowModel.getParent() == null) {
			border = BorderProps.createEmpty();
		} else {
			boolean apply;
			switch (type) {
			case 0:
				apply = row == model.getRowCount() - 1
						|| model.getRow(row + 1).getParent() != currentRowModel
								.getParent();
				break;
			case 1:
				apply = column == 0;
				break;
			case 2:
				apply = column + startColumn == currentRowModel.getCount();
				break;
			case 3:
				apply = row == 0
						|| model.getRow(row - 1).getParent() != currentRowModel
								.getParent();
				break;
			default:
				throw new IllegalStateException("Unknown border type");
			}
			if (apply) {
				border = currentRowModel.getParent().getStyle()
						.getSide(type);
			} else {
				border = BorderProps.createEmpty();
			}
		}
		return border;
	}

	/**
	 * A column's own border; top counts only in row 0 and bottom only in the last row, and columns
	 * past the column group count give an empty border.
	 */
	private BorderProps columnBorder(int type, int column, int row) {
		BorderProps border;
		if (model == null || column >= model.getColumnGroupCount()
				|| (type == 3 && row != 0)
				|| (type == 0 && row != model.getRowCount() - 1)) {
			border = BorderProps.createEmpty();
		} else {
			border = model.getColumn(column).getFormat().getSide(type);
		}
		return border;
	}

	/**
	 * The column group's border: top and bottom only at the first and last row, left and right
	 * only where the neighbouring column is in a different group.
	 */
	private BorderProps outerBorder(int type, int column, int row) {
		BorderProps border;
		if (model == null || model.getColumnGroupCount() <= column) {
			border = BorderProps.createEmpty();
		} else {
			switch (type) {
			case 0:
				if (row == model.getRowCount() - 1) {
					StyleContext4 parent = model.getColumn(column).getParent();
					border = parent.getFormat().getBottom();
				} else {
					border = BorderProps.createEmpty();
				}
				break;
			case 1:
				border = leftEdgeBorder(column);
				break;
			case 2:
				border = rightEdgeBorder(column);
				break;
			case 3:
				if (row == 0) {
					StyleContext4 parent = model.getColumn(column).getParent();
					border = parent.getFormat().getTop();
				} else {
					border = BorderProps.createEmpty();
				}
				break;
			default:
				throw new IllegalStateException("Unknown border type");
			}
		}
		return border;
	}

	/**
	 * The right side counts when no next column exists in both the row and the column groups, or
	 * the next column has a different parent.
	 */
	private BorderProps rightEdgeBorder(int column) {
		StyleContext4 parent = model.getColumn(column).getParent();
		StyleContext4 neighbor;
		if (column + 1 < currentRowModel.getCount()
				&& column + 1 < model.getColumnGroupCount()) {
			neighbor = model.getColumn(column + 1).getParent();
		} else {
			neighbor = null;
		}
		BorderProps border;
		if (neighbor != parent) {
			border = parent.getFormat().getRight();
		} else {
			border = BorderProps.createEmpty();
		}
		return border;
	}

	/**
	 * Column 0 has no neighbour, so its group's left border always applies.
	 */
	private BorderProps leftEdgeBorder(int column) {
		StyleContext4 parent = model.getColumn(column).getParent();
		StyleContext4 neighbor;
		if (column > 0) {
			neighbor = model.getColumn(column - 1).getParent();
		} else {
			neighbor = null;
		}
		BorderProps border;
		if (neighbor != parent) {
			border = parent.getFormat().getLeft();
		} else {
			border = BorderProps.createEmpty();
		}
		return border;
	}

	/**
	 * The table's own border at the table's edges; bottom applies when row plus endColumn equals
	 * the row count, so for a cell in row 3 with 2 in endColumn of a 5-row table it applies.
	 */
	private BorderProps tableEdgeBorder(int type, int column, int row,
			int startColumn, int endColumn) {
		BorderProps border;
		if (model == null) {
			border = BorderProps.createEmpty();
		} else {
			boolean apply;
			switch (type) {
			case 0:
				apply = row + endColumn == model.getRowCount();
				break;
			case 1:
				apply = column == 0;
				break;
			case 2:
				apply = column + startColumn == currentRowModel.getCount();
				break;
			case 3:
				apply = row == 0;
				break;
			default:
				throw new IllegalStateException("Unknown border type");
			}
			if (apply) {
				border = model.getStyle().getSide(type);
			} else {
				border = BorderProps.createEmpty();
			}
		}
		return border;
	}

	/**
	 * Writes visible sides of the table style onto the row borders of body rows only; with 1
	 * caption above, 1 below and 7 rows in total, rows 1 to 5 are used.
	 */
	private void applyTableBorders(Table table, int captionAbove,
			int captionBelow) throws Exception {
		int startRow = captionAbove;
		int endRow = table.getRows().getCount() - captionBelow - 1;
		for (int row = startRow; row <= endRow; row++) {
			BorderCollection borders = table.getRows().get(row).getRowFormat()
					.getBorders();
			BorderSides actualBorders = model.getStyle();
			if (actualBorders.getTop().isVisible()) {
				actualBorders.getTop().applyTo(borders.getTop());
			}
			if (actualBorders.getRight().isVisible()) {
				actualBorders.getRight().applyTo(borders.getRight());
			}
			if (actualBorders.getBottom().isVisible()) {
				actualBorders.getBottom().applyTo(borders.getBottom());
			}
			if (actualBorders.getLeft().isVisible()) {
				actualBorders.getLeft().applyTo(borders.getLeft());
			}
		}
	}

	/**
	 * Top and bottom edges are cleared only when no caption sits on that side; left and right are
	 * checked on every row's first and last cell.
	 */
	private void applyEdgeRowStyles(boolean firstRow, boolean lastRow) {
		if (firstRow) {
			clearColumnBorder(3, 3110, 0);
		}
		if (lastRow) {
			clearColumnBorder(0, 3130, model.getRowCount() - 1);
		}
		for (int i = 0; i < model.getRowCount(); i++) {
			clearMergedBorder(1, 3120, i, 0);
			clearMergedBorder(2, 3140, i, model.getRow(i).getCount() - 1);
		}
	}

	/**
	 * column selects the model row and row selects the cell in it. The attribute is cleared only
	 * when the winning border is the very object the table style returns for that side (identity
	 * comparison), leaving that edge to the row borders set by applyTableBorders.
	 */
	private void clearMergedBorder(int side, int attrKey, int column, int row) {
		currentRowModel = model.getRow(column);
		currentCellModel = currentRowModel.getCell(row);
		BorderProps outerBorder = resolveWinningBorder(side, row, column,
				currentCellModel.getColSpan(), currentCellModel.getRowSpan());
		if (outerBorder == model.getStyle().getSide(side)) {
			Cell cell = currentCellModel.getCell();
			cell.getCellAttrs().remove(attrKey);
			// Walk back to the start of the horizontal merge, then clear it forward.
			int i;
			// For cells with merge flags 1, 2, 2 starting from the last one, the walk back stops
			// at index 0 and the forward pass clears all three cells, stopping early at a merge
			// value of 0.
			for (i = row; i >= 0; i--) {
				Cell merged = currentRowModel.getCell(i).getCell();
				if (merged.getCellAttrs().getHorizontalMerge() != 2) {
					break;
				}
			}
			for (; i < currentRowModel.getCount(); i++) {
				Cell merged = currentRowModel.getCell(i).getCell();
				if (merged.getCellAttrs().getHorizontalMerge() == 0) {
					break;
				}
				merged.getCellAttrs().remove(attrKey);
			}
		}
		// Clears the shared fields so that later border helpers do not see this row and cell.
		currentRowModel = null;
		currentCellModel = null;
	}

	/**
	 * Checks each cell of one edge row and, where the table's own border wins, clears that
	 * attribute on the whole vertical merge run through the rows.
	 */
	private void clearColumnBorder(int side, int attrKey, int column) {
		currentRowModel = model.getRow(column);
		for (int row = 0; row < currentRowModel.getCount(); row++) {
			currentCellModel = currentRowModel.getCell(row);
			BorderProps outerBorder = resolveWinningBorder(side, row, column,
					currentCellModel.getColSpan(),
					currentCellModel.getRowSpan());
			if (outerBorder != model.getStyle().getSide(side)) {
				continue;
			}
			Cell cell = currentCellModel.getCell();
			cell.getCellAttrs().remove(attrKey);
			// Walk back to the start of the vertical merge, then clear it forward.
			int i;
			// Walks up past cells whose vertical merge is 2 to the start of the run, then clears
			// downward until a cell with no vertical merge.
			for (i = column; i >= 0; i--) {
				Cell merged = model.getRow(i).getCell(row).getCell();
				if (merged.getCellAttrs().getVerticalMerge() != 2) {
					break;
				}
			}
			for (; i < model.getRowCount(); i++) {
				Cell merged = model.getRow(i).getCell(row).getCell();
				if (merged.getCellAttrs().getVerticalMerge() == 0) {
					break;
				}
				merged.getCellAttrs().remove(attrKey);
			}
		}
	}

	/**
	 * Builds six candidates and keeps the first that no later one beats; since only a strictly
	 * greater compareTo replaces the winner, ties keep the earlier candidate in the order cell,
	 * row, row group, column, column group, table.
	 */
	private BorderProps resolveWinningBorder(int type, int row, int column,
			int startColumn, int endColumn) {
		BorderProps tableBorder = tableBorder(type);
		BorderProps rowBorder = rowBorder(type, row, startColumn);
		BorderProps listBorderStyle = listBorder(type, row, column, startColumn);
		BorderProps columnBorder = columnBorder(type, row, column);
		BorderProps outerBorder = outerBorder(type, row, column);
		BorderProps edgeBorder = tableEdgeBorder(type, row, column,
				startColumn, endColumn);
		BorderProps winningBorder = tableBorder;
		BorderProps[] borders = { tableBorder, rowBorder, listBorderStyle,
				columnBorder, outerBorder, edgeBorder };
		for (int i = 1; i < 6; i++) {
			if (winningBorder.compareTo(borders[i]) < 0) {
				winningBorder = borders[i];
			}
		}
		return winningBorder;
	}

	/**
	 * Wrapped tables get the default margins as row properties, with left and right clamped at
	 * zero; other tables get a left indent from the right margin when bidi and the left margin
	 * otherwise.
	 */
	private void applyIndent(Table table) throws Exception {
		if (table.hasTextWrapping()) {
			RowProperties rowAttrs;
			if (table.getFirstRow() != null) {
				rowAttrs = table.getFirstRow().getRowProps();
			} else {
				return;
			}
			rowAttrs.set(
					4210,
					Math.max(CollectionUtil
							.toInt(layout.getDefaults().getMarginLeft().getValue()), 0));
			rowAttrs.set(
					4270,
					Math.max(CollectionUtil
							.toInt(layout.getDefaults().getMarginRight().getValue()), 0));
			rowAttrs.set(
					4220,
					CollectionUtil.toInt(layout.getDefaults().getMarginTop().getValue()));
			// Top and bottom margins are stored without clamping, so negative values stay.
			rowAttrs.set(
					4280,
					CollectionUtil.toInt(layout.getDefaults().getMarginBottom().getValue()));
		} else {
			double indent = table.getBidi() ? layout.getDefaults().getMarginRight()
					.getValue() : layout.getDefaults().getMarginLeft().getValue();
			// Below compatibility version 15, for a non-legacy table not placed directly in a
			// section, the indent also includes the first cell's left padding in points and half
			// its left border width.
			if (builder.getDocument().getCompatibilityOptions().getMswVersion() < 15
					&& !table.isParentSection() && table.getFirstRow() != null
					&& !legacyLayout) {
				CellFormat3 cellAttrs = table.getFirstRow().getFirstCell()
						.getCellAttrs();
				// Padding is in twips; 108 twips adds 5.4, and a 1-point border with nonzero line
				// style adds 0.5 more.
				indent += cellAttrs.getLeftPaddingTwips() / 20.0;
				if (cellAttrs.getLeftBorder() != null
						&& cellAttrs.getLeftBorder().getLineStyle() != 0) {
					indent += cellAttrs.getLeftBorder().getLineWidth() / 2.0;
				}
			}
			// The indent is written only when it differs from the current value.
			if (!MathUtil.areEqual(table.getLeftIndent(), indent)) {
				table.setLeftIndent(indent);
			}
		}
	}
}
