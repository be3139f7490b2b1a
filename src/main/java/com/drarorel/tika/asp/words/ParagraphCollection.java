package com.drarorel.tika.asp.words;

import java.util.ArrayList;

/**
 * A collection of Paragraph nodes.
 */
public class ParagraphCollection extends NodeCollection<Paragraph> {
    /**
     * Creates new paragraph collection.
     */
    ParagraphCollection(CompositeNode parent) {
        // 8 is the node type of paragraphs
        super(parent, NodeType.PARAGRAPH, false);
    }

    /**
     * Gets paragraph by index from the collection.
     */
    @Override
    public Paragraph get(int index) {
        // The cast relies on the base collection holding only paragraph nodes.
        return (Paragraph) super.get(index);
    }

    /**
     * Copies all paragraphs of the collection into a new array.
     */
    @Override
    public Paragraph[] toArray() {
        ArrayList list = this.toList();
        // A zero-length typed array makes toArray allocate a Paragraph[] of the right size, so the
        // cast below holds.
        Paragraph[] paragraphs = new Paragraph[0];
        return (Paragraph[]) list.toArray(paragraphs);
    }
}
