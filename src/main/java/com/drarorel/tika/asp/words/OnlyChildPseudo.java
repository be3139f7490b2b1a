/*
 * Matches an element that is the sole child of its parent; a root element never matches.
 */
package com.drarorel.tika.asp.words;

final class OnlyChildPseudo extends AttributeSelector {

    @Override
    final boolean matches(XmlNode e, int minSpecificity) {
        XmlNode parent = e.getParent();
        if (parent == null) {
            return false;
        }

        XmlNode sib = parent.getFirstChild();
        // A lone first child with no next sibling must be e itself, since e is among the parent's
        // children.
        if (sib != null && sib.getNextSibling() == null) {
            return true;
        }

        return false;
    }

    @Override
    final String toCss(boolean minify) {
        return ":only-child";
    }

    @Override
    protected final String buildKey() {
        return "only-child";
    }
}
