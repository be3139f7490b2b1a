/*
 * Declares rendering a box at coordinates and a level, with settable offsets and level and a
 * readable scale.
 */
package tika.words.internal;

public interface PageRenderer {
    void renderBox(Box box, ContentMeasurer measurer, double x, double y, int level);

    void setOffsetX(double offset);

    void setOffsetY(double offset);

    double getScale();

    void setLevel(int level);
}
