package com.drarorel.tika.asp.words;

final class ShapeLayout5 {
    /**
     * The values array is kept as passed, so later changes by the caller show through getValues().
     */
    ShapeLayout5(String name, double left, double top, double skippedValue, double right, double bottom, double trailingValue, int startIndex, int endIndex, double[] values) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
        this.values = values;
    }

    final double getLeft() {
        return left;
    }

    final double getTop() {
        return top;
    }

    final double getRight() {
        return right;
    }

    final double getBottom() {
        return bottom;
    }

    final int getStartIndex() {
        return startIndex;
    }

    final int getEndIndex() {
        return endIndex;
    }

    final double[] getValues() {
        return values;
    }

    private double left;
    private double top;
    private double right;
    private double bottom;
    private int startIndex;
    private int endIndex;
    private double[] values;
}
