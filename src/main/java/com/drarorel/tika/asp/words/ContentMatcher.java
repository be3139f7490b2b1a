/*
 * Base for matchers that turn a token list into a value test, or null when they do not apply.
 */
package com.drarorel.tika.asp.words;

abstract class ContentMatcher {
	protected ContentMatcher() {
	}

	abstract AttributeValueTest match(MediaQueryList tokens);
}
