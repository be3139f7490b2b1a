/*
 * Keeps up to four edge lengths, each with a flag telling whether it is set, and maps them to and
 * from style properties named by the prefix plus "top", "right", "bottom" or "left". readFrom
 * fills edges from a built PropertySet, and applyTo writes only the flagged edges. rotateEdges and
 * rotateEdgesBack return rearranged copies made through the subclass's copy(). The setters raise
 * an edge's flag, and the setHas methods can lower it without touching the value.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.MessageFormatter;

import com.drarorel.tika.asp.words.internal.DoubleUtil;
import com.drarorel.tika.asp.words.internal.StringUtil2;

/**
 * A generic box node for box-styled properties, such as padding and border-width.
 * 
 * This class stores optional values for the four edges; the property names
 * are built from a prefix followed by "top", "right", "bottom" or "left".
 */
abstract class BoxEdges {

    private String prefix;

    /**
     * An edge value counts only while its has-flag is true; an unset edge keeps its old number
     * (0.0 at first) and is skipped by applyTo.
     */
    private double top;
    private boolean hasTop;

    private double right;
    private boolean hasRight;

    private double bottom;
    private boolean hasBottom;

    private double left;
    private boolean hasLeft;

    protected BoxEdges(String prefix) {
        MessageFormatter.isNullOrEmpty(prefix);

        this.prefix = prefix;
    }

    /**
     * Copies every value and flag, so a rotation starts from an exact duplicate.
     */
    protected BoxEdges(BoxEdges from) {
        prefix = from.prefix;
        top = from.top;
        hasTop = from.hasTop;
        right = from.right;
        hasRight = from.hasRight;
        bottom = from.bottom;
        hasBottom = from.hasBottom;
        left = from.left;
        hasLeft = from.hasLeft;
    }

    /**
     * Must return a new object of the same subclass, because both rotate methods cast the result
     * and write into it; returning this would change the source.
     */
    public abstract Object copy();

    /**
     * For orientations 1 and 2, old top becomes right and old bottom becomes left, while the new
     * top and bottom take right and left (core true) or left and right (core false). With edges
     * 1,2,3,4 (top, right, bottom, left), core false gives 4,1,2,3 and core true gives 2,1,4,3.
     * Orientation 0 swaps left and right only when core is true, and any other orientation returns
     * an unchanged copy.
     */
    protected final BoxEdges rotateEdges(int textOrientationSimple, boolean core
            ) {
        BoxEdges result = (BoxEdges) this.copy();
        switch (textOrientationSimple) {
            case 1:
            case 2:
                // Values are read from this, not from result, so every assignment sees the
                // unrotated edges. Each setter raises the flag, and the next line copies the
                // source flag so that an unset edge stays unset.
                result.setTop(core ? right : left);
                result.hasTop = core ? hasRight : hasLeft;
                result.setRight(top);
                result.hasRight = hasTop;
                result.setBottom(core ? left : right);
                result.hasBottom = core ? hasLeft : hasRight;
                result.setLeft(bottom);
                result.hasLeft = hasBottom;
                break;
            case 0:
                if (core) {
                    result.setRight(left);
                    result.hasRight = hasLeft;
                    result.setLeft(right);
                    result.hasLeft = hasRight;
                }
                break;
        }
        return result;
    }

    /**
     * Undoes rotateEdges for the same arguments: from 4,1,2,3 with core false, or from 2,1,4,3
     * with core true, it restores 1,2,3,4; orientation 0 again swaps left and right only when core
     * is true.
     */
    protected final BoxEdges rotateEdgesBack(int textOrientationSimple, boolean core
            ) {
        BoxEdges result = (BoxEdges) this.copy();
        switch (textOrientationSimple) {
            case 1:
            case 2:
                result.setTop(right);
                result.hasTop = hasRight;
                result.setRight(core ? top : bottom);
                result.hasRight = core ? hasTop : hasBottom;
                result.setBottom(left);
                result.hasBottom = hasLeft;
                result.setLeft(core ? bottom : top);
                result.hasLeft = core ? hasBottom : hasTop;
                break;
            case 0:
                if (core) {
                    result.setRight(left);
                    result.hasRight = hasLeft;
                    result.setLeft(right);
                    result.hasLeft = hasRight;
                }
                break;
        }
        return result;
    }
    
    /**
     * Applies the values that are set to the specified style. 
     * @param target The block to apply the values to.
     */
    final void applyTo(StyleBlock target) {
        // Only flagged edges are written, so the target keeps its existing values for the others.
        if (hasTop) {
            target.setLength(prefix + "top", top, 4);
        }

        if (hasRight) {
            target.setLength(prefix + "right",  right, 4);
        }

        if (hasBottom) {
            target.setLength(prefix + "bottom", bottom, 4);
        }

        if (hasLeft) {
            target.setLength(prefix + "left", left, 4);
        }
    }

    /**
     * Retrieves values from the specified source
     * 
     * @param source The source to read the values from.
     */
    protected final void readFrom(StyleBlock source) {

        // The style is built once and all four names are read from it; an undefined number leaves
        // that edge and its flag as they were, so nothing is cleared.
        PropertySet style = source.build();

        double dTop = style.getNumber(prefix + "top");
        if (!DoubleUtil.isUndefined(dTop)) {
            setTop(dTop);
        }

        double dRight = style.getNumber(prefix + "right");
        if (!DoubleUtil.isUndefined(dRight)) {
            setRight(dRight);
        }

        double dBottom = style.getNumber(prefix + "bottom");
        if (!DoubleUtil.isUndefined(dBottom)) {
            setBottom(dBottom);
        }

        double dLeft = style.getNumber(prefix + "left");
        if (!DoubleUtil.isUndefined(dLeft)) {
            setLeft(dLeft);
        }        
    }

    final double getTop() {
        return top;
    }

    final void setTop(double value) {
        top = value;
        hasTop = true;
    }

    final boolean hasTop() {
        return hasTop;
    }

    final void setHasTop(boolean hasTop) {
        this.hasTop = hasTop;
    }

    final double getRight() {
        return right;
    }

    final void setRight(double value) {
        right = value;
        hasRight = true;
    }

    final boolean hasRight() {
        return hasRight;
    }

    final void setHasRight(boolean hasRight) {
        this.hasRight = hasRight;
    }

    final double getBottom() {
        return bottom;
    }

    final void setBottom(double value) {
        bottom = value;
        hasBottom = true;
    }

    final boolean hasBottom() {
        return hasBottom;
    }

    final void setHasBottom(boolean hasBottom) {
        this.hasBottom = hasBottom;
    }

    final double getLeft() {
        return left;
    }

    final void setLeft(double value) {
        left = value;
        hasLeft = true;
    }

    final boolean hasLeft() {
        return hasLeft;
    }

    final void setHasLeft(boolean hasLeft) {
        this.hasLeft = hasLeft;
    }

    /**
     * The node has all four edges defined.  
     */
    final boolean isComplete() {
        // True only when all four flags are set, whatever the values, so a zero edge counts as
        // present.
        if (hasTop && hasRight && hasBottom && hasLeft) {
            return true;
        }
        else {
            return false;
        }
    }

}
