/*
 * Matches only a token list holding exactly one type-0 token and returns a literal of its text;
 * otherwise it returns null, so the chain moves on.
 */
package com.drarorel.tika.asp.words;

final class SingleTextMatcher extends ContentMatcher {
	@Override
	final AttributeValueTest match(MediaQueryList tokens) {
		if (tokens.getCount() == 1 && tokens.get(0).getType() == 0)
			return new TextLiteral(tokens.get(0).getText());

		return null;
	}
}
