/*
 * Normalizes tables through start and end hooks for tables, rows and cells. Table start checks
 * cell widths or the column grid, resolves borders, shrinks the table when needed and sets its
 * vertical position. Row start clamps height to 31680, applies the 63-cell rule and drops negative
 * attributes; cell start sets auto width, handles invalid widths and rewrites four attributes. The
 * end hooks remove empty rows and tables, fix merge flags at row edges and copy cell revisions to
 * the row. The processedTables set is shared between table and cell handling, so a table's layout
 * is created at most once through markTableProcessed.
 */
package tika.words;

import java.util.Iterator;

final class TableNormalizer {
    /**
     * Flag bits: 2048 enforces the cell limit, 32 turns on width validation, 256 turns on
     * auto-fit; for example, flags 2080 (2048 plus 32) sets the first two and leaves auto-fit off.
     */
    TableNormalizer(int flags, IWarningCallback warningCallback) {

        this.cellLimitEnforced = (flags & 2048) != 0;
        this.validateCellWidths = (flags & 32) != 0;
        this.autoFitCells = (flags & 256) != 0;
        this.warningCallback = warningCallback;
    }

    /**
     * Tables without cells are left untouched. In validation mode every cell is checked, since the
     * |= does not stop at the first hit; the horizontally merged cells are then merged whether or
     * not a width was invalid. Always returns 0.
     */
    final int visitTableStart(Table table) throws Exception {
        if (table.hasCells()) {
            if (this.validateCellWidths) {
                boolean hasInvalidWidth = false;
                Iterator<Row> it = table.getRows().iterator();
                while (it.hasNext()) {
                    Iterator<Cell> it1 = it.next().getCells().iterator();
                    while (it1.hasNext()) {
                        hasInvalidWidth |= it1.next().getCellAttrs().hasInvalidWidth();
                    }
                }
                if (hasInvalidWidth) {
                    markTableProcessed(table);
                }
                table.mergeHorizontallyMergedCells();
            } else {
                GridLayout grid = new GridLayout(table);
                if (grid.getColumnWidths().length == 0) {
                    markTableProcessed(table);
                }
            }
            table.resolveBorders();
            adjustTableWidth(table);
            applyTableLayout(table);
        }
        return 0;
    }

    /**
     * Returns true only the first time a table is seen, so a caller can run one-off work such as
     * width adjustment just once per table.
     */
    private boolean markTableProcessed(Table table) {
        if (processedTables.contains(table)) {
            return false;
        }
        table.createLayout();
        processedTables.add(table);
        return true;
    }

    /**
     * Vertical alignment 5 in a document whose table-position compatibility option is off gives an
     * offset of -2; every other non-neutral case, including when the cast yields null, writes 0.
     */
    private static void applyTableLayout(Table table) throws Exception {
        if (table.getFirstRow() == null) {
            return;
        }
        RowProperties rowProps = table.getFirstRow().getRowProps();
        if (isNeutralPosition(rowProps)) {
            return;
        }
        int verticalOffset = 0;
        Document document = rowProps.getVerticalAlignment() == 5
                ? tika.words.internal.CollectionUtil.safeCast(table.getDocument(), Document.class) : null;
        if (document != null && !document.getCompatibilityOptions().isTablePositionCompatible()) {
            verticalOffset = -2;
        }
        table.setAttribute(4190, verticalOffset);
        table.clearRowAttribute(4200);
    }

    /**
     * Neutral unless the relative vertical position is 2 and the vertical alignment is neither -1
     * nor 0.
     */
    private static boolean isNeutralPosition(RowProperties rowProps) {
        if (rowProps.getRelativeVerticalPosition() != 2) {
            return true;
        }
        return rowProps.getVerticalAlignment() == -1 || rowProps.getVerticalAlignment() == 0;
    }

    /**
     * Throws only when the limit is enforced and the row has more than 63 cells; with the limit
     * off, a 64-cell row only gets the warning, and exactly 63 cells also warns.
     */
    final int visitRowStart(Row row) {
        if (!this.cellLimitEnforced || row.getCells().getCount() <= 63) {
            if (row.getRowProps().getHeight() > 31680) {
                row.getRowProps().setHeight(31680);
                IWarningCallback warningCallback2 = this.warningCallback;
                NodeUtils.reportWarning(this.warningCallback, 0, "Table row height exceed maximum allowed, corrected.", new Object[0]);
            }
            if (row.getCells().getCount() >= 63) {
                IWarningCallback warningCallback3 = this.warningCallback;
                NodeUtils.reportWarning(this.warningCallback, 0, "Cell count per row must not exceed 63, document can have problem while opened in MS Word.", new Object[0]);
            }
            PropertyUpdater.updateRowProperties(row);
            sanitizeRow(row);
            return 0;
        }
        throw new IllegalStateException("More than 63 cells per row is not supported for this file format.");
    }

