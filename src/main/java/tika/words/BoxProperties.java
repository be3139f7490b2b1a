/*
 * Keeps four side values (top, right, bottom, left), each paired with a flag that records whether
 * the side was given. The setters store a value and raise its flag, and readFrom fills sides from
 * a property set through those setters. writeTo emits only flagged sides, under names built from
 * the prefix. The rotate methods remap sides into a fresh copy from the subclass's copy() for a
 * writing mode and direction, carrying each side's flag along with its value.
 */
package tika.words;

import tika.words.internal.MathUtil;
import tika.words.internal.StringUtil;

abstract class BoxProperties {
    private String prefix;

    private double top;
    /**
     * False until setTop or readFrom supplies a value. While it is false, writeTo skips top even
     * though the field holds a number.
     */
    private boolean topSet;
    private double right;
    private boolean rightSet;
    private double bottom;
    private boolean bottomSet;
    private double left;
    private boolean leftSet;

    protected BoxProperties(String prefix) {
        StringUtil.isNotEmpty(prefix);
        this.prefix = prefix;
    }

    /**
     * Field-by-field copy for subclass copy() implementations, so the prefix and all four flags
     * carry over.
     */
    protected BoxProperties(BoxProperties copyFrom) {
        this.prefix = copyFrom.prefix;
        this.top = copyFrom.top;
        this.topSet = copyFrom.topSet;
        this.right = copyFrom.right;
        this.rightSet = copyFrom.rightSet;
        this.bottom = copyFrom.bottom;
        this.bottomSet = copyFrom.bottomSet;
        this.left = copyFrom.left;
        this.leftSet = copyFrom.leftSet;
    }

    /**
     * Must return a new BoxProperties subclass instance, because both rotate methods cast the
     * result and write into it rather than into this.
     */
    public abstract Object copy();

    /**
     * Mode 0 only swaps right and left when rtl is true. Modes 1 and 2 map identically; without
     * rtl, left goes to top, top to right, right to bottom and bottom to left. For example, left 5
     * ltr becomes top 5. Any other mode returns an unchanged copy.
     */
    protected final BoxProperties rotateClockwise(int writingMode, boolean rtl) {
        BoxProperties copy = (BoxProperties) copy();
        switch (writingMode) {
            case 0:
                if (rtl) {
                    // Values are read from this and written into the copy, so swapping two sides
                    // needs no temporary.
                    copy.setRight(this.left);
                    // Set after setRight, which forces the flag to true, so an unset source side
                    // stays unset in the copy.
                    copy.rightSet = this.leftSet;
                    copy.setLeft(this.right);
                    copy.leftSet = this.rightSet;
                }
                break;

            case 1:
                copy.setTop(rtl ? this.right : this.left);
                copy.topSet = rtl ? this.rightSet : this.leftSet;
                copy.setRight(this.top);
                copy.rightSet = this.topSet;
                copy.setBottom(rtl ? this.left : this.right);
                copy.bottomSet = rtl ? this.leftSet : this.rightSet;
                copy.setLeft(this.bottom);
                copy.leftSet = this.bottomSet;
                break;

            case 2:
                copy.setTop(rtl ? this.right : this.left);
                copy.topSet = rtl ? this.rightSet : this.leftSet;
                copy.setRight(this.top);
                copy.rightSet = this.topSet;
                copy.setBottom(rtl ? this.left : this.right);
                copy.bottomSet = rtl ? this.leftSet : this.rightSet;
                copy.setLeft(this.bottom);
                copy.leftSet = this.bottomSet;
                break;
        }

        return copy;
    }

