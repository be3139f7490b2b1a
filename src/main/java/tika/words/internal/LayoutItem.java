/*
 * Declares a sized layout item with a type code and metrics that can create a canvas element.
 */
package tika.words.internal;

public interface LayoutItem {
    Canvas2 createElement() throws Exception;

    void setWidth(double width);

    double getWidth();

    int getType();

    LineMetrics2 getMetrics();

    double getHeight();

    void setHeight(double height);
}
