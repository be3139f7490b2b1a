/*
 * Declares a styled text element that adds width, index, font and run creation to line metrics.
 */
package tika.words.internal;

public interface Element2 extends LineMetrics2 {
    Glyph2 createRun() throws Exception;

    double getWidth();

    void setWidth(double value);

    int getIndex();

    SizedFont getStyle();

    TextRun getText();
}
