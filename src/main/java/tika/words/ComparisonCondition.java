/*
 * Models a style-based condition that matches when a style collection holds an entry keyed by
 * value, optionally also requiring that entry's params to satisfy a filter under a numeric
 * operator, and renders itself back as text.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.StringUtil;

final class ComparisonCondition extends Term2 {
	ComparisonCondition(int operator, String value, VbaRefKey filter) {
		StringUtil.isNotEmpty(value);
		this.operator = operator;
		this.value = value;
		this.filter = filter;
	}

	@Override
	public final String toString() {
		StringBuilder builder = new StringBuilder();
		String keyword = "";
		// Operators 1 to 4 map to gt, gte, lt and lte; any other value leaves the keyword empty,
		// so neither keyword nor space is written. Operator 2 with value "x" and a filter gives
		// "gte x " followed by the filter.
		switch (this.operator) {
		case 1:
			keyword = "gt";
			break;

		case 2:
			keyword = "gte";
			break;

		case 3:
			keyword = "lt";
			break;

		case 4:
			keyword = "lte";
		}

		CollectionUtil.append(builder, keyword);
		if (keyword.length() > 0)
			builder.append(' ');

		CollectionUtil.append(builder, this.value);
		if (this.filter != null) {
			builder.append(' ');
			CollectionUtil.appendValue(builder, this.filter);
		}

		return builder.toString();
	}

	@Override
	final boolean matches(StyleCollection2 styles) {
		// A missing entry fails, a missing filter passes, and an entry without params fails.
		StyleEntry style = styles.get(this.value);
		if (style == null)
			return false;

		if (this.filter == null)
			return true;

		return style.getParams() == null ? false : style.getParams().satisfies(this.filter, this.operator);
	}

	@Override
	protected final boolean needsParens() {
		return false;
	}

	private int operator;
	private String value;
	private VbaRefKey filter;
}