    /**
     * Values of zero or above are kept; only negative values of 5104 and 5105 are removed.
     */
    static void sanitizeRow(Row row) {
        removeNegativeAttribute(row.getRowProps(), 5104);
        removeNegativeAttribute(row.getRowProps(), 5105);
    }

    private static void removeNegativeAttribute(RowProperties rowProps, int key) {
        Object value = rowProps.getDirectAttribute(key);
        if (value != null) {
            // The cast assumes these attributes hold Integer values.
            if (((Integer) value).intValue() < 0) {
                tika.words.internal.MessageFormatter.logWarning("Invalid value {0} of attribute {1} removed from a row.", value, Integer.valueOf(key));
                rowProps.remove(key);
            }
        }
    }

    /**
     * A table with no rows is removed after a warning.
     */
    final int visitTableEnd(Table table) {
        if (table.getFirstRow() == null) {
            emitWarning(65536, "Empty table was removed.");
            table.remove();
        }
        return 0;
    }

    /**
     * An empty row returns early, so the code below can rely on a first and last cell existing.
     */
    final int visitRowEnd(Row row) {
        if (row.getFirstCell() == null) {
            emitWarning(65536, "Empty table row was removed.");
            row.remove();
            return 0;
        }
        // A row may not start with merge value 2 or end with merge value 1; these are rewritten to
        // 1 and 0.
        if (row.getFirstCell().getCellAttrs().getHorizontalMerge() == 2) {
            row.getFirstCell().getCellAttrs().setHorizontalMerge(1);
        }
        if (row.getLastCell().getCellAttrs().getHorizontalMerge() == 1) {
            row.getLastCell().getCellAttrs().setHorizontalMerge(0);
        }
        normalizeRowRevisions(row);
        removeRedundantRowAttrs(row.getRowProps());
        return 0;
    }

    private static void removeRedundantRowAttrs(RowProperties rowProps) {
        // Alignment 1 drops attribute 4180; without text wrapping, the five wrapping-related
        // attributes are dropped.
        if (rowProps.getHorizontalAlignment() == 1) {
            rowProps.remove(4180);
        }
        if (!rowProps.hasTextWrapping()) {
            rowProps.remove(4160);
            rowProps.remove(4210);
            rowProps.remove(4220);
            rowProps.remove(4270);
            rowProps.remove(4280);
        }
    }

    /**
     * A row revision is added only when every cell's last paragraph break run carries the same
     * kind of revision and the row lacks one. Its author and formatting come from the first cell.
     */
    private static void normalizeRowRevisions(Row row) {
        boolean allInserted = true;
        boolean allDeleted = true;
        for (Cell cell : row.getCells()) {
            allInserted &= cell.getLastParagraph().getBreakRunAttrs().hasInsertRevision();
            allDeleted &= cell.getLastParagraph().getBreakRunAttrs().hasDeleteRevision();
        }
        if (allInserted && !row.getRowProps().hasInsertRevision()) {
            WordAttrCollection rowAttrs = row.getRowProps();
            TypedAttribute revisionAttr = new TypedAttribute(0, row.getFirstCell().getLastParagraph().getBreakRunAttrs().getInsertRevision().getAuthor(), row.getFirstCell().getLastParagraph().getBreakRunAttrs().getInsertRevision().getFormatting());
            RowProperties rowProps2 = (RowProperties) rowAttrs;
            rowAttrs.putAttribute(14, revisionAttr);
        }
        if (allDeleted && !row.getRowProps().hasDeleteRevision()) {
            WordAttrCollection rowAttrs3 = row.getRowProps();
            TypedAttribute revisionAttr2 = new TypedAttribute(1, row.getFirstCell().getLastParagraph().getBreakRunAttrs().getDeleteRevision().getAuthor(), row.getFirstCell().getLastParagraph().getBreakRunAttrs().getDeleteRevision().getFormatting());
            RowProperties rowProps4 = (RowProperties) rowAttrs3;
            rowAttrs3.putAttribute(12, revisionAttr2);
        }
    }

    final int visitCellStart(Cell cell) throws Exception {
        // Auto width is set only when the cell has no explicit 3020 attribute.
        if (this.autoFitCells && !cell.getCellAttrs().hasAttribute(3020)) {
            cell.getCellAttrs().setPreferredWidth(PreferredWidth.AUTO);
        }
        cell.ensureMinimum();
        if (cell.getCellAttrs().hasInvalidWidth()) {
            emitWarning(65536, "Invalid cell width, table layout updated.");
            // Width adjustment runs only on the first marking, so later invalid cells in the same
            // table do not resize it again.
            if (markTableProcessed(cell.getParentRow().getParentTable())) {
                adjustTableWidth(cell.getParentRow().getParentTable());
            }
        }
        sanitizeCellAttrs(cell);
        PropertyUpdater.updateCellProperties(cell);
        return 0;
    }

