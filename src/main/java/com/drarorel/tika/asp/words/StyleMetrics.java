/*
 * Copies seven style values from a constraint graph, each looked up by a fixed index, into float
 * fields at construction, so later changes to the graph are not seen here.
 */
package com.drarorel.tika.asp.words;

/**
 * 样式信息.
 */
final class StyleMetrics {
    /**
     * 初始化.
     */
    public StyleMetrics(ConstraintGraph graph) {
        // Line weight, both arrow sizes and offset go through ValueConverter.toLength, while
        // margin, radius and spacing go through toScalar.
        this.lineWeight = ValueConverter.toLength(graph.getIndexed(8));
        this.arrowLength = ValueConverter.toLength(graph.getIndexed(4));
        this.arrowWidth = ValueConverter.toLength(graph.getIndexed(15));
        this.margin = ValueConverter.toScalar(graph.getIndexed(16));
        this.offset = ValueConverter.toLength(graph.getIndexed(13));
        this.radius = ValueConverter.toScalar(graph.getIndexed(62));
        this.spacing = ValueConverter.toScalar(graph.getIndexed(17));
    }

    /**
     * 线条宽度
     */
    public final float getLineWeight() {
        return this.lineWeight;
    }

    private float lineWeight;

    /**
     * 箭头长度
     */
    public final float getArrowLength() {
        return this.arrowLength;
    }

    private float arrowLength;

    /**
     * 箭头宽度
     */
    public final float getArrowWidth() {
        return this.arrowWidth;
    }

    private float arrowWidth;

    /**
     * 边距.
     */
    public final float getMargin() {
        return this.margin;
    }

    private float margin;

    /**
     * 偏移量.
     */
    public final float getOffset() {
        return this.offset;
    }

    private float offset;

    /**
     * 圆角半径
     */
    public final float getRadius() {
        return this.radius;
    }

    private float radius;

    /**
     * 相邻间距.
     */
    public final float getSpacing() {
        return this.spacing;
    }

    private float spacing;
}
