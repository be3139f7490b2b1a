/*
 * Mutable holder for one insertion: a source paragraph, a new paragraph, the parent node to insert
 * into, the nodes before and after the insertion point, and a completion flag. The setters store
 * values without checks, so each field stays null or false until it is set.
 */
package tika.words;

final class InsertionState
{
	public final Paragraph getSourceParagraph()
	{
		return sourceParagraph;
	}

	public final void setSourceParagraph(Paragraph value)
	{
		sourceParagraph = value;
	}

	public final Paragraph getNewParagraph()
	{
		return newParagraph;
	}

	public final void setNewParagraph(Paragraph value)
	{
		newParagraph = value;
	}

	public final CompositeNode getParentNode()
	{
		return parentNode;
	}

	public final void setParentNode(CompositeNode value)
	{
		parentNode = value;
	}

	public final Node getNodeBefore()
	{
		return nodeBefore;
	}

	public final void setNodeBefore(Node value)
	{
		nodeBefore = value;
	}

	public final Node getNodeAfter()
	{
		return nodeAfter;
	}

	public final void setNodeAfter(Node value)
	{
		nodeAfter = value;
	}

	/// <summary>
	/// Gets or sets a value indicating whether the insertion is finished.
	/// </summary>
	public final boolean isComplete()
	{
		return complete;
	}

	public final void setComplete(boolean value)
	{
		complete = value;
	}

	private Paragraph sourceParagraph;
	private Paragraph newParagraph;
	private CompositeNode parentNode;
	private Node nodeBefore;
	private Node nodeAfter;
	/**
	 * Defaults to false, so a state whose setComplete was never called reports an unfinished
	 * insertion.
	 */
	private boolean complete;
}
