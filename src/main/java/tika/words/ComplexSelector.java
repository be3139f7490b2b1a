/*
 * Represents a head selector followed by combinators, each tied to the selector after it. Its
 * specificity is computed once, in the constructor, as the sum over the head and every
 * combinator's selector. Format and description join the head's text with each combinator's text
 * in order. Matching goes through a ComplexSelectorCursor, which reads the steps via
 * getStepsWithRoot.
 */
package tika.words;

import tika.words.internal.CollectionUtil;

import java.util.ArrayList;

final class ComplexSelector extends Selector {

	ComplexSelector(Selector2 head, ArrayList<Combinator> tail) {
		tail.size();

		this.head = head;
		this.tail = tail;

		// Specificity is the specificity of A + B + C
		InlineVersion s = head.getSpecificity();
		for (Combinator t : tail)
			s = s.plus(t.getSelector().getSpecificity());
		specificity = s;
	}

	@Override
	final int getDepth() {
		// The depth comes from the final step's selector, so the tail must hold at least one
		// combinator here.
		return tail.get(tail.size() - 1).getSelector().getDepth();
	}

	@Override
	final InlineVersion getSpecificity() {
		return specificity;
	}

	@Override
	final String format(boolean pretty) {
		StringBuilder result = new StringBuilder();

		CollectionUtil.append(result, head.format(pretty));
		for (Combinator c : tail)
			CollectionUtil.append(result, c.format(pretty));

		return result.toString();
	}

	@Override
	final SelectorBranch createCursor(int specificity) {
		return new ComplexSelectorCursor(this, specificity);
	}

	final Combinator[] getStepsWithRoot() {
		Combinator[] combinators = new Combinator[tail.size() + 1];
		// Wrapping the head lets the cursor treat every step as a combinator; tail element i lands
		// at index i + 1.
		combinators[0] = new DescendantCombinator(head);

		for (int i = 0; i < tail.size(); i++)
			combinators[i + 1] = tail.get(i);

		return combinators;
	}

	@Override
	protected final String describeInternal() {
		StringBuilder sb = new StringBuilder();
		CollectionUtil.append(sb, head.describe());

		for (Combinator t : tail)
			CollectionUtil.append(sb, t.describeInternal());

		return sb.toString();
	}

	private Selector2 head;
	private ArrayList<Combinator> tail;

	private InlineVersion specificity;

}
