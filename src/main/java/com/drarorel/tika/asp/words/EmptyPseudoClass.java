/*
 * The :empty selector: a node matches only if it has no first child and its text content has
 * length zero, and the flags are ignored.
 */
package com.drarorel.tika.asp.words;

final class EmptyPseudoClass extends AttributeSelector {

    @Override
    final boolean matches(XmlNode node, int flags) {
        return
            node.getFirstChild() == null &&
            node.getTextContent().length() == 0;
    }

    @Override
    final String toCss(boolean prefixContent) {
        return ":empty";
    }

    @Override
    protected final String buildKey() {
        return "empty";
    }
}
