/*
 * Holds one border loaded from a property set, plus a distance read under a second key, and copies
 * that style or distance onto other Border objects.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.StringUtil2;

import com.drarorel.tika.asp.words.internal.DoubleUtil;
import com.drarorel.tika.asp.words.internal.StringUtil;

final class BorderDescriptor
{
    BorderDescriptor(PropertySet src, int borderKey, String distanceKey)
    {
        StringUtil2.isNotEmpty(distanceKey);
        mBorder = new Border();
        NodeUtils.loadBorder(src, borderKey, mBorder);
        mDistance = src.getNumber(distanceKey);
    }

    final void copyBorderStyle(Border dst)
    {
        // An invisible source border leaves dst untouched, so its own style, width and color stay.
        if (!mBorder.isVisible())
            return;

        dst.setLineStyle(mBorder.getLineStyle());
        dst.setLineWidth(mBorder.getLineWidth());
        dst.setColorValue(mBorder.getColorValue());
    }

    final void applyWidth(Border dstBorder)
    {
        // A distance that DoubleUtil treats as zero is not copied, so dstBorder keeps its existing
        // distance.
        if (hasWidth())
            dstBorder.setDistanceUnchecked(mDistance);
    }

    final boolean isVisible()
    {
        return mBorder.isVisible();
    }

    final int getLineStyle()
    {
        return mBorder.getLineStyle();
    }

    final boolean hasWidth()
    {
        return !DoubleUtil.isZero(mDistance);
    }

    final double getWidth()
    {
        // A near-zero stored distance is reported as exactly 0.
        if (hasWidth())
            return mDistance;
        else
            return 0;
    }

    private Border mBorder;
    private double mDistance;
}
