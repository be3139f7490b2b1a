/*
 * Stores a table style's own table, row and cell properties and its conditional region styles, and
 * resolves them through the chain of base styles. The build methods recurse to the base table
 * style first and then overlay their own values. fetchCellAttr instead walks the chain to the
 * first style that sets a key. Conditional styles live in a collection created lazily, and
 * appliesTo decides from the first row's options, the band sizes and the cell's position whether a
 * region style reaches a given cell. Cloning and copyTableAttributes replace every collection with
 * a deep copy.
 */
package com.drarorel.tika.asp.words;


/**
 * A style of type 3 that formats tables: besides the run and paragraph properties of every style
 * it holds table, row and cell properties and the conditional styles of table regions (first
 * row, banded rows and so on). The table and row properties share the PropertyCollection keys
 * (4000 and up), the cell properties are a CellProperties (3000 and up).
 */
public class TableStyle extends Style
{
    TableStyle()
    {
        super(3);
    }

    /**
     * The table's own table properties, not merged with those of its base styles.
     */
    final PropertyCollection getTableProperties()
    {
        // Returns the stored collection itself, so changes made to it change this style.
        return tableProps;
    }

    final void setTableProperties(PropertyCollection value)
    {
        // The value must not be null, because buildTableProps, hasAnyProperties and
        // copyTableAttributes use it without a check.
        tableProps = value;
    }

    /**
     * The table's own row properties, not merged with those of its base styles.
     */
    final PropertyCollection getRowProperties()
    {
        return rowProps;
    }

    final void setRowProperties(PropertyCollection value)
    {
        rowProps = value;
    }

    /**
     * The table's own cell properties, not merged with those of its base styles.
     */
    final CellProperties getCellProperties()
    {
        return cellProps;
    }

    final void setCellProperties(CellProperties value)
    {
        cellProps = value;
    }

    /**
     * The table properties in effect: those of the base table styles, root first, overlaid by
     * this style's own.
     */
    final PropertyCollection buildTableProps()
    {
        PropertyCollection result = new PropertyCollection();
        TableStyle baseStyle = getBaseTableStyle();
        // Recursion ends where getBaseTableStyle returns null. For example, for a chain A based on
        // B based on C, A's call copies C's values, then B's, then A's into the result, so the
        // nearest style wins.
        if (baseStyle != null)
            baseStyle.buildTableProps().copyAllWithDefaultsTo(result);

        // Each call builds a new collection, so a caller may change the result without touching
        // any style.
        tableProps.copyAllWithDefaultsTo(result);
        return result;
    }

    /**
     * The row properties in effect, built the same way as buildTableProps.
     */
    final PropertyCollection buildRowProps()
    {
        PropertyCollection result = new PropertyCollection();
        TableStyle baseStyle = getBaseTableStyle();
        if (baseStyle != null)
            baseStyle.buildRowProps().copyAllWithDefaultsTo(result);

        rowProps.copyAllWithDefaultsTo(result);
        return result;
    }

    /**
     * The cell properties in effect, built the same way as buildTableProps.
     */
    final CellProperties buildCellProps()
    {
        CellProperties result = new CellProperties();
        TableStyle baseStyle = getBaseTableStyle();
        if (baseStyle != null)
            baseStyle.buildCellProps().copyAllWithDefaultsTo(result);

        cellProps.copyAllWithDefaultsTo(result);
        return result;
    }

    /**
     * The value of a cell attribute: this style's own, else the nearest base table style's, else
     * the default of CellProperties.
     */
    final Object fetchCellAttr(int key)
    {
        for (TableStyle style = this; style != null; style = style.getBaseTableStyle())
        {
            // Only a single key is looked up, with no merged collection built; a null from getOwn
            // means that style leaves the key unset, and the walk moves on to the next base.
            Object value = style.cellProps.getOwn(key);
            if (value != null)
                return value;
        }

        // This style's own collection supplies the default, and it is reached only when no style
        // in the chain holds the key.
        return cellProps.getDefault(key);
    }

    /**
     * The conditional styles, created empty on first use.
     */
    final ConditionalStyleCollection getConditionalStyles()
    {
        if (conditionalStyles == null)
            conditionalStyles = new ConditionalStyleCollection(this);

        return conditionalStyles;
    }

