/*
 * Holds four fractions that inset a rectangle by parts of its width and height, and provides
 * field-wise equality, hashing and copying. By the code in transformRect, scaleX insets the left
 * edge, scaleY the right, offsetY the top and offsetX the bottom. isEmpty reports the all-zero
 * case, which leaves a rectangle unchanged.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BooleanHasher;
import com.drarorel.tika.asp.words.internal.DoubleUtil;
import com.drarorel.tika.asp.words.internal.RectF;
import com.drarorel.tika.asp.words.internal.NodeUtils;

class RectTransform
{
    private double offsetX;
    private double scaleX;
    private double scaleY;
    private double offsetY;

    RectTransform()
    {
    }

    /**
     * The parameter named bottom is stored in offsetY and the one named left in offsetX.
     */
    RectTransform(double scaleX, double bottom, double scaleY, double left)
    {
        this.offsetX = left;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.offsetY = bottom;
    }

    private boolean equalsFields(RectTransform obj)
    {
        if (NodeUtils.referenceEquals(this, obj))
            return true;

        // All four fields must match under NodeUtils.areEqual.
        return  NodeUtils.areEqual(obj.offsetX, this.offsetX)
                && NodeUtils.areEqual(obj.scaleX, this.scaleX)
                && NodeUtils.areEqual(obj.scaleY, this.scaleY)
                && NodeUtils.areEqual(obj.offsetY, this.offsetY);
    }

    @Override
    public boolean equals(Object obj)
    {
        if (NodeUtils.referenceEquals(null, obj))
            return false;

        if (NodeUtils.referenceEquals(this, obj))
            return true;

        // The exact class is compared, so an instance of a subclass never equals a RectTransform.
        if (obj.getClass() != RectTransform.class)
            return false;

        return equalsFields((RectTransform) obj);
    }

    @Override
    public int hashCode()
    {
        int result = BooleanHasher.hash(this.offsetX);
        // The fields are folded in a fixed order, each step multiplying by 397 and XORing in the
        // next field's hash.
        result = result * 397 ^ BooleanHasher.hash(this.scaleX);
        result = result * 397 ^ BooleanHasher.hash(this.scaleY);
        result = result * 397 ^ BooleanHasher.hash(this.offsetY);
        return result;
    }

    public final RectTransform copy()
    {
        RectTransform obj = new RectTransform();
        obj.offsetY = this.offsetY;
        obj.offsetX = this.offsetX;
        obj.scaleX = this.scaleX;
        obj.scaleY = this.scaleY;
        return obj;
    }

    final RectF transformRect(RectF rect)
    {
        float width = rect.getWidth();
        float height = rect.getHeight();
        // Example: the rectangle 0,0,100,50 with scaleX 0.1, scaleY 0.2, offsetY 0.1 and offsetX
        // 0.2 gives left 10, right 80, top 5 and bottom 40.
        float left = (float)(rect.getLeft() + width * this.scaleX);
        float right = (float)(rect.getRight() - width * this.scaleY);
        float top = (float)(rect.getTop() + height * this.offsetY);
        float bottom = (float)(rect.getBottom() - height * this.offsetX);
        return RectF.fromLTRB(left, top, right, bottom);
    }

    final double getOffsetX()
    {
        return this.offsetX;
    }

    final void setOffsetX(double value)
    {
        this.offsetX = value;
    }

    final double getOffsetY()
    {
        return this.offsetY;
    }

    final void setOffsetY(double value)
    {
        this.offsetY = value;
    }

    final double getScaleX() {
        return this.scaleX;
    }

    final void setScaleX(double value)
    {
        this.scaleX = value;
    }

    final double getScaleY()
    {
        return this.scaleY;
    }

    final void setScaleY(double value)
    {
        this.scaleY = value;
    }

    /**
     * The method returns true only when all four fractions count as zero under DoubleUtil.isZero.
     */
    final boolean isEmpty()
    {
        return  DoubleUtil.isZero(this.offsetX)
                && DoubleUtil.isZero(this.offsetY)
                && DoubleUtil.isZero(this.scaleX)
                && DoubleUtil.isZero(this.scaleY);
    }
}
