/*
 * Matches an element only when its tag name equals "html" exactly, which is case-sensitive, and
 * serializes as :root.
 */
package com.drarorel.tika.asp.words;

final class RootPseudo extends AttributeSelector {

	@Override
	final boolean matches(XmlNode element, int depth) {
		return "html".equals(element.getTagName());
	}
	
	@Override
	final String toCss(boolean minify) {
		return ":root";
	}

	@Override
	protected final String buildKey() { return "root"; }
}
