/*
 * Holds the on/off switches for an axis's tick labels, line, major grid and minor grid, plus its
 * text style and label format. AxisLayout reads these to decide what to measure and which grid
 * edges to draw.
 */
package tika.words;

final class AxisOptions implements Cloneable {
    private boolean tickLabels;
    private boolean lineVisible;
    private boolean majorGrid;
    private boolean minorGrid;
    private ShapeProperties2 textStyle;
    private Paragraph2 labelFormat;

    /**
     * Shallow clone first, then the two style objects are replaced with their own copy() results.
     */
    final AxisOptions copy() {
        AxisOptions copy = (AxisOptions) memberwiseClone();
        if (textStyle != null)
            copy.textStyle = textStyle.copy();
        if (labelFormat != null)
            copy.labelFormat = labelFormat.copy();
        return copy;
    }

    final boolean isTickLabels() {
        return tickLabels;
    }

    final void setTickLabels(boolean arg) {
        this.tickLabels = arg;
    }

    final boolean isLineVisible() {
        return lineVisible;
    }

    final void setLineVisible(boolean arg) {
        this.lineVisible = arg;
    }

    final boolean isMajorGrid() {
        return majorGrid;
    }

    final void setMajorGrid(boolean arg) {
        this.majorGrid = arg;
    }

    final boolean isMinorGrid() {
        return minorGrid;
    }

    final void setMinorGrid(boolean arg) {
        this.minorGrid = arg;
    }

    /**
     * Created on first access, so this never returns null; a copy made before first access keeps
     * null and creates its own later.
     */
    final ShapeProperties2 getTextStyle() {
        if (textStyle == null)
            textStyle = new ShapeProperties2();
        return textStyle;
    }

    final Paragraph2 getLabelFormat() {
        if (labelFormat == null)
            labelFormat = new Paragraph2();
        return labelFormat;
    }

    /**
     * Turns the checked CloneNotSupportedException into an unchecked one, so copy() needs no
     * throws clause.
     */
    private Object memberwiseClone() {
        try {
            return clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
