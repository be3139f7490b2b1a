/*
 * Keeps StyleRule2 entries in insertion order in an ArrayList; addAll appends another list's rules
 * after the existing ones, and the iterator walks the backing list.
 */
package tika.words;

import java.util.ArrayList;
import java.util.Iterator;
import tika.words.internal.CollectionUtil;

final class RuleList implements Iterable<StyleRule2> {
	private ArrayList<StyleRule2> rules = new ArrayList();

	@Override
	public final Iterator<StyleRule2> iterator() {
		return rules.iterator();
	}

	final void add(StyleRule2 value) {
		CollectionUtil.add(rules, value);
	}

	final void addAll(RuleList rules2) {
		for (StyleRule2 rule : rules2) {
			CollectionUtil.add(rules, rule);
		}
	}
}
