/*
 * Holds a column's absolute width, relative width and optimal-width flag, as filled by
 * TableStyleReader.readColumnAttributes.
 */
package tika.words;

/**
 * Holds all table:table-column formatting.
 */
class ColumnStyle extends FamilyStyle {


    final int getWidth() {
        return width;
    }

    final void setWidth(int width) {
        this.width = width;
    }

    final int getRelWidth() {
        return relWidth;
    }

    final void setRelWidth(int relWidth) {
        this.relWidth = relWidth;
    }

    final int getUseOptimalWidth() {
        return useOptimalWidth;
    }

    final void setUseOptimalWidth(int useOptimalWidth) {
        this.useOptimalWidth = useOptimalWidth;
    }

    /**
     * Integer.MIN_VALUE marks a width no attribute set.
     */
    private int width = Integer.MIN_VALUE;
    private int relWidth = Integer.MIN_VALUE;
    /**
     * 0 means unset; readColumnAttributes stores 2 for true and 1 for false.
     */
    private int useOptimalWidth = 0;
}
