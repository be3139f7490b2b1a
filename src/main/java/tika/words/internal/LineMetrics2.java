/*
 * Declares line metrics as doubles: ascent, descent, line spacing and height.
 */
package tika.words.internal;

public interface LineMetrics2 {
    double getAscent();
    double getLineSpacing();
    double getDescent();
    double getHeight();
}