    /**
     * True when at least one conditional style holds formatting.
     */
    final boolean hasConditionalStyles()
    {
        // Asking never creates the collection here, and a collection that exists but holds only
        // empty styles still gives false.
        if (conditionalStyles == null)
            return false;

        for (ConditionalStyle style : conditionalStyles.getAllStyles())
        {
            if (style.hasAnyAttrs())
                return true;
        }

        return false;
    }

    /**
     * The conditional style stored under the internal override type, or null when this style has
     * none; unlike getOrCreate, nothing is added.
     */
    final ConditionalStyle getConditionalStyle(int overrideType)
    {
        // containsType is checked first because getOrCreate would otherwise add an empty style for
        // the type.
        if (conditionalStyles == null || !conditionalStyles.containsType(overrideType))
            return null;

        return conditionalStyles.getOrCreate(overrideType);
    }

    /**
     * Clears the formatting of the first-row conditional style (override type 1), as a copy of the
     * style needs when it goes on part of a table that does not start at the table's first row.
     */
    final void resetFirstRowStyle()
    {
        // getConditionalStyle is used so that a style with no first-row entry does not gain an
        // empty one.
        ConditionalStyle firstRow = getConditionalStyle(1);
        if (firstRow != null)
            firstRow.clearFormatting();
    }

    /**
     * Whether the conditional style formats the cell, by the rules TableStyleVisitor applies: the
     * style options of the table's first row switch the first/last row and column styles and the
     * bands on (bits 0x20, 0x40, 0x80, 0x100, 0x200, 0x400), the band sizes come from the table
     * properties, bands skip cells that take first/last row or column styling, and a heading row
     * counts as a first row.
     */
    final boolean appliesTo(Cell cell, ConditionalStyle conditionalStyle)
    {
        Row row = cell.getParentRow();
        Table table = row == null ? null : row.getParentTable();
        // A cell outside a row, a row outside a table, or a table with no rows gets false for
        // every override type.
        if (table == null || table.getFirstRow() == null)
            return false;

        Row firstTableRow = table.getFirstRow();
        // The options are always read from the table's first row, whatever row the cell is in.
        int options = firstTableRow.getRowProperties().getStyleOptions();
        PropertyCollection tableProps = buildTableProps();
        int rowBandSize = tableProps.getRowBandSize();
        int cellBandSize = tableProps.getColumnBandSize();

        boolean firstRowStyle = (options & 0x20) != 0 || firstTableRow.isHeadingRow();
        boolean lastRowStyle = (options & 0x40) != 0;
        boolean firstColumnStyle = (options & 0x80) != 0;
        boolean lastColumnStyle = (options & 0x100) != 0;
        // A band size of 0 or less turns banding off, which also keeps the floorDiv calls below
        // from dividing by zero.
        boolean rowBanding = (options & 0x200) != 0 && rowBandSize > 0;
        boolean colBanding = (options & 0x400) != 0 && cellBandSize > 0;

        boolean firstRow = row.isFirstRow();
        boolean lastRow = row.isLastRow();
        boolean firstCell = cell.isFirstCell();
        boolean lastCell = cell.isLastCell();

        boolean firstRowCell = firstRowStyle && firstRow;
        boolean lastRowCell = lastRowStyle && lastRow;
        boolean firstColumnCell = firstColumnStyle && firstCell;
        boolean lastColumnCell = lastColumnStyle && lastCell;

        switch (conditionalStyle.getOverrideType())
        {
            case 1:
                return firstRowCell;
            case 2:
                return firstColumnCell;
            case 3:
                return lastRowCell;
            case 4:
                return lastColumnCell;
            case 5:
            case 7:
            {
                // Cells already styled as the first or last row are left out of the row bands.
                if (!rowBanding || firstRowCell || lastRowCell)
                    return false;
                // The header row is left out of the count. For example, with first-row styling on
                // and a band size of 1, rows at indexes 1, 2 and 3 get rowIndex 0, 1 and 2, and so
                // types 5, 7 and 5. With it off and a band size of 2, rows 0 and 1 get type 5 and
                // rows 2 and 3 get type 7.
                int rowIndex = table.getRows().indexOf(row) - (firstRowStyle ? 1 : 0);
                int type = (Math.floorDiv(rowIndex, rowBandSize) % 2 != 0) ? 7 : 5;
                return type == conditionalStyle.getOverrideType();
            }
            case 6:
            case 8:
            {
                if (!colBanding || firstColumnCell || lastColumnCell)
                    return false;
                // For example, with first-column styling on and a band size of 2, cells 1 and 2
                // get cellIndex 0 and 1, and so type 6, while cell 3 gets cellIndex 2 and type 8.
                int cellIndex = row.getCells().indexOf(cell) - (firstColumnStyle ? 1 : 0);
                int type = (Math.floorDiv(cellIndex, cellBandSize) % 2 != 0) ? 8 : 6;
                return type == conditionalStyle.getOverrideType();
            }
            case 9:
                // Each corner type needs both of its switches on and the cell in both positions;
                // one match alone is not enough.
                return firstRowStyle && firstColumnStyle && firstRow && firstCell;
            case 10:
                return firstRowStyle && lastColumnStyle && firstRow && lastCell;
            case 11:
                return lastRowStyle && firstColumnStyle && lastRow && firstCell;
            case 12:
                return lastRowStyle && lastColumnStyle && lastRow && lastCell;
            // Any other override type, 0 included, never applies.
            default:
                return false;
        }
    }

