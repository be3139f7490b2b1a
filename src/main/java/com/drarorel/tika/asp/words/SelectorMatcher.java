/*
 * Matches a SelectorChain incrementally, one node at a time. The parts are split into segments,
 * each beginning at a space-prefixed part. Two parallel stacks record, for each node passed in,
 * the segment end being sought and the stack depth at which that segment became active. Each
 * matches call pushes one frame onto both stacks and apply pops one, so every matches call must be
 * paired with one apply.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.IntStack;

final class SelectorMatcher extends ElementMatcher {

	//region Construction

	SelectorMatcher(SelectorChain chain, int level) {
		super(chain, level);
		parts = chain.getPartsWithRoot();
		skipTable = new int[parts.length];
		int lowStart = skipTable.length - 1;

		// This will be the initial index.
		skipTable[skipTable.length - 1] = lowStart;
		// skipTable holds, at each segment end, the last index of the next segment and -1
		// elsewhere. The final entry points to itself. For example, parts [space b, space a, child
		// c] give {2, -1, 2} and a start index of 0. Once b matches, the matcher seeks index 2,
		// whose check climbs through the child step to index 1.
		for (int i = skipTable.length - 1; i > 0; i--)
			if (parts[i] instanceof SpacePrefixedNode) {
				skipTable[i - 1] = lowStart;
				lowStart = i - 1;
			} else {
				skipTable[i - 1] = -1;
			}

		indexStack.push(lowStart);
		countStack.push(0);
	}

	//endregion

	//region Overrides

	@Override
	final boolean matches(XmlNode node) {
		indexStack.getCount();
		countStack.getCount();
		int index = indexStack.peek();
		int count = countStack.peek();

		boolean matches = false;

		// Nodes where isElement() is true are never tested but still push a frame.
		if (!node.isElement()) {
			matches = matchRecursive(node, index, indexStack.getCount(), count);
		}

		boolean increment = matches;
		int curIndex;
		if (increment) {
			curIndex = skipTable[index];
		} else {
			curIndex = index;
		}

		indexStack.push(curIndex);
		// count moves to the new depth only when the index advances, so a child step cannot climb
		// above the node where the previous segment matched.
		if (curIndex != index)
			count = indexStack.getCount();
		countStack.push(count);

		// A match at an earlier segment end only advances the index for later frames; a full match
		// is reported only at the last part.
		return matches && index == parts.length - 1;
	}

	@Override
	final void apply() {
		indexStack.getCount();
		countStack.getCount();
		indexStack.pop();
		countStack.pop();
	}

	//endregion
	
	//region Implementation

	private boolean matchRecursive(XmlNode par, int index, int count, int target) {
		for (XmlNode cur = par; cur != null; cur = cur.getLastChild()) {

			// Is this a match for the selector at this position?
			if (!parts[index].getSelector().matches(cur, getOrder()))
				return false;

			// If this is the top of the parts hierarchy, we're done.
			SelectorPart part = parts[index];
			if (parts[index] instanceof SpacePrefixedNode)
				return true;

			if (part instanceof TildeNode) {
				cur = cur.getLastChild();
				while (cur != null) {
					if (matchRecursive(cur, index - 1, count, target))
						return true;
					cur = cur.getLastChild();
				}
				return false;

			} else if (part instanceof CalcSumTerm) {
				// Continue with the next node and the previous part.
			} else if (part instanceof ChildCombinator) {
				if (count <= target)
					return false;
				return matchRecursive(cur.getParent(), index - 1, count - 1, target);
			} else {
				throw new IllegalStateException("Unknown combinator type.");
			}
			index--;
		}

		return false;
	}

	//endregion

	//region Fields

	private IntStack indexStack = new IntStack();
	private IntStack countStack = new IntStack();
	private int[] skipTable;
	private SelectorPart[] parts;

	//endregion

}
