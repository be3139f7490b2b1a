/*
 * Positions a box of a packed size inside a destination rectangle using two stored alignment
 * codes. load reads the codes from a string map, and align applies them. Width is the low 32 bits
 * of the size read as float bits, and height comes from FloatUtil.unpackY. The returned rectangle
 * keeps that size at the computed point.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.FixedPoint;
import com.drarorel.tika.asp.words.internal.FloatUtil;
import com.drarorel.tika.asp.words.internal.OrderedMap;
import com.drarorel.tika.asp.words.internal.RectF;

/**
 * 对齐方式
 */
final class Alignment {
    /**
     * 通过horzAlign，vertAlign初始化.
     */
    private Alignment(int horzAlign, int vertAlign) {
        this.horzAlign = horzAlign;
        this.vertAlign = vertAlign;
    }

    /**
     * Missing keys keep horizontal 0 and vertical 1, which align centers on both axes.
     */
    public static Alignment load(OrderedMap<String> d) {
        int horzAlign = 0;
        int vertAlign = 1;
        if (d.containsKey("horzAlign")) {
            horzAlign = Alignments.parseHorizontalAlignment(d.get("horzAlign"));
        }
        if (d.containsKey("vertAlign")) {
            vertAlign = Alignments.parseVerticalAlignment(d.get("vertAlign"));
        }
        return new Alignment(horzAlign, vertAlign);
    }

    private int horzAlign;
    private int vertAlign;

    public final RectF align(long size, RectF dest) {
        float x;
        switch (this.horzAlign) {
            // 居中
            case 0:
                // Splits the leftover width evenly: dest left 10, width 100 and box width 40 give
                // x = 10 + 60 / 2 = 40.
                x = dest.getLeft() + (dest.getWidth() - Float.intBitsToFloat((int) size)) / 2f;
                break;
            // 左对齐
            case 1:
            case 2:
                x = dest.getLeft();
                break;
            // 右对齐
            case 3:
                x = dest.getLeft() + (dest.getWidth() - Float.intBitsToFloat((int) size));
                break;
            // Any code other than 0 to 3 fails here, when align runs, not when load runs.
            default:
                throw new IllegalStateException("Unexpected alignment.");
        }

        float y;
        switch (this.vertAlign) {
            // 底部
            case 0:
                // Places the box's far edge at top plus height, leaving the whole leftover height
                // before it.
                y = dest.getTop() + (dest.getHeight() - FloatUtil.unpackY(size));
                break;
            // 居中
            case 1:
                y = dest.getTop() + (dest.getHeight() - FloatUtil.unpackY(size)) / 2f;
                break;
            // 顶部
            case 2:
            case 3:
                y = dest.getTop();
                break;
            default:
                throw new IllegalStateException("Unexpected alignment.");
        }

        return new RectF(FixedPoint.pack(x, y), size);
    }
}
