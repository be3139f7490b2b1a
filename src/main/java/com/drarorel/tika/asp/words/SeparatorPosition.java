/*
 * Holds the result of StyleSeparatorInserter's search: the paragraph to mark, the paragraph that
 * gets the separator, where a newly created end paragraph should be attached (a parent plus a
 * before or after anchor), and a done flag that decides whether a second pass runs.
 */
package com.drarorel.tika.asp.words;

final class SeparatorPosition
{
    public final Paragraph getStartParagraph()
	{
        return startParagraph;
    }
    public final void setStartParagraph(Paragraph value)
	{
        startParagraph = value;
    }

    public final Paragraph getEndParagraph()
	{
        return endParagraph;
    }
    public final void setEndParagraph(Paragraph value)
	{
		endParagraph = value;
    }
	private Paragraph endParagraph;

    public final CompositeNode getParent()
	{
		return parent;
    }
    public final void setParent(CompositeNode value)
	{
		parent = value;
    }
	/**
	 * Parent to attach a newly created end paragraph under, used with beforeNode or afterNode.
	 */
	private CompositeNode parent;

    public final Node getBeforeNode()
	{
		return beforeNode;
    }
    public final void setBeforeNode(Node value)
	{
		beforeNode = value;
    }
	private Node beforeNode;

    public final Node getAfterNode()
	{
		return afterNode;
    }
    public final void setAfterNode(Node value)
	{
		afterNode = value;
    }
	private Node afterNode;

    public final boolean isDone()
	{
		return done;
	}
    public final void setDone(boolean value)
	{
		done = value;
	}
    /**
     * Set during the end-paragraph search; a true value makes insertSeparator run the insertion a
     * second time.
     */
    private boolean done;

	private Paragraph startParagraph;
}
