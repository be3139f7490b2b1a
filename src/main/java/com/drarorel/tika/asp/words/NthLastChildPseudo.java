/*
 * Works like nth-child but counts from the end: the last child has position 0, and an element
 * without a parent never matches.
 */
package com.drarorel.tika.asp.words;

final class NthLastChildPseudo extends AttributeSelector {
private IndexExpression index;
    NthLastChildPseudo(IndexExpression index) {
        this.index = index;
    }

    @Override
    final boolean matches(XmlNode e, int minSpecificity) {
        XmlNode parent = e.getParent();
        if (parent == null) {
            return false;
        }

        XmlNode[] siblings = parent.getChildren();
        for (int i = 0; i < siblings.length; i++) {
            // Reading the array back to front makes i count from the end; with five children, the
            // one at forward index 3 gives i = 1.
            XmlNode current = siblings[siblings.length - i - 1];
            if (current == e) {
                return this.index.matchesIndex(i);
            }
        }

        return false;
    }

    @Override
    final String toCss(boolean minify) {
        return new StringBuilder(":nth-last-child(").append(index.getText()).append(")").toString();
    }

    @Override
    protected final String buildKey() {
        return new StringBuilder("nth-last-child(").append(index.getText()).append(")").toString();
    }
}
