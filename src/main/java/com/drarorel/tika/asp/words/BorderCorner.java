/*
 * Models a corner point where border segments meet in a grid of corners linked up, right, down and
 * left. The right and up links also act as a forward and back chain ordered by x, which splitAt,
 * splitBefore and getTopmost edit and walk. The four border getters read this corner's own top and
 * bottom borders and its right and left neighbours' top and bottom borders, and give
 * Border.defaultBorder when a link is missing. computeJoinType compares those borders and stores
 * kind and flags, which the predicates and countFlags then read.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.FixedPoint;
import com.drarorel.tika.asp.words.ref.RefBoolean;

final class BorderCorner {
    /**
     * Compares the borders in pairs around the corner: top-bottom, bottom-right, right-left,
     * left-top. Each matching pair sets the bits of both its sides (0x1 top, 0x2 right, 0x4
     * bottom, 0x8 left). The swapped value each isEquivalentTo call leaves is fed into the next
     * call, and changes ends up holding that value from the last pair that matched. Example: only
     * top and bottom match, unswapped, so flags is 0x5 and kind is 1. With no match, kind is 3
     * when top and right match. It is 4 when only bottom and left match, or when both pairs match
     * and bottom is thicker than top in the same line style. Otherwise it is 0.
     */
    final void computeJoinType() {
        boolean same, swap;
        this.flags = 0;
        boolean changes = false;
        RefBoolean swapped = new RefBoolean(false);
        same = getTopBorder().isEquivalentTo(getBottomBorder(), swapped);
        swap = swapped.get();
        if (same) {
            this.flags |= 0x1;
            this.flags |= 0x4;
            changes = swap;
        } 
        swapped.set(swap);
        same = getBottomBorder().isEquivalentTo(getRightBorder(), swapped);
        swap = swapped.get();
        if (same) {
            this.flags |= 0x4;
            this.flags |= 0x2;
            changes = swap;
        } 
        swapped.set(swap);
        same = getRightBorder().isEquivalentTo(getLeftBorder(), swapped);
        swap = swapped.get();
        if (same) {
            this.flags |= 0x2;
            this.flags |= 0x8;
            changes = swap;
        } 
        swapped.set(swap);
        same = getLeftBorder().isEquivalentTo(getTopBorder(), swapped);
        swap = swapped.get();
        if (same) {
            this.flags |= 0x8;
            this.flags |= 0x1;
            changes = swap;
        } 
        if (this.flags != 0) {
            this.kind = changes ? 2 : 1;
            return;
        } 
        if (getTopBorder().equalsIfVisible(getRightBorder())) {
            this.kind = 3;
            if (getBottomBorder().equalsIfVisible(getLeftBorder())) {
                boolean changes2 = false;
                if (getBottomBorder().getLineStyle() == getTopBorder().getLineStyle() && 
                    getBottomBorder().getLineThicknessPt() > getTopBorder().getLineThicknessPt())
                    changes2 = true; 
                if (changes2)
                    this.kind = 4; 
                return;
            } 
        } else {
            if (getBottomBorder().equalsIfVisible(getLeftBorder())) {
                this.kind = 4;
                return;
            } 
            this.kind = 0;
        } 
    }

    final long getPosition() {
        return this.position;
    }

    final void setPosition(long value) {
        this.position = value;
    }

    final boolean hasNoUp() {
        if (this.up == null)
            return true; 
        return false;
    }

    final boolean hasNoRight() {
        if (this.right == null)
            return true; 
        return false;
    }

    final boolean hasNoDown() {
        if (this.down == null)
            return true; 
        return false;
    }

    final boolean hasNoLeft() {
        if (this.left == null)
            return true; 
        return false;
    }

    /**
     * The up link, not the field itself, decides whether the default border is returned.
     */
    final Border getTopBorder() {
        if (hasNoUp())
            return Border.defaultBorder; 
        return this.topBorder;
    }

    final void setTopBorder(Border value) {
        this.topBorder = value;
    }

    /**
     * Taken from the right neighbour's own top border, so it follows setTopBorder on that corner.
     */
    final Border getRightBorder() {
        if (hasNoRight())
            return Border.defaultBorder; 
        return this.right
          .getTopBorder();
    }

    final Border getBottomBorder() {
        if (hasNoDown())
            return Border.defaultBorder; 
        return this.bottomBorder;
    }

    final void setBottomBorder(Border value) {
        this.bottomBorder = value;
    }

    /**
     * Taken from the left neighbour's own bottom border.
     */
    final Border getLeftBorder() {
        if (hasNoLeft())
            return Border.defaultBorder; 
        return this.left
          .getBottomBorder();
    }

    /**
     * Gives the default when the down or right link is missing, or when the down neighbour's type
     * is 1 or 2.
     */
    final Border getVerticalBorder() {
        if (hasNoDown() || hasNoRight() || this.down.type == 1 || this.down.type == 2)
            return Border.defaultBorder; 
        return this.verticalBorder;
    }

    final void setVerticalBorder(Border value) {
        this.verticalBorder = value;
    }

    /**
     * Gives the default when either horizontal link is missing, or when this corner's own type is
     * 2 or 3.
     */
    final Border getHorizontalBorder() {
        if (hasNoLeft() || hasNoRight() || this.type == 3 || this.type == 2)
            return Border.defaultBorder; 
        return this.horizontalBorder;
    }

    final void setHorizontalBorder(Border value) {
        this.horizontalBorder = value;
    }

    /**
     * Needs both down and right links. It walks down past corners of type 2 or 3, stops at any
     * other type or at a corner with no down link, and resolves the stop with resolveEnd.
     */
    final BorderCorner findDownCorner() {
        if (hasNoDown() || hasNoRight())
            return null; 
        BorderCorner down = this.down;
        while (down != null && !down.hasNoDown()) {
            if (down.type != 3 && down.type != 2)
                break; 
            down = down.down;
        } 
        return resolveEnd(down);
    }

    /**
     * Starts from this corner and walks left while the type is 1 or 2. It resolves the stop with
     * resolveEnd and returns that corner's left neighbour, which may be null.
     */
    final BorderCorner findLeftCorner() {
        if (hasNoLeft() || hasNoRight())
            return null; 
        BorderCorner left = this;
        while (left != null && !left.hasNoLeft()) {
            if (left.type != 1 && left.type != 2)
                break; 
            left = left.left;
        } 
        BorderCorner reached = resolveEnd(left);
        if (reached != null)
            reached = reached.left; 
        return reached;
    }

    final BorderCorner getUp() {
        return this.up;
    }

    final void setUp(BorderCorner value) {
        this.up = value;
    }

    final BorderCorner getRight() {
        return this.right;
    }

    final void setRight(BorderCorner value) {
        this.right = value;
    }

    final void setDown(BorderCorner value) {
        this.down = value;
    }

    final BorderCorner getLeft() {
        return this.left;
    }

    final void setLeft(BorderCorner value) {
        this.left = value;
    }

    /**
     * Follows right links and returns the first right neighbour that has a left link. If none has
     * one, it returns the last corner of the chain. A null end gives null.
     */
    private static BorderCorner resolveEnd(BorderCorner end) {
        if (end != null)
            while (end.right != null) {
                if (end.right.left != null)
                    return end.right; 
                end = end.right;
            }  
        return end;
    }

    final boolean isKindTwo() {
        if (this.kind == 2)
            return true; 
        return false;
    }

    final boolean isKindThree() {
        if (this.kind == 3)
            return true; 
        return false;
    }

    final boolean isKindFour() {
        if (this.kind == 4)
            return true; 
        return false;
    }

    final boolean isVisibleJoin() {
        if (this.kind == 1 || this.kind == 2)
            return true; 
        return false;
    }

    /**
     * Matches set bits in pairs, so a visible join counts 2 to 4 sides. Every other kind counts 0.
     */
    final int countFlags() {
        if (!isVisibleJoin())
            return 0; 
        int count = 0;
        if (hasTopFlag())
            count++; 
        if (hasRightFlag())
            count++; 
        if (hasBottomFlag())
            count++; 
        if (hasLeftFlag())
            count++; 
        return count;
    }

    final boolean hasTopFlag() {
        if ((this.flags & 0x1) != 0)
            return true; 
        return false;
    }

    final boolean hasRightFlag() {
        if ((this.flags & 0x2) != 0)
            return true; 
        return false;
    }

    final boolean hasBottomFlag() {
        if ((this.flags & 0x4) != 0)
            return true; 
        return false;
    }

    final boolean hasLeftFlag() {
        if ((this.flags & 0x8) != 0)
            return true; 
        return false;
    }

    /**
     * x is the float held in the low 32 bits of position, and y comes from FixedPoint.getY.
     * Example: (10, 5) offset by (2, -1) becomes (12, 4).
     */
    final void offsetPosition(float x, float y) {
        this.position = FixedPoint.pack(

                Float.intBitsToFloat((int)this.position) + x, 

                FixedPoint.getY(this.position) + y);
    }

    /**
     * Splits only when this x < l < right x, or when l > this x and there is no right neighbour.
     * Example: this at x 10, right at 30, l 20 gives 10 -> 20 -> 30. An l of 10 or 30 returns
     * null. The new corner keeps this y, and its down and left links stay null.
     */
    final BorderCorner splitAt(float l) {
        BorderCorner oldSplitPoint = this.right;
        boolean split;
        if (!(Float.intBitsToFloat((int)this.position) < l)) {
            split = false;
        } else if (!hasNoRight()) {
            split = (l < Float.intBitsToFloat((int)oldSplitPoint.position));
        } else {
            split = true;
        } 
        if (!split)
            return null; 
        BorderCorner newSplitPoint = new BorderCorner();
        newSplitPoint.position = FixedPoint.pack(l, FixedPoint.getY(this.position));
        this.right = newSplitPoint;
        newSplitPoint.up = this;
        if (oldSplitPoint != null) {
            newSplitPoint.right = oldSplitPoint;
            oldSplitPoint.up = newSplitPoint;
        } 
        return newSplitPoint;
    }

    /**
     * With an up link, the split is done between the up corner and its right neighbour. At the
     * head of the chain, a new head is created only when l is strictly less than this x.
     */
    final BorderCorner splitBefore(float l) {
        if (!hasNoUp())
            return this.up.splitAt(l); 
        boolean prepend;
        if (!(prepend = (l < Float.intBitsToFloat((int)this.position)))) {
            prepend = false;
        } else {
            prepend = true;
        } 
        if (!prepend)
            return null; 
        BorderCorner preceding = new BorderCorner();
        preceding.position = FixedPoint.pack(l, FixedPoint.getY(this.position));
        this.up = preceding;
        preceding.right = this;
        return preceding;
    }

    /**
     * Follows up links to the head of the chain, and returns this when there is no up link.
     */
    final BorderCorner getTopmost() {
        BorderCorner corner = this, topmost;
        do {
            topmost = corner;
        } while ((corner = corner.up) != null);
        return topmost;
    }

    final void setType(int val) {
        this.type = val;
    }

    private long position = 0L;

    private Border topBorder;

    private Border bottomBorder;

    private Border verticalBorder;

    private Border horizontalBorder;

    private BorderCorner up;

    private BorderCorner right;

    private BorderCorner down;

    private BorderCorner left;

    /**
     * Holds 0 to 4 from computeJoinType. Kinds 1 and 2 mean at least one pair matched.
     */
    private int kind;

    private int flags;

    /**
     * Set via setType and read by neighbours in getVerticalBorder, getHorizontalBorder and the
     * find walks.
     */
    private int type;
}