    private static void sanitizeCellAttrs(Cell cell) {
        CellFormat3 cellAttrs = cell.getCellAttrs();
        convertCellAttribute(cellAttrs, 3090);
        convertCellAttribute(cellAttrs, 3100);
        convertCellAttribute(cellAttrs, 3070);
        convertCellAttribute(cellAttrs, 3080);
    }

    /**
     * Only attributes already present are rewritten through normalizeValue; absent keys are not
     * added.
     */
    private static void convertCellAttribute(CellFormat3 cellAttrs, int key) {
        if (cellAttrs.hasAttribute(key)) {
            cellAttrs.set(key, tika.words.internal.MathUtil.normalizeValue((Integer) cellAttrs.get(key)));
        }
    }

    /**
     * Tables without rows or with text wrapping are never adjusted. A table directly under a
     * section needs it for a percent or auto preferred width. Otherwise an auto-fit table needs it
     * when grow-autofit is off, and any other table only for a percent width.
     */
    private static boolean needsWidthAdjustment(Table table) {
        if (table.getRows().getCount() == 0) {
            return false;
        }
        if (table.hasTextWrapping()) {
            return false;
        }
        if (table.isParentSection()) {
            if (table.getPreferredWidth().isPercent() || table.getPreferredWidth().isAuto()) {
                return true;
            }
            return false;
        } else if (table.getAllowAutoFit()) {
            if (!table.getDocument().getThemeHolder().compatibilityOptions.getGrowAutofit()) {
                return true;
            }
            return false;
        } else if (table.getPreferredWidth().isPercent()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * First clamps to 31680 when the limit is enforced or the page width is at most 31680; a table
     * with no section counts as page width 0. For example, a 32000-wide table with no section is
     * resized to 31680.
     */
    private void adjustTableWidth(Table table) {
        int totalWidth = table.getTotalCellWidth();
        Section section = (Section) table.getAncestor(2);
        if ((this.cellLimitEnforced || (section != null ? section.getSectionProps().getPageWidth() : 0) <= 31680) && totalWidth > 31680) {
            resizeTable(table, 31680);
            totalWidth = table.getTotalCellWidth();
        }
        if (needsWidthAdjustment(table)) {
            int i = totalWidth;
            // The target starts as the current total and is replaced by the auto-fit width for
            // auto-fit tables or preferred-width type 2. A points preferred width at or above that
            // target resets it to the smaller of the total and 31680.
            if (table.getAllowAutoFit() || table.getPreferredWidth().getType() == 2) {
                i = NodeUtils.getAutoFitWidth(table);
            }
            if (table.getPreferredWidth().isPoints() && table.getPreferredWidth().getRawPoints() >= i) {
                i = totalWidth < 31680 ? totalWidth : 31680;
            }
            // Shrinks only when the total exceeds the target by more than the one-millimetre
            // tolerance.
            if (totalWidth > i + widthTolerance) {
                resizeTable(table, i);
            }
        }
    }

    /**
     * Scale is target over the whole table's cell width, and only shrinking is applied; tables
     * with tracked changes keep their widths. The last cell absorbs the rounding error. For
     * example, three 1000-wide cells with target 2000 round to 667 each (sum 2001), so the last
     * becomes 2000 - 2001 + 667 = 666; the correction is skipped if it would go negative.
     */
    private void resizeTable(Table table, int i) {
        double scale = ((double) i) / ((double) table.getTotalCellWidth());
        if (scale < 1.0d) {
            if (table.hasTrackedChanges()) {
                return;
            }
            emitWarning(65536, "Table width exceed maximum allowed, table was resized.");
            for (Row row : table.getRows()) {
                int i2 = 0;
                for (Cell cell : row.getCells()) {
                    cell.getCellAttrs().setWidth((int) tika.words.internal.MathUtil2.round(((double) cell.getCellAttrs().getWidth()) * scale));
                    i2 += cell.getCellAttrs().getWidth();
                }
                int lastCellWidth = (i - i2) + row.getLastCell().getCellAttrs().getWidth();
                if (lastCellWidth >= 0) {
                    row.getLastCell().getCellAttrs().setWidth(lastCellWidth);
                }
            }
        }
    }

    /**
     * Nothing is reported when no callback is set.
     */
    private void emitWarning(int i, String str) {
        if (this.warningCallback != null) {
            this.warningCallback.warning(new WarningInfo(65536, 17, str));
        }
    }

    /**
     * Tables whose layout has already been created by markTableProcessed.
     */
    private tika.words.internal.UniqueSet<Table> processedTables = new tika.words.internal.UniqueSet<>();

    private boolean validateCellWidths;
    private boolean autoFitCells;
    private boolean cellLimitEnforced;
    // One millimetre, allowed as slack before a table is shrunk.
    private static int widthTolerance = tika.words.internal.CollectionUtil.toTwips(ConvertUtil.millimeterToPoint(1.0d));
    private IWarningCallback warningCallback;
}
