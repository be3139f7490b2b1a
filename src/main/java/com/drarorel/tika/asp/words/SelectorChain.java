/*
 * Holds a selector chain as a base selector plus an ordered list of parts, each wrapping a
 * selector. Specificity is summed once at construction. CSS text and keys are built by appending
 * the base, then each part in order. getPartsWithRoot puts the base, wrapped as a space-prefixed
 * part, at index 0 ahead of the parts for SelectorMatcher.
 */
package com.drarorel.tika.asp.words;

import java.util.ArrayList;

final class SelectorChain extends CssSelector {
	
	//region Construction
	
	SelectorChain(Selector preceding, ArrayList<SelectorPart> parts) {
		parts.size();
		this.base = preceding;
		this.parts = parts;
		// The sum is cached, so parts added to the shared list after construction do not change
		// getSpecificity.
		this.specificity = preceding.getSpecificity();
		for (SelectorPart sy : parts) {
			this.specificity = specificity.plus(sy.getSelector().getSpecificity());
		}
	}
	
	//endregion
	
	
	//region Overrides
	
	@Override
	final int getWeight() {
		// Precondition: parts is non-empty, since an empty list makes get(-1) throw.
		return parts.get(parts.size() - 1).getSelector().getWeight();
	}

	@Override
	final Version getSpecificity() {
		return specificity;
	}

	@Override
	final String toCss(boolean compact) {
		StringBuilder sb;
		com.drarorel.tika.asp.words.internal.NodeUtils.append(sb = new StringBuilder(), base.toCss(compact));
		for (SelectorPart sy : parts) {
			com.drarorel.tika.asp.words.internal.NodeUtils.append(sb, sy.toCss(compact));
		}
		
		return sb.toString();
	}
	
	@Override
	final ElementMatcher createMatcher(int level) {
		return new SelectorMatcher(this, level);
	}

	//endregion
	
	
	//region API
	
	final SelectorPart[] getPartsWithRoot() {
		SelectorPart[] result;
		// The array is one slot longer than parts, so two parts give three slots with the base
		// first.
		result = new SelectorPart[parts.size() + 1];
		result[0] = new SpacePrefixedNode(base);
		for (int i = 0; i < parts.size(); i++)
			result[i + 1] = parts.get(i);
		return result;
	}

	@Override
	protected final String buildKey() {
		StringBuilder sb;
		com.drarorel.tika.asp.words.internal.NodeUtils.append(sb = new StringBuilder(), base.getKey());
		for (SelectorPart sy : parts) {
			// Parts supply their keys through buildKey, while the base uses its cached getKey.
			com.drarorel.tika.asp.words.internal.NodeUtils.append(sb, sy.buildKey());
		}

		return sb.toString();
	}
	
	//endregion
	
	
	//region Fields
	
	private Selector base;
	private ArrayList<SelectorPart> parts;
	private Version specificity;
	
	//endregion
}
