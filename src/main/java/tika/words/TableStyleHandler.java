/*
 * Copies the border attributes of each conditional style onto the table target, with this handler
 * acting as the CellWriter3 that receives every border value. applyStyleFlag records the flag in
 * styleCode before calling applyTo, and assign routes each value by that flag. Codes 1 and 3
 * handle column edges, 2 and 4 row edges, 5 and 7 column edges and then row-band edges, and 6 and
 * 8 row edges and then column-band edges. Values that no matcher claims are stored unchanged with
 * target.set.
 */
package tika.words;

final class TableStyleHandler extends StyleApplier2 implements CellWriter3 {
    private int styleCode;

    @Override
    protected final void applyStyleFlag(int styleFlag) {
        ConditionalStyle style;
        // A flag with no conditional style, or with one lacking border attributes, changes nothing
        // and leaves styleCode as it was.
        if ((style = styleProps.getConditionalStyle(styleFlag)) != null && style.hasBorderAttrs()) {
            // styleCode must be set before applyTo, because assign reads it for every value that
            // applyTo sends back.
            styleCode = styleFlag;
            style.getBorderAttrs().applyTo(target, this);
        }
    }

    @Override
    public final void assign(FillSource source, int i, Object o) {
        switch (styleCode) {
            case 1:
            case 3:
                if (matchColumnEdge(i, o)) {
                    return;
                }
                break;
            case 2:
            case 4:
                if (matchRowEdge(i, o)) {
                    return;
                }
                break;
            case 5:
            case 7:
                {
                    boolean matched;
                    // Band edges are tried only when the column edge did not match and there is
                    // more than one row band.
                    if (!(matched = matchColumnEdge(i, o)) && styleProps.getRowBandSize() > 1) {
                        matched = matchEdge(i, o, 3200, 3110, 3130, styleProps.isFirstRowBand(), styleProps.isLastRowBand());
                    }
                    if (matched) {
                        return;
                    }
                    break;
                }
            case 6:
            case 8:
                {
                    boolean matched;
                    // Same as the 5 and 7 case, with row edges first and then column bands when
                    // more than one cell band exists.
                    if (!(matched = matchRowEdge(i, o)) && styleProps.getCellBandSize() > 1) {
                        matched = matchEdge(i, o, 3210, 3120, 3140, styleProps.isFirstColumnBand(), styleProps.isLastColumnBand());
                    }
                    if (matched) {
                        return;
                    }
                    break;
                }
            default:
                break;
        }
        target.set(i, o);
    }

    private boolean matchColumnEdge(int i, Object o) {
        return matchEdge(i, o, 3210, 3120, 3140, styleProps.isFirstColumn(), styleProps.isLastColumn());
    }

    private boolean matchRowEdge(int i, Object o) {
        return matchEdge(i, o, 3200, 3110, 3130, styleProps.isFirstRow(), styleProps.isLastRow());
    }

    private boolean matchEdge(int i, Object o, int wholeEdge, int startEdge, int endEdge, boolean startEnabled, boolean endEnabled) {
        // A start or end id is always claimed but stored only when that edge is enabled. The
        // whole-edge id is copied onto each disabled edge. For example, with startEnabled true and
        // endEnabled false, a wholeEdge value goes only to endEdge. Any other id returns false, so
        // the caller stores it as it is.
        if (i == startEdge) {
            if (startEnabled) {
                target.set(startEdge, o);
            }
            return true;
        }
        if (i == endEdge) {
            if (endEnabled) {
                target.set(endEdge, o);
            }
            return true;
        }
        if (i == wholeEdge) {
            boolean copied = false;
            if (!endEnabled) {
                target.set(endEdge, o);
                copied = true;
            }
            if (!startEnabled) {
                // The border was already stored once, so the second edge gets its own copy.
                Object value = copied ? ((Border) o).cloneDetached() : o;
                target.set(startEdge, value);
            }
            return true;
        } else {
            return false;
        }
    }
}
