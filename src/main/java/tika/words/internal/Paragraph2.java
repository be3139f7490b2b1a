/*
 * Declares a paragraph as a list of styled runs and a format.
 */
package tika.words.internal;

import java.util.ArrayList;

public interface Paragraph2 {
    ArrayList<StyledNode> getRuns();
    ParagraphFormat getFormat();
}
