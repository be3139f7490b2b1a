/*
 * getKey caches buildKey's result in the private key field, so a subclass builds its key at most
 * once; a null result is not cached, and buildKey then runs again on every call.
 */
package com.drarorel.tika.asp.words;

/**
 * Base of the CSS selectors: the weight and specificity that order matching rules, the CSS text,
 * a key that identifies equal selectors, and a matcher that tests elements against it.
 */
abstract class CssSelector {
	abstract int getWeight();

	abstract Version getSpecificity();

	/**
	 * The selector as CSS; compact leaves out optional spaces.
	 */
	abstract String toCss(boolean compact);

	abstract ElementMatcher createMatcher(int level);

	protected abstract String buildKey();

	/**
	 * Built once, on first use; selectors do not change after parsing.
	 */
	final String getKey() {
		if (key == null) {
			key = buildKey();
		}

		return key;
	}

	private String key;
}
