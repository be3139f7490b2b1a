/*
 * Matches an element whose zero-based position among its parent's children satisfies the index
 * expression; a parentless element never matches.
 */
package com.drarorel.tika.asp.words;

final class NthChildPseudo extends AttributeSelector {
private IndexExpression index;
    NthChildPseudo(IndexExpression index) {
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
            XmlNode current = siblings[i];
            // Siblings are compared by identity, and i is zero-based: the third child passes 2 to
            // matchesIndex.
            if (current == e) {
                return this.index.matchesIndex(i);
            }
        }

        // Reached only when e is absent from its parent's children.
        return false;
    }

    @Override
    final String toCss(boolean minify) {
        return new StringBuilder(":nth-child(").append(index.getText()).append(")").toString();
    }

    @Override
    protected final String buildKey() {
        return new StringBuilder("nth-child(").append(index.getText()).append(")").toString();
    }
}
