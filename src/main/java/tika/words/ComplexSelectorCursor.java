/*
 * Walks document nodes against a ComplexSelector's steps, keeping two stacks: the step index to
 * test next and a depth value. Each matches call pushes one entry on each stack and apply pops
 * them, so the two calls must stay paired. A node is tested at the current step, then matchesFrom
 * checks the earlier steps through the node's owner or next node, depending on the combinator
 * type.
 */
package tika.words;

final class ComplexSelectorCursor extends SelectorBranch {

	ComplexSelectorCursor(ComplexSelector selector, int specificity) {
		super(selector, specificity);

		steps = selector.getStepsWithRoot();
		skips = new int[steps.length];

		// For each step, record the step to resume from once a descendant step has matched
		int currentSkipOffset = skips.length - 1;
		skips[skips.length - 1] = currentSkipOffset;
		for (int i = skips.length - 1; i > 0; i--) {
			if (steps[i] instanceof DescendantCombinator) {
				skips[i - 1] = currentSkipOffset;
				currentSkipOffset = i - 1;
			} else {
				skips[i - 1] = -1;
			}
		}

		this.indexState.push(currentSkipOffset);
		this.countState.push(0);

	}

	@Override
	final boolean matches(XmlNode document) {
		final int position = this.indexState.getCount();
		this.countState.getCount();

		int currentPos = this.indexState.peek();
		int currentDepth = this.countState.peek();

		boolean isMatch = false;
		int nextPos = currentPos;

		// Nodes with content are never tested; they push the unchanged index and depth.
		if (!document.hasContent()) {
			if (matchesFrom(document, currentPos, position, currentDepth) == true) {
				isMatch = true;
				nextPos = this.skips[currentPos];
			}
		}

		this.indexState.push(nextPos);
		// After the index advances, the depth records the stack height at which it advanced, which
		// the child check in matchesFrom compares against.
		if (nextPos != currentPos) {
			currentDepth = this.indexState.getCount();
		}
		this.countState.push(currentDepth);

		if (isMatch && currentPos == steps.length - 1) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	final void apply() {
		this.indexState.getCount();
		this.countState.getCount();
		this.indexState.pop();
		this.countState.pop();
	}

	private boolean matchesFrom(XmlNode document, int offset, int position, int depth) {
		if (document == null) {
			return false;
		}

		// Match the step at this offset, then follow its combinator back to the earlier steps.
		if (!steps[offset].getSelector().matches(document, getSpecificity())) {
			return false;
		}

		Combinator current = steps[offset];
		// Step 0 is always a DescendantCombinator from getStepsWithRoot, so the recursion stops
		// there before offset can drop below zero.
		if (steps[offset] instanceof DescendantCombinator) {
			return true;
		} else if (current instanceof AdjacentCombinator) {
			XmlNode parent = document.getOwner();
			while (parent != null) {
				if (matchesFrom(parent, offset - 1, position, depth)) {
					return true;
				}
				parent = parent.getOwner();
			}
		} else if (current instanceof AdjacentSiblingCombinator) {
			XmlNode sibling = document.getOwner();
			if (matchesFrom(sibling, offset - 1, position, depth)) {
				return true;
			}
		} else if (current instanceof ChildCombinator) {
			// A child step fails once the position has fallen to the recorded depth.
			if (position <= depth)
				return false;
			else if (matchesFrom(document.getNext(), offset - 1, position - 1, depth)) {
				return true;
			}
		} else
			throw new IllegalStateException("Unknown combinator type.");

		return false;
	}

	private Combinator[] steps;
	private int[] skips;
	private tika.words.internal.IntStack indexState = new tika.words.internal.IntStack();
	private tika.words.internal.IntStack countState = new tika.words.internal.IntStack();
}
