/*
 * Declares painting rectangles, shape sources and combined geometry, plus beginPaint and endPaint
 * calls.
 */
package tika.words.internal;

public interface Painter {
    void beginPaint();

    void endPaint();

    void paint(RectGeometry rect);

    void paint(ShapeSource source) throws Exception;

    void paint(CombinedGeometry combined);
}
