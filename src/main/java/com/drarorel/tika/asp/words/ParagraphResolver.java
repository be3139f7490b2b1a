/*
 * Finds the paragraph a field should use. The field's handler is asked first. When it returns
 * null, the onFallback hook runs, and the field's section is scanned forward from its start for
 * the first paragraph that convertParagraph turns into a result. Subclasses supply the conversion
 * and may hook fallback and finish.
 */
package com.drarorel.tika.asp.words;

abstract class ParagraphResolver
{
	protected final Paragraph resolveParagraph(Field field)
		throws Exception
	{
		field.getFieldContext().ensureLoaded();
		
		Paragraph result = field.getFieldContext().getHandler()
			.buildParagraph(field.getStart(), this);
		
		if (result == null)
		{
			this.onFallback();
			result = this.findParagraph(field.getStart().getAncestor(NodeType.SECTION), true, true);
		}
		
		return result;
	}
	
	final void finish()
	{
		this.onFinish();
	}
	
	protected void onFinish()
	{
	}
	
	protected void onFallback()
	{
	}
	
	protected final Paragraph findParagraph(Node start, boolean forward, boolean includeStart)
		throws Exception
	{
		// forward XOR includeStart puts the cursor at the end of start, otherwise at its start.
		// With includeStart the first pass tests the current node without moving, so a forward
		// scan from a section begins at the section itself.
		NodeCursor enumerator = (forward ^ includeStart)
			? NodeCursor.endAt(start)
			: NodeCursor.startAt(start);
		
		boolean include = includeStart;
		while (include || enumerator.moveWithOptions(null, forward, true, true, false, true))
		{
			include = false;

			Paragraph result = this.paragraphFrom(enumerator.getNode());
			if (result != null)
			{
				return result;
			}
		}
		
		return null;
	}
	
	final Paragraph paragraphFrom(Node node)
		throws Exception
	{
		if ((node != null && node.getNodeType() == NodeType.PARAGRAPH))
		{
			return this.convertParagraph((Paragraph) node);
		}
		
		return null;
	}

	abstract Paragraph convertParagraph(Paragraph source)
		throws Exception;

	abstract boolean canContinue();
	
	boolean accepts(Paragraph paragraph)
	{
		return false;
	}
}
