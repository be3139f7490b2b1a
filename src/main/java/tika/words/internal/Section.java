/*
 * Declares a section as a list of paragraphs plus a counter.
 */
package tika.words.internal;

import java.util.ArrayList;

public interface Section {
    ArrayList<Paragraph2> getParagraphs();
    Counter getCounter();
}