    /**
     * Inverse of rotateClockwise for modes 1 and 2. Without rtl, right goes to top, bottom to
     * right, left to bottom and top to left; for example, right 5 becomes top 5. With rtl, top
     * goes to right and bottom to left. Mode 0 again only swaps right and left when rtl is true.
     */
    protected final BoxProperties rotateCounterclockwise(int writingMode, boolean rtl) {
        BoxProperties copy = (BoxProperties) copy();
        switch (writingMode) {
            case 0:
                if (rtl) {
                    copy.setRight(this.left);
                    copy.rightSet = this.leftSet;
                    copy.setLeft(this.right);
                    copy.leftSet = this.rightSet;
                }
                break;

            case 1:
                copy.setTop(this.right);
                copy.topSet = this.rightSet;
                copy.setRight(rtl ? this.top : this.bottom);
                copy.rightSet = rtl ? this.topSet : this.bottomSet;
                copy.setBottom(this.left);
                copy.bottomSet = this.leftSet;
                copy.setLeft(rtl ? this.bottom : this.top);
                copy.leftSet = rtl ? this.bottomSet : this.topSet;
                break;

            case 2:
                copy.setTop(this.right);
                copy.topSet = this.rightSet;
                copy.setRight(rtl ? this.top : this.bottom);
                copy.rightSet = rtl ? this.topSet : this.bottomSet;
                copy.setBottom(this.left);
                copy.bottomSet = this.leftSet;
                copy.setLeft(rtl ? this.bottom : this.top);
                copy.leftSet = rtl ? this.bottomSet : this.topSet;
                break;
        }

        return copy;
    }

    /**
     * Each side is written only when its flag is set. The name is the prefix plus the side, so an
     * unset side leaves no entry in output rather than writing zero.
     */
    final void writeTo(PropertySet3 output) {
        if (this.topSet) {
            output.addScaled(this.prefix + "top", this.top, 4);
        }

        if (this.rightSet) {
            output.addScaled(this.prefix + "right", this.right, 4);
        }

        if (this.bottomSet) {
            output.addScaled(this.prefix + "bottom", this.bottom, 4);
        }

        if (this.leftSet) {
            output.addScaled(this.prefix + "left", this.left, 4);
        }
    }

    /**
     * Sides the sheet reports as unset by MathUtil.isUnset are skipped, so they keep their current
     * value and flag. Found sides go through the setters and become flagged.
     */
    protected final void readFrom(PropertySet3 input) {
        CssDeclarations sheet = input.toSheet();
        double value;
        if (!MathUtil.isUnset(value = sheet.getNumber(this.prefix + "top"))) {
            this.setTop(value);
        }

        if (!MathUtil.isUnset(value = sheet.getNumber(this.prefix + "right"))) {
            this.setRight(value);
        }

        if (!MathUtil.isUnset(value = sheet.getNumber(this.prefix + "bottom"))) {
            this.setBottom(value);
        }

        if (!MathUtil.isUnset(value = sheet.getNumber(this.prefix + "left"))) {
            this.setLeft(value);
        }
    }

    final double getTop() {
        return this.top;
    }

    final void setTop(double value) {
        this.top = value;
        this.topSet = true;
    }

    final boolean isTopSet() {
        return this.topSet;
    }

    /**
     * Clears or raises the flag without touching the stored value, so a cleared side still returns
     * its old number from getTop.
     */
    final void setTopSet(boolean value) {
        this.topSet = value;
    }

    final double getRight() {
        return this.right;
    }

    final void setRight(double value) {
        this.right = value;
        this.rightSet = true;
    }

    final boolean isRightSet() {
        return this.rightSet;
    }

    final void setRightSet(boolean value) {
        this.rightSet = value;
    }

    final double getBottom() {
        return this.bottom;
    }

    final void setBottom(double value) {
        this.bottom = value;
        this.bottomSet = true;
    }

    final boolean isBottomSet() {
        return this.bottomSet;
    }

    final void setBottomSet(boolean value) {
        this.bottomSet = value;
    }

    final double getLeft() {
        return this.left;
    }

    final void setLeft(double value) {
        this.left = value;
        this.leftSet = true;
    }

    final boolean isLeftSet() {
        return this.leftSet;
    }

    final void setLeftSet(boolean value) {
        this.leftSet = value;
    }

    /**
     * True only when all four side flags are set. The stored values are not checked.
     */
    final boolean isFullySet() {
        return !this.topSet ? false : (!this.rightSet ? false : (!this.bottomSet ? false : this.leftSet));
    }
}
