/*
 * Holds a width and height, both starting at zero, that callers grow by a margin or by union with
 * another size.
 */
package com.drarorel.tika.asp.words;

/**
 * 表示一个二维的矩形尺寸。
 */
final class SizeAccumulator {
    /**
     * 添加一个指定边距的尺寸。
     *
     * @param n 边距。
     */
    final void expand(double n) {
        // The margin is added once to each dimension, so 10×4 expanded by 2 becomes 12×6.
        width += n;
        height += n;
    }

    /**
     * 获取两个尺寸的并集。
     *
     * @param size 要计算的其中一个尺寸。
     */
    final void unionWith(SizeAccumulator size) {
        // Each dimension takes its own maximum, so 10×4 united with 6×8 becomes 10×8.
        width = Math.max(width, size.width);
        height = Math.max(height, size.height);
    }

    /**
     * 创建一个与当前实例相同的 SizeAccumulator 实例的副本。
     */
    final SizeAccumulator copy() {
        // The copy is independent, so later changes to either size do not affect the other.
        SizeAccumulator size = new SizeAccumulator();
        size.width = width;
        size.height = height;
        return size;
    }

    /**
     * 获取尺寸的宽度。
     */
    final double getWidth() {
        return width;
    }

    /**
     * 设置尺寸的宽度。
     */
    final void setWidth(double value) {
        width = value;
    }

    private double width;

    /**
     * 获取尺寸的高度。
     *
     * @return 获得尺寸的高度。
     */
    final double getHeight() {
        return height;
    }

    /**
     * 修改尺寸的高度。
     *
     * @param value 要修改的高度值。
     */
    final void setHeight(double value) {
        height = value;
    }

    private double height;
}