    /**
     * Adds the conditional style, replacing one of the same override type.
     */
    final void addConditionalStyle(ConditionalStyle style)
    {
        getConditionalStyles().addStyle(style);
    }

    final void clearConditionalStyles()
    {
        // A collection that was never created is not created here, since there is nothing to
        // clear.
        if (conditionalStyles != null)
            conditionalStyles.clear();
    }

    /**
     * The attributes of one conditional style to read properties into: type 0 its run, 1 its
     * paragraph and 2 its cell attributes, created when missing.
     */
    final WordAttrCollection getConditionalAttributes(int overrideType, int type)
    {
        // The conditional style is created if it is missing, so reading into a new override type
        // adds that type to this style.
        ConditionalStyle style = getConditionalStyles().getOrCreate(overrideType);
        switch (type)
        {
            case 0:
                return style.getRunAttrs();
            case 1:
                return style.getParaAttrs();
            case 2:
                // Type 2 gives the collection the conditional style keeps for its cell attributes.
                return style.getBorderAttrs();
            default:
                throw new IllegalArgumentException("Unexpected AttrCollectionType value.");
        }
    }

    /**
     * Copies the table, row and cell properties and the conditional styles of src into dst, as
     * deep copies.
     */
    static void copyTableAttributes(TableStyle src, TableStyle dst)
    {
        // Assignment replaces dst's own table, row and cell properties rather than merging into
        // them.
        dst.tableProps = (PropertyCollection) src.tableProps.deepClone();
        dst.rowProps = (PropertyCollection) src.rowProps.deepClone();
        dst.cellProps = (CellProperties) src.cellProps.deepClone();
        // dst is cleared first so that it ends with exactly src's conditional styles, each a
        // deepCopy, so edits to dst's copies stay out of src.
        dst.clearConditionalStyles();
        if (src.conditionalStyles != null)
        {
            for (ConditionalStyle style : src.conditionalStyles.getAllStyles())
                dst.addConditionalStyle(style.deepCopy());
        }
    }

    @Override
    Style cloneStyle()
    {
        // The shallow clone shares the collections with this style, so they are replaced by
        // copies.
        TableStyle clone = (TableStyle) super.cloneStyle();
        // Setting the field to null before the copy keeps clearConditionalStyles from emptying the
        // collection the clone still shares with this style.
        clone.conditionalStyles = null;
        copyTableAttributes(this, clone);
        return clone;
    }

    @Override
    boolean hasAnyProperties()
    {
        // Any non-empty collection of the three, or a conditional style that holds formatting,
        // counts; an empty conditional collection does not.
        return super.hasAnyProperties() || tableProps.getCount() > 0 || rowProps.getCount() > 0
                || cellProps.getCount() > 0 || hasConditionalStyles();
    }

    private TableStyle getBaseTableStyle()
    {
        return NodeUtils.castOrNull(getBasedOnStyle(), TableStyle.class);
    }

    /**
     * These three start empty with every style and are replaced only through the setters or
     * copyTableAttributes.
     */
    private PropertyCollection tableProps = new PropertyCollection();
    private PropertyCollection rowProps = new PropertyCollection();
    private CellProperties cellProps = new CellProperties();
    /**
     * Null until getConditionalStyles runs, directly or through addConditionalStyle or
     * getConditionalAttributes. Readers such as hasConditionalStyles and getConditionalStyle check
     * for null rather than creating it.
     */
    private ConditionalStyleCollection conditionalStyles;
}
