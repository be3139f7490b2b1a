/*
 * Recognizes an identifier followed directly by an opening parenthesis and turns it into a type 23
 * token.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.RegexMatcher;
import com.drarorel.tika.asp.words.internal.RegexPattern;

final class FunctionStartToken extends TokenMatcher {
	private RegexPattern functionPattern = new RegexPattern("\\G"
			+ CssRegexPatterns.identPattern, 66);

	FunctionStartToken() {
		super(23);
	}

	@Override
	final Token match(String str, int position) {
		// The \G anchor makes the identifier start exactly at position, and the length check keeps
		// charAt inside the string. For rgb(, the token text is rgb( and its value is the
		// unescaped name.
		RegexMatcher match = this.functionPattern.matchAt(str, position);
		boolean isMatch = (match.isFound())
				&& (position + match.getValue().length() < str.length())
				&& (str.charAt(position + match.getValue().length()) == '(');
		if (isMatch) {
			String name = match.getValue();
			String value = CssEscaper.unescape(name, false);
			return new TextToken(name + "(", value, getType());
		}
		return null;
	}
}
