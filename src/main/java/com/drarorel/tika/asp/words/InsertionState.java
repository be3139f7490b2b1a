/*
 * Serves as the NodePairListener called for each source node and its clone during an insertion.
 * onNodeCloned sorts each pair by kind and updates the state that the accessors read later. It
 * counts sections and uses the first one to decide, once, whether the source has a single section.
 * It keeps paragraph clones in order and remembers the last source run.
 */
package com.drarorel.tika.asp.words;

import java.util.ArrayList;

/**
 * Watches the nodes copied while a document is inserted into another: it collects the new
 * paragraphs, remembers the last source run, and tells which source section is being inserted.
 */
final class InsertionState implements NodePairListener
{
    @Override
    public void onNodeCloned(Node source, Node clone)
    {
        // The checks run section, paragraph, then run, and only the first match applies. The run
        // test looks at the source node, not the clone.
        if (clone instanceof Section)
        {
            sectionCount++;
            if (sectionCount == 1)
            {
                // A source whose getDocument() is not a Document leaves singleSection false, so
                // isInline reports false.
                Document sourceDocument = source.getDocument() instanceof Document
                        ? (Document) source.getDocument() : null;
                singleSection = sourceDocument != null && sourceDocument.getSections().getCount() == 1;
            }
        }
        else if (clone instanceof Paragraph)
        {
            addedParagraphs.add((Paragraph) clone);
        }
        else if (source instanceof Run)
        {
            sourceRun = (Run) source;
        }
    }

    /**
     * True when the source document has a single section, so only its body is inserted and the
     * destination keeps its own section formatting.
     */
    final boolean isInline()
    {
        return singleSection;
    }

    /**
     * True while the section being inserted is the first of the source document; its body goes
     * into the section at the insertion point, later ones become sections of their own.
     */
    final boolean isAtSectionStart()
    {
        return sectionCount <= 1;
    }

    /**
     * True until a source run has been copied.
     */
    final boolean isFresh()
    {
        return sourceRun == null;
    }

    /**
     * The source run copied last, or null.
     */
    final Run getSourceRun()
    {
        return sourceRun;
    }

    /**
     * The paragraph copies made so far, in copy order.
     */
    final ArrayList<Paragraph> getAddedParagraphs()
    {
        return addedParagraphs;
    }

    private final ArrayList<Paragraph> addedParagraphs = new ArrayList<Paragraph>();
    private Run sourceRun;
    private int sectionCount;
    private boolean singleSection;
}
