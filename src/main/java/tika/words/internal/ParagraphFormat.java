/*
 * Declares alignment and margins; indent and spacing come back as ContentMeasurer objects, not
 * numbers.
 */
package tika.words.internal;

public interface ParagraphFormat {
    int getAlignment();
    double getLeftMargin();
    double getRightMargin();
    ContentMeasurer getFirstLineIndent();
    ContentMeasurer getSpaceBefore();
    ContentMeasurer getSpaceAfter();
}
