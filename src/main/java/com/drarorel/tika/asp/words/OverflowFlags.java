/*
 * Records whether a width and a height exceed given maximums; fromBits reads both from one packed
 * long, and ofOverflow reads them from two FlaggedInt values.
 */
package com.drarorel.tika.asp.words;

//溢出(宽和高)标志.
final class OverflowFlags
{
    private boolean overflowWidth;//宽度溢出
    private boolean overflowHeight; //高度溢出

    OverflowFlags()
    {
        this(false, false);
    }

    OverflowFlags(boolean overflowWidth, boolean overflowHeight)
    {
        this.overflowWidth = overflowWidth;
        this.overflowHeight = overflowHeight;
    }

    final boolean getOverflowWidth()
    {
        return this.overflowWidth;
    }

    final boolean getOverflowHeight()
    {
        return this.overflowHeight;
    }

    /*
    * 从打包的宽高数值生成标志.
    * */
    static OverflowFlags fromBits(long width, int absMaxWidth, int absMaxHeight)
    {
        // Width is read as the low 32 bits reinterpreted as a float; height as the high 32 bits.
        return new OverflowFlags(Float.intBitsToFloat((int) width) > absMaxWidth,
                com.drarorel.tika.asp.words.internal.FixedPoint.getY(width) > absMaxHeight);
    }

    /*
    * 根据两个高度和宽度创建一个标记
    * */
    static OverflowFlags ofOverflow(FlaggedInt width, FlaggedInt height, int absMaxWidth, int absMaxHeight)
    {
        // A marked FlaggedInt never counts as overflowing; otherwise only a value strictly above
        // the maximum does, so a width of 600 with a maximum of 600 gives false.
        boolean overflowWidth = !width.isMarked() && width.getValue() > absMaxWidth;
        boolean overflowHeight = !height.isMarked() && height.getValue() > absMaxHeight;
        return new OverflowFlags(overflowWidth, overflowHeight);
    }
}
