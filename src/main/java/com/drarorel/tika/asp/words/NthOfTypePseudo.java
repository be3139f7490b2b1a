/*
 * Matches an element by its zero-based position among earlier siblings sharing its tag name and
 * element namespace, as tested by the index expression; an element with no parent never matches.
 */
package com.drarorel.tika.asp.words;

final class NthOfTypePseudo extends AttributeSelector {
private IndexExpression index;
    NthOfTypePseudo(IndexExpression index) {
        this.index = index;
    }

    @Override
    final boolean matches(XmlNode e, int minSpecificity) {
        XmlNode parent = e.getParent();
        if (parent == null) {
            return false;
        }

        // Counts only earlier siblings with the same prefix and getElementNamespace value, so the first such
        // sibling gives 0.
        int position = 0;
        XmlNode[] siblings = parent.getChildren();
        for (int i = 0; i < siblings.length; i++) {
            XmlNode current = siblings[i];
            // Identity comparison picks out e itself even when another sibling has the same tag
            // and namespace.
            if (current == e) {
                return this.index.matchesIndex(position);
            }

            // Example: children [div, p, span, p] with e the last p: only the first p counts, so
            // matchesIndex(1) decides.
            if (com.drarorel.tika.asp.words.internal.MessageFormatter.areEqual(current.getTagName(), e.getTagName())
                    && com.drarorel.tika.asp.words.internal.MessageFormatter.areEqual(current.getElementNamespace(), e.getElementNamespace())) {
                position++;
            }
        }

        return false;
    }

    @Override
    final String toCss(boolean minify) {
        return new StringBuilder(":nth-of-type(").append(this.index.getText()).append(")").toString();
    }

    @Override
    protected final String buildKey() {
        return new StringBuilder("nth-of-type(").append(this.index.getText()).append(")").toString();
    }
}
