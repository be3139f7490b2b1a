/*
 * Turns RTF table cell keywords into cell properties for the table being read. applyBorderValue
 * dispatches on a keyword's position in cellKeywords to set merge, padding, border, shading and
 * width values. applyBorderStyle handles vertical alignment and text direction through
 * CellKeywordTables lookups. Keywords collect into one CellProperties until \cellx, which derives
 * the cell width from the running offset in the style state, appends the properties to the table's
 * TableRows and clears the per-cell state; \tcelld rewinds that offset to the table's left offset.
 */
package tika.words;

import tika.words.internal.KeywordTable;

/**
 * Table cell handler with property state.
 */
final class CellPropertyHandler extends AbstractBorderHandler {

    /**
     * resetState sets widthType to 1 and clears the other fields, so the first cell starts from
     * the same defaults as every cell after a \cellx.
     */
    CellPropertyHandler(RtfReaderContext context) {
        super(context);
        resetState();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final boolean applyBorderValue(RtfToken token) throws Exception {
        // With fallback disabled no keyword is consumed, and the caller sees false just as for an
        // unknown keyword.
        if (isFallbackDisabled()) {
            return false;
        }

        // The case numbers are positions in cellKeywords, so inserting or reordering a keyword
        // there shifts every later case; paired cell and table keywords such as \clbrdrl and
        // \tsbrdrl share one case and one property.
        switch (cellKeywords.indexOf(token.getName())) {
            case 0: // \tcelld
                // Rewinding the offset makes the next \cellx measure from the table's left offset
                // again; resetState then drops any unfinished cell's properties and width
                // settings.
                getTarget().getStyleState().setCurrentOffset(getTableProps().getLeftOffset());
                resetState();
                break;

            case 1: // \clmgf
                getCellProps().setProperty(3040, Integer.valueOf(1));
                break;

            case 2: // \clmrg
                getCellProps().setProperty(3040, Integer.valueOf(2));
                break;

            case 3: // \clvmgf
                getCellProps().setProperty(3030, Integer.valueOf(1));
                break;

            case 4: // \clvmrg
                getCellProps().setProperty(3030, Integer.valueOf(2));
                break;

            case 5: // \clFitText
                getCellProps().setProperty(3190, Boolean.TRUE);
                break;

            case 6: // \clNoWrap
                getCellProps().setProperty(3180, Boolean.FALSE);
                break;

            case 7: // \clhidemark
                getCellProps().setProperty(3220, Boolean.TRUE);
                break;

            case 8: // \clbrdrl
            case 9: // \tsbrdrl
                getTarget().fillBorder(getCellProps(), 3120);
                break;

            case 10: // \clbrdrr
            case 11: // \tsbrdrr
                getTarget().fillBorder(getCellProps(), 3140);
                break;

            case 12: // \clbrdrt
            case 13: // \tsbrdrt
                getTarget().fillBorder(getCellProps(), 3110);
                break;

            case 14: // \clbrdrb
            case 15: // \tsbrdrb
                getTarget().fillBorder(getCellProps(), 3130);
                break;

            case 16: // \cldgll
            case 17: // \tsbrdrdgr
                getTarget().fillBorder(getCellProps(), 3160);
                break;

            case 18: // \cldglu
            case 19: // \tsbrdrdgl
                getTarget().fillBorder(getCellProps(), 3150);
                break;

            case 20: // \tsbrdrh
                getTarget().fillBorder(getCellProps(), 3200);
                break;

            case 21: // \tsbrdrv
                getTarget().fillBorder(getCellProps(), 3210);
                break;

            case 22: // \clpadt
                getCellProps().setProperty(3090, Integer.valueOf(token.getIntValue()));
                break;

            case 23: // \clpadft, ignored
                break;

            case 24: // \clpadr
                getCellProps().setProperty(3100, Integer.valueOf(token.getIntValue()));
                break;

            case 25: // \clpadfr, ignored
                break;

            case 26: // \clpadl
                getCellProps().setProperty(3070, Integer.valueOf(token.getIntValue()));
                break;

            case 27: // \clpadfl, ignored
                break;

            case 28: // \clpadb
                getCellProps().setProperty(3080, Integer.valueOf(token.getIntValue()));
                break;

            case 29: // \clpadfb, ignored
                break;

            case 30: // \clwWidth
                // \clwWidth and \clftsWidth are only stored here and take effect when \cellx
                // builds the PreferredWidth, so they must arrive before it.
                widthValue = token.getIntValue();
                break;

            case 31: // \clftsWidth
                widthType = token.getIntValue();
                hasWidthType = true;
                break;

            case 32: // \cellx
                handleCellWidth(token);
                break;

            case 33: // \clshdng
            case 34: // \tscellpct
                NodeUtils.setShadingPercent(getShading(), token);
                break;

            case 35: // \clcbpat
            case 36: // \tscellcbpat
                NodeUtils.setBackgroundPattern(getTarget(), getShading(), token);
                break;

            case 37: // \clcfpat
            case 38: // \tscellcfpat
                NodeUtils.setForegroundPattern(getTarget(), getShading(), token);
                break;

            case 39: // \clshdrawnil
                // Key 3170 is the same key getShading reads, so this drops any shading gathered so
                // far for the cell.
                getCellProps().remove(3170);
                break;

            case 40: // \clbghoriz
            case 41:
            case 42:
            case 43:
            case 44:
            case 45:
            case 46:
            case 47:
            case 48:
            case 49:
            case 50:
            case 51: // \clbgdkdcross
                // The twelve \clbg pattern keywords share this one call, with the token passed
                // along unchanged.
                NodeUtils.setShadingTexture(getShading(), token);
                break;

            case 52: // \clspl
            case 53:
            case 54:
            case 55:
            case 56:
            case 57:
            case 58:
            case 59: // \clspfr
                // The eight \clsp spacing keywords are reported as unsupported but still count as
                // handled, so true is returned for them.
                getTarget().warnUnsupportedElement(token.getName());
                break;

            default:
                return false;
        }

        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final boolean applyBorderStyle(RtfToken token) throws Exception {
        int vertAlign, textDirection, tableVertAlign;

        // Lookups run in the order cell alignment, text direction, table-style alignment, and
        // Integer.MIN_VALUE from a lookup means no match; \clvertalc and \tsvertalc both store 1
        // under 3060.
        if ((vertAlign = CellKeywordTables.findVertAlign(token.getName(), false)) != Integer.MIN_VALUE) {
            getCellProps().setProperty(3060, Integer.valueOf(vertAlign));
        } else if ((textDirection = CellKeywordTables.findTextDirection(token.getName())) != Integer.MIN_VALUE) {
            getCellProps().setProperty(3050, Integer.valueOf(textDirection));
        } else if ((tableVertAlign = CellKeywordTables.findVertAlign(token.getName(), true)) != Integer.MIN_VALUE) {
            getCellProps().setProperty(3060, Integer.valueOf(tableVertAlign));
        } else {
            return false;
        }

        return true;
    }

    private void handleCellWidth(RtfToken token) throws Exception {
        TableRows rows = getCellInfo();
        PropertyCollection props = getTableProps();

        // first entry; set table right edge if not yet set
        if (rows.getCount() == 0) {
            // A nesting level above 1 is passed to getCellMargin as the multiple flag.
            boolean multiple = getTarget().getStyleState().getLevel() > 1;
            if (!props.hasProperty(4340) &&
                    props.getAlignment() != 1) {
                // Only for the first cell, and only when 4340 is absent and alignment is not 1:
                // right edge = current offset - left indent + cell margin, e.g. offset 0, indent
                // 108, margin 108 gives 0.
                props.setRightEdge(getTarget().getStyleState().getCurrentOffset() - props.getLeftIndent() +
                        props.getCellMargin(getCellProps(), multiple));
            }
        }

        // determine cell width
        int width = token.getIntValue() - getTarget().getStyleState().getCurrentOffset();
        // left offset overflow, ignore width
        if (width > 31680) {
            // Example: offset 1440 and \cellx4320 give width 2880; a result above 31680 becomes 0,
            // so the offset does not advance; a \cellx left of the offset gives a negative width,
            // which this check passes.
            width = 0;
        }

        if (!hasWidthType) {
            // Without \clftsWidth the preferred width falls back to type 3 with the computed
            // width, e.g. width 2880 gives type 3, value 2880; if \clftsWidth came without
            // \clwWidth the value stays 0.
            widthType = 3;
            widthValue = width;
        }

        // cell properties
        getCellProps().setProperty(3020, PreferredWidth.create(widthType, widthValue));
        getCellProps().setProperty(3010, Integer.valueOf(width));
        // Unless the width was zeroed, the offset now equals the \cellx value, so the next \cellx
        // measures from this cell's right boundary.
        getTarget().getStyleState().setCurrentOffset(getTarget().getStyleState().getCurrentOffset() + width);

        // finished with cell
        rows.add(getCellProps());
        // Clearing cellProps after the add means that, outside a list or table, the next cell gets
        // a new CellProperties instead of changing the one just stored in the rows.
        resetState();
    }

    private void resetState() {
        cellProps = null;
        widthValue = 0;
        widthType = 1;
        hasWidthType = false;
    }

    /**
     * Creates the TableRows under key 5100 of the table properties on first use, so every cell of
     * the table appends to the same list.
     */
    private TableRows getCellInfo() {
        PropertyCollection props;
        if ((props = getTableProps()).getCells() == null) {
            props.setProperty(5100, new TableRows());
        }
        return props.getCells();
    }

    private PropertyCollection getTableProps() {
        return getTarget().getStyleState().getTableProps();
    }


    private Shading getShading() {
        return NodeUtils.getShading(getCellProps(), 3170);
    }

    /**
     * Inside a list or table, the current group's handler, cast to StyleEventHandler, owns the
     * cell properties, and the cellProps field is neither read nor created; otherwise cellProps is
     * made lazily and lives until resetState clears it.
     */
    private CellProperties getCellProps() {
        if (getTarget().isInListOrTable()) {
            return ((StyleEventHandler) getTarget().getTokenState().
                    getCurrentGroup().getHandler()).getCellProps();
        }
        if (cellProps == null) {
            cellProps = new CellProperties();
        }
        return cellProps;
    }

    private CellProperties cellProps;
    /**
     * widthValue and widthType hold \clwWidth and \clftsWidth until \cellx; hasWidthType records
     * that \clftsWidth arrived, so the reset defaults of 0 and 1 are not taken for an explicit
     * type.
     */
    private int widthValue;
    private int widthType;
    private boolean hasWidthType;

    /**
     * Keywords for cell properties.
     */
    private static final KeywordTable cellKeywords = new KeywordTable(
            "\\tcelld", "\\clmgf", "\\clmrg", "\\clvmgf", "\\clvmrg",
            "\\clFitText", "\\clNoWrap", "\\clhidemark",
            "\\clbrdrl", "\\tsbrdrl", "\\clbrdrr", "\\tsbrdrr",
            "\\clbrdrt", "\\tsbrdrt", "\\clbrdrb", "\\tsbrdrb",
            "\\cldgll", "\\tsbrdrdgr", "\\cldglu", "\\tsbrdrdgl",
            "\\tsbrdrh", "\\tsbrdrv", "\\clpadt", "\\clpadft", "\\clpadr",
            "\\clpadfr", "\\clpadl", "\\clpadfl", "\\clpadb", "\\clpadfb",
            "\\clwWidth", "\\clftsWidth", "\\cellx", "\\clshdng",
            "\\tscellpct", "\\clcbpat", "\\tscellcbpat", "\\clcfpat",
            "\\tscellcfpat", "\\clshdrawnil", "\\clbghoriz", "\\clbgvert",
            "\\clbgfdiag", "\\clbgbdiag", "\\clbgcross", "\\clbgdcross",
            "\\clbgdkhor", "\\clbgdkvert", "\\clbgdkfdiag", "\\clbgdkbdiag",
            "\\clbgdkcross", "\\clbgdkdcross", "\\clspl", "\\clspt",
            "\\clspb", "\\clspr", "\\clspfl", "\\clspft", "\\clspfb", "\\clspfr"
    );
}
