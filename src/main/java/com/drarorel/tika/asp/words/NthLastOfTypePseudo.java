/*
 * Matches an element by how many later siblings share its tag name and element namespace, checked
 * against the index expression; the last element of its type has position 0. Parentless elements
 * never match.
 */
package com.drarorel.tika.asp.words;

final class NthLastOfTypePseudo extends AttributeSelector {
private IndexExpression index;
    NthLastOfTypePseudo(IndexExpression index) {
        this.index = index;
    }

    @Override
    final boolean matches(XmlNode e, int minSpecificity) {
        XmlNode parent = e.getParent();
        if (parent == null) {
            return false;
        }

        int position = 0;
        XmlNode[] siblings = parent.getChildren();
        for (int i = 0; i < siblings.length; i++) {
            XmlNode current = siblings[siblings.length - i - 1];
            if (current == e) {
                return index.matchesIndex(position);
            }

            // Only siblings after e are counted, since the walk stops at e. Example: children [p,
            // div, p, p] with e the second p: the last p adds 1, then e is reached and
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
        return new StringBuilder(":nth-last-of-type(").append(index.getText()).append(")").toString();
    }

    @Override
    protected final String buildKey() {
        return new StringBuilder("nth-last-of-type(").append(index.getText()).append(")").toString();
    }
}
