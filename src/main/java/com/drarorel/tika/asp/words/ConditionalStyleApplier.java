/*
 * Copies a conditional table style's border attributes onto one cell's attribute collection,
 * sending combined border values to the leading or trailing side according to where the cell sits
 * in its row or column. applyStyleFlag looks up the style for a flag, stores the flag in
 * styleType, and passes this object to copyAttrsWith as the setter, so each copied attribute comes
 * back through setValue. setValue picks a band rule from styleType, and anything the rule does not
 * take is written to target unchanged.
 */
package com.drarorel.tika.asp.words;

final class ConditionalStyleApplier extends ConditionalStyleBase implements ValueSetter {
    @Override
    public final void setValue(AttrCollection destination, int iD, Object simpleValue) {
        // Flags 1 and 3 test the cell's place within its row, and 2 and 4 its place among the
        // rows. Flags 5 to 8 try one of those tests first, then the other band's start and end
        // tests, but only when that band is wider than one.
        switch (styleType) {
            case 1:
            case 3:
                if (matchColumnBand(iD, simpleValue)) return;
                break;
            case 2:
            case 4:
                if (matchRowBand(iD, simpleValue)) return;
                break;
            case 5:
            case 7:
                boolean applied = matchColumnBand(iD, simpleValue);
                if (!applied && styleOptions.getRowBandSize() > 1)
                    applied = applyBandedCell(iD, simpleValue, 3200, 3110, 3130, styleOptions.isRowBandStart(), styleOptions.isRowBandEnd());
                if (applied)
                    return;
                break;
            case 6:
            case 8:
                applied = matchRowBand(iD, simpleValue);
                if (!applied && styleOptions.getCellBandSize() > 1)
                    applied = applyBandedCell(iD, simpleValue, 3210, 3120, 3140, styleOptions.isCellBandStart(), styleOptions.isCellBandEnd());
                if (applied)
                    return;
                break;
        }
        // Any attribute no band rule took, and every attribute for a flag with no case here, is
        // copied unchanged.
        target.set(iD, simpleValue);
    }

    private boolean matchColumnBand(int iD, Object simpleValue) {
        return applyBandedCell(iD, simpleValue, 3210, 3120, 3140, styleOptions.isFirstCellInRow(), styleOptions.isLastCellInRow());
    }

    private boolean matchRowBand(int iD, Object simpleValue) {
        return applyBandedCell(iD, simpleValue, 3200, 3110, 3130, styleOptions.isFirstRow(), styleOptions.isLastRow());
    }

    // A value for the combined attribute is split onto the leading and trailing attributes
    // where the cell is not on that edge; returns true when the attribute was handled.
    private boolean applyBandedCell(int iD, Object simpleValue, int attr, int leadingAttr, int trailingAttr, boolean condLead, boolean condTrail) {
        // The leading and trailing attributes are kept only on the matching edge. They still
        // return true elsewhere, so they are dropped rather than copied.
        if (iD == leadingAttr) {
            if (condLead)
                target.set(leadingAttr, simpleValue);
            return true;
        }
        if (iD == trailingAttr) {
            if (condTrail)
                target.set(trailingAttr, simpleValue);
            return true;
        }
        // For example, a cell that is first but not last in its row keeps only the trailing copy.
        // A cell on neither edge gets both copies.
        if (iD == attr) {
            boolean copied = false;
            if (!condTrail) {
                target.set(trailingAttr, simpleValue);
                copied = true;
            }
            if (!condLead) {
                // The second copy is a detached clone so the two attributes do not share the
                // object already stored under the trailing one. The cast requires the combined
                // attribute's value to be a Border.
                Object value = (copied) ? ((Border) simpleValue).cloneDetached() : simpleValue;
                target.set(leadingAttr, value);
            }
            return true;
        }
        return false;
    }

    /**
     * Written by applyStyleFlag just before copyAttrsWith and read by setValue during that copy,
     * so it must be set first.
     */
    private int styleType;

    @Override
    protected final void applyStyleFlag(int flag) {
        ConditionalStyle style;
        // Flags with no style, or with a style that has no border attributes, are skipped and
        // leave styleType as it was.
        if ((style = styleOptions.getConditionalStyle(flag)) == null || !style.hasBorderAttrs()) return;
        styleType = flag;
        style.getBorderAttrs().copyAttrsWith(target, this);
    }
}
