/*
 * Declares a styled node that also exposes its text.
 */
package tika.words.internal;

public interface TextRun extends StyledNode {
    String getText();
}
