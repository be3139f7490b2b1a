/*
 * Matches one token of a fixed integer type at an exact position in the source. It returns the
 * matched text wrapped in a Token, or null when nothing matches there.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.StringUtil2;

class AnchoredPatternMatcher extends TokenMatcher {
	/**
	 * <p>新匹配器</p>
	 * @param type 标识符
	 * @param pattern 正则表达式
	 * */
	AnchoredPatternMatcher(int type, String pattern) {
		super(type);
		StringUtil2.isNotEmpty(pattern);
		// The \G prefix ties the pattern to the position the search starts from, so text that
		// would match further along the string is not treated as a token at start.
		this.anchoredMatcher = new com.drarorel.tika.asp.words.internal.RegexPattern("\\G" + pattern, 66);
	}
	private com.drarorel.tika.asp.words.internal.RegexPattern anchoredMatcher;

	@Override
	Token match(String source, int start) {
		com.drarorel.tika.asp.words.internal.RegexMatcher matcher = this.anchoredMatcher.matchAt(source, start);
		return matcher.isFound() ? this.createResult(matcher) : null;
	}

	/**
	 * Subclasses can override this to build a different Token from the same match result.
	 */
	protected Token createResult(com.drarorel.tika.asp.words.internal.RegexMatcher matcher) {
		return new Token(matcher.getValue(), this.getType());
	}
}
