/*
 * Puts " ~ " in front of the wrapped selector, both when writing CSS and when building its key.
 */
package com.drarorel.tika.asp.words;

final class TildeNode extends SelectorPart {
	public TildeNode(Selector arg) {
		super(arg);
	}

	@Override
	final String toCss(boolean forValues) {
		return new StringBuilder(" ~ ").append(getSelector().toCss(forValues))
				.toString();
	}

	@Override
	final String buildKey() {
		return new StringBuilder(" ~ ").append(getSelector().buildKey()).toString();
	}
}
