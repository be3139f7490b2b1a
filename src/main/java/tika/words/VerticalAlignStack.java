/*
 * Tracks the vertical-align value in effect for nested style contexts as a stack of holders; each
 * push must be matched by a pop.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.ObjectStack;

final class VerticalAlignStack
{
	// region PUBLIC METHODS

	final VerticalAlignHolder peekAlign()
	{
		return stack.peek();
	}

	final void push(CssContext style)
	{
		PropertyValue val = null;
		// When skipAlign is set, the pushed holder carries null and nothing is inherited.
		// Otherwise a local vertical-align declaration wins, and without one the enclosing
		// holder's cell value is reused.
		if (!style.skipAlign)
		{
			// Local vertical-align applies
			CssDeclaration decl;
			if ((decl = CollectionUtil.safeCast(style.getStyle()
					.getDeclaration("vertical-align"), CssDeclaration.class)) != null)
				val = decl.getValue();

			// Else inherit from the enclosing entry
			if (val == null && this.stack.size() > 0)
				val = stack.peek().getCell();
		}

		stack.push(new VerticalAlignHolder(val));
	}

	final void pop()
	{
		stack.pop();
	}

	// endregion

	// region FIELDS

	private ObjectStack<VerticalAlignHolder> stack = new ObjectStack<VerticalAlignHolder>();

	// endregion
}
