/*
 * A chart object carrying a type code, a paragraph style, border and fill styles and a parent
 * title. All are set and read through plain accessors with no checks, and each stays null or 0
 * until set.
 */
package com.drarorel.tika.asp.words;

final class DrawingProperties extends ChartObject {
    private int type;
    private TableContext paragraphStyle;
    private Legend borderStyle;
    private ChartModel fillStyle;
    private OdfChartTitle parent;

    public DrawingProperties(OdfStyleRegistry document) {
        super(document);
    }

    public final int getType() {
        return type;
    }

    public final void setType(int value) {
        type = value;
    }

    public final TableContext getParagraphStyle() {
        return paragraphStyle;
    }

    public final void setParagraphStyle(TableContext paragraphStyle) {
        this.paragraphStyle = paragraphStyle;
    }

    public final Legend getBorderStyle() {
        return borderStyle;
    }

    public final void setBorderStyle(Legend borderStyle) {
        this.borderStyle = borderStyle;
    }

    public final ChartModel getFillStyle() {
        return fillStyle;
    }

    public final void setFillStyle(ChartModel fillStyle) {
        this.fillStyle = fillStyle;
    }

    public final OdfChartTitle getParent() {
        return parent;
    }

    public final void setParent(OdfChartTitle parent) {
        this.parent = parent;
    }
}
