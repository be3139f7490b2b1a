/*
 * Collects the winning declaration for each property name across the declaration sets added to it,
 * then writes the winners into a CopyOnWritePropertyMap. A candidate replaces the current entry
 * when its origin weight is higher, or when the weight is equal and its specificity is at least as
 * high. On a full tie, the later addition wins.
 */
package tika.words;

import tika.words.internal.CollectionUtil;

import java.util.HashMap;

final class RuleCascade {

	final void addRules(CssDeclarations stylesheet, int ordinal, InlineVersion specificity) {
		for (Declaration ruleset : stylesheet) {
			FieldState matches = CollectionUtil.get(this.entries, ruleset.getName());
			boolean shouldSet = false;
			if (matches == null) {
				shouldSet = true;
				matches = new FieldState();

				CollectionUtil.put(this.entries, ruleset.getName(), matches);
			} else {
				// Work out if we should take this rule
				int currentWeight = originWeight(matches.firstLength, matches.first.isImportant());
				int newWeight = originWeight(ordinal, ruleset.isImportant());

				if (newWeight > currentWeight)
					shouldSet = true;
				else if (newWeight == currentWeight) {
					if (specificity.compareVersion(matches.second) >= 0)
						shouldSet = true;
				}
			}

			if (shouldSet) {
				matches.first = ruleset;
				matches.firstLength = ordinal;
				matches.second = specificity;
				matches.secondLength = stylesheet.getSpecificity(ruleset.getName());
			}
		}
	}

	final void clear() {
		this.entries.clear();
	}

	final void writeTo(CopyOnWritePropertyMap tracker) {
		for (FieldState match : this.entries.values()) {
			tracker.replace(match.first);
			String name = match.first.getName();
			tracker.setFlags(name, match.secondLength);
			if (match.firstLength == 2)
				tracker.markImportant(name);
		}
	}

	/**
	 * Important declarations rank origin 2 over 1 over 0, and normal ones the reverse; an unknown
	 * origin weighs 0. For example, origin 1 important gives 50, beating origin 0 normal at 30.
	 */
	private static int originWeight(int origin, boolean isImportant) {
		switch (origin) {
		case 0:
			return isImportant ? 40 : 30;
		case 1:
			return isImportant ? 50 : 20;
		case 2:
			return isImportant ? 60 : 10;
		}

		return 0;
	}

	private HashMap<String, FieldState> entries = new HashMap<String, FieldState>();

}
