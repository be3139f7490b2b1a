/*
 * Holds one run's text and its stack of explicit directions, stored as ints from the outermost
 * embedding in. BidiReorderer reads the stack by depth to open and close embedding controls
 * between runs. Null text is stored as an empty string, so the reorderer can always append it.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * Input of the bidi reorderer: the text of one run with the explicit directions around it.
 * <p>
 * The embeddings are the directions of the enclosing embeddings from the outermost in, 0 for
 * left-to-right and 1 for right-to-left (for example the unicode-bidi: embed elements around an
 * HTML text node). A run may instead force one direction for itself, like a run marked
 * right-to-left in a document.
 */
public final class BidiRun
{
    private final String text;
    private final int[] embeddings;

    public BidiRun(String text, FloatUtil embeddings)
    {
        this.text = text == null ? "" : text;
        // Null embeddings give an empty stack, so the run takes the direction of its characters.
        // Each value is read through embeddings.get and stored as an int.
        int[] values = new int[embeddings == null ? 0 : embeddings.getLength()];
        for (int i = 0; i < values.length; i++)
            values[i] = embeddings.get(i);
        this.embeddings = values;
    }

    /**
     * A run that forces right-to-left or left-to-right for itself; with neither flag it takes the
     * direction of its characters. Right-to-left wins when both are set.
     */
    public BidiRun(String text, boolean rightToLeft, boolean leftToRight)
    {
        this.text = text == null ? "" : text;
        // A forced direction is one embedding of depth one; 1 marks right-to-left, 0
        // left-to-right.
        if (rightToLeft)
            this.embeddings = new int[] { 1 };
        else if (leftToRight)
            this.embeddings = new int[] { 0 };
        else
            this.embeddings = new int[0];
    }

    public String getText()
    {
        return text;
    }

    int getEmbeddingCount()
    {
        return embeddings.length;
    }

    /**
     * Direction of the embedding at depth index: 0 left-to-right, anything else right-to-left.
     */
    int getEmbedding(int index)
    {
        return embeddings[index];
    }
}
