/*
 * Declares a layout box with position, visibility, metrics, a move to a level and coordinates, and
 * glyph run creation.
 */
package tika.words.internal;

public interface Box {
    void moveTo(int level, double x, double y);

    Glyph2 createRun() throws Exception;

    double getPosition();

    void setPosition(double value);

    LineMetrics2 getMetrics();

    boolean isVisible();

    /**
     * Sets visibility even though its name reads like a query.
     */
    void isVisible(boolean value);
}
