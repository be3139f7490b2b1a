/*
 * Wraps an ordered list of CSS value terms for one property and caches two flags about them at
 * construction. Equality and hashing delegate to the term list. Serialization writes the terms
 * separated by spaces, unless every term matches CssValue.SPECIAL, in which case only SPECIAL is
 * written.
 */
package tika.words;

import tika.words.internal.CollectionUtil;

class PropertyValue {
	private TermList terms;
	private boolean allSpecial;
	private boolean singleSpecial;

	PropertyValue(CssValue term) {
		terms = new TermList(term);
		computeFlags();
	}

	PropertyValue(TermList terms) {
		terms.getCount();
		this.terms = new TermList(terms);
		computeFlags();
	}

	/**
	 * Copies the other value's term references one by one into a new list rather than sharing its
	 * TermList.
	 */
	PropertyValue(PropertyValue value) {
		terms = new TermList();
		for (int i = 0; i < value.terms.getCount(); ++i) {
			terms.add(value.getTerm(i));
		}
		computeFlags();
	}

	@Override
	public int hashCode() {
		return terms.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		// Accepts a single term, another PropertyValue, a TermList or a term array; any other type
		// is unequal.
		if (obj instanceof CssValue) {
			return matchesSingle((CssValue) obj);
		} else if (obj instanceof PropertyValue) {
			return equalsValue((PropertyValue) obj);
		} else if (obj instanceof TermList) {
			return equalsTerms((TermList) obj);
		} else if (obj instanceof CssValue[]) {
			return equalsValues((CssValue[]) obj);
		} else {
			return false;
		}
	}

	final boolean equalsValue(PropertyValue value) {
		if (CollectionUtil.refEquals(null, value)) {
			return false;
		} else if (CollectionUtil.refEquals(this, value)) {
			return true;
		} else {
			return terms.matches(value.terms);
		}
	}

	private boolean equalsTerms(TermList list) {
		return terms.matches(list);
	}

	private boolean equalsValues(CssValue... values) {
		return terms.matchesValues(values);
	}

	/**
	 * True only when there is exactly one term and it matches the given one.
	 */
	final boolean matchesSingle(CssValue term) {
		PropertyValue self = this;
		return terms.getCount() == 1 && terms.get(0).matchesSingle(term);
	}

	final String toCssString() {
		StringBuilder result = new StringBuilder();
		appendTo(result);
		return result.toString();
	}

	void appendTo(StringBuilder builder) {
		PropertyValue self = this;
		if (allSpecial) {
			CssValue.SPECIAL.appendTo(builder);
		} else {
			appendTerms(builder);
		}
	}

	/**
	 * Terms a, b, c are written as "a b c", with no leading or trailing space.
	 */
	protected void appendTerms(StringBuilder builder) {
		for (int i = 0; i < terms.getCount(); ++i) {
			if (i != 0) {
				CollectionUtil.append(builder, " ");
			}
			terms.get(i).appendTo(builder);
		}
	}

	final boolean contains(CssValue term) {
		return terms.contains(term);
	}

	/**
	 * appendTo reads allSpecial, so the flags must be computed whenever terms are set. An empty
	 * list leaves allSpecial true because the loop never clears it, while singleSpecial needs
	 * exactly one term matching SPECIAL_SINGLE.
	 */
	private void computeFlags() {
		allSpecial = true;
		for (CssValue term : terms) {
			if (allSpecial && !term.matchesSingle(CssValue.SPECIAL)) {
				allSpecial = false;
			}
		}
		singleSpecial = terms.getCount() == 1 && terms.get(0).matchesSingle(CssValue.SPECIAL_SINGLE);
	}

	final boolean isAllSpecial() {
		return allSpecial;
	}

	final boolean isSingleSpecial() {
		return singleSpecial;
	}

	final int getCount() {
		return terms.getCount();
	}

	final CssValue getTerm(int index) {
		return terms.get(index);
	}

	final CssValue getFirstTerm() {
		return terms.get(0);
	}
}
