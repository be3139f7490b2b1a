/*
 * Parse state for one stylesheet: whether a style rule has been seen, which stops later import and
 * namespace rules, and the namespaces declared so far.
 */
package com.drarorel.tika.asp.words;

final class ScopeState {
	private boolean mediaMatched;
	private NamespaceMap declarations = new NamespaceMap();

	final boolean isMediaMatched() {
		return mediaMatched;
	}
	final void setMediaMatched(boolean value) {
		mediaMatched = value;
	}

	final NamespaceMap getDeclarations() {
		return declarations;
	}
}
