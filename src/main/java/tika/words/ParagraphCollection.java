/*
 * Narrows a node collection to Paragraph results: get casts each item, and toArray copies the list
 * into a typed array.
 */
package tika.words;

import java.util.ArrayList;

/** Provides typed access to a collection of paragraphs. */
public class ParagraphCollection extends NodeCollection<Paragraph> {
    ParagraphCollection(CompositeNode parent) {
        super(parent, 8, false);
    }

    @Override
    public Paragraph get(int index) {
        return (Paragraph) super.get(index);
    }

    @Override
    public Paragraph[] toArray() {
        ArrayList<Paragraph> list = toList();

        Paragraph[] paragraphs=new Paragraph[0];
        // Passing a zero-length array makes toArray allocate one of the list's exact size.
        return list.toArray(paragraphs);
    }
}
