/*
 * Keeps a stack of BorderMerger scopes, one per pushed property context. Each new merger is linked
 * to the one below it. Paragraphs and tables are handed to the top scope, each wrapped in a
 * PaddingGroup of their own properties. popContext removes the top scope and flushes it, so pushes
 * and pops must be paired.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ObjectStack;

final class StyleScopeStack
{
	final void pushContext(PropertySet context)
	{
		BorderMerger wi;
		// The bottom scope gets a null parent.
		if(stack.size() > 0)
			wi = this.stack.peek();
		else
			wi = null;
		this.stack.push(new BorderMerger(wi, new PaddingGroup(context)));
	}

	final void popContext() throws Exception
	{
		this.stack.size();
		this.stack.pop().flush();
	}

	final void addParagraph(Paragraph paragraph)
	{
		addParagraphWithType(paragraph, PropertySet.EMPTY);
	}

	final void addParagraphWithType(Paragraph paragraph, PropertySet type)
	{
		// Paragraphs added while no scope is open are ignored.
		if (this.stack.size() != 0)
		{
			this.stack.peek().addParagraph(paragraph, new PaddingGroup(type));
		}
	}

	final void addTable(Table table, PropertySet inferredProps)
	{
		// As with paragraphs, tables are ignored when the stack is empty.
		if (this.stack.size() != 0)
		{
			this.stack.peek().addTable(table, new PaddingGroup(inferredProps));
		}
	}

	private ObjectStack<BorderMerger> stack = new ObjectStack<>();
}
