/*
 * Declares measuring a paragraph into a number and adjusting line metrics.
 */
package tika.words.internal;

public interface ContentMeasurer {
    double measureParagraph(Paragraph2 paragraph) throws Exception;

    LineMetrics2 adjustMetrics(LineMetrics2 metrics);
}
