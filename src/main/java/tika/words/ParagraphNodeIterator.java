/*
 * Node cursor tracking which run properties apply at the current position. Paragraph and table
 * nodes stage their paragraph break properties, while structured document tags and characters fill
 * pendingRun. While suppressed, moveNext reports success without advancing and clears pendingRun,
 * and acceptsNode returns true.
 */
package tika.words;

final class ParagraphNodeIterator extends NodeCursor2
{
	ParagraphNodeIterator(Iterable<Node> source, Paragraph origin)
	{
		super(source, origin);
	}

	@Override
	final boolean moveNext() throws Exception
	{
		if (suppressed)
		{
			pendingRun = null;
			return true;
		}

		return super.moveNext();
	}

	@Override
	protected final void onChar(char c)
	{
		// Only the first character after pendingRun was cleared sets it; later characters leave it
		// unchanged.
		if (pendingRun == null)
			pendingRun = getCurrentRun().getRunPr();
	}

	@Override
	protected final void onCharEmit(char c)
	{
		paragraphRun = getCurrentRun().getRunPr();
	}

	@Override
	protected final void onNodeStart()
	{
		if (isParagraphNode() || isTableNode())
			paragraphRun = getCurrentParagraph() != null ? getCurrentParagraph().getParagraphBreakRunPr() : null;

		if (getCurrentNode().getNodeType() == 28)
			pendingRun = ((StructuredDocumentTag)getCurrentNode()).getRunAttributes();
	}

	@Override
	protected final void onWordStart()
	{
		// Properties staged by a node or emitted character become pending at a word start;
		// paragraphRun is cleared so they are handed on once.
		pendingRun = paragraphRun;
		paragraphRun = null;
	}

	@Override
	final boolean acceptsNode()
	{
		return suppressed;
	}

	final void enableSuppression()
	{
		suppressed = true;
	}

	final void disableSuppression()
	{
		suppressed = false;
	}

	final RunProperties2 getPendingRun()
	{
		return pendingRun;
	}

	private RunProperties2 pendingRun;
	private RunProperties2 paragraphRun;
	private boolean suppressed;
}
