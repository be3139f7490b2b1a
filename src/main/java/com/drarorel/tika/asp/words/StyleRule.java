/*
 * A parsed style rule with type code 5, which StylesheetCollector routes to processStyleRule. It
 * holds its media query lists and a RuleList of declarations created for each instance.
 */
package com.drarorel.tika.asp.words;

final class StyleRule extends CssRule {
	StyleRule() {
		super(5);
		this.declarations = new RuleList();
	}

	/**
	 * <p>媒体列表</p>
	 * */
	private MediaQueryListCollection mediaQueries = new MediaQueryListCollection();
	/**
	 * <p>规则项</p>
	 * */
	private RuleList declarations;

	/**
	 * <p>媒体列表</p>
	 * */
	final MediaQueryListCollection getMediaQueries() {
		return this.mediaQueries;
	}

	final RuleList getDeclarations() {
		return this.declarations;
	}
}
