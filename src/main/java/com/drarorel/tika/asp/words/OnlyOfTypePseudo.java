/*
 * Selector term for an element unique in its type. It fails for an element without a parent and
 * for one followed by a sibling with the same tag name and element namespace, and it succeeds when
 * no checked node shares both.
 */
package com.drarorel.tika.asp.words;

final class OnlyOfTypePseudo extends AttributeSelector {

    @Override
    final boolean matches(XmlNode e, int minSpecificity) {
        // The parent is read only to rule out parentless elements; it is not used after this
        // check.
        XmlNode current = e.getParent();
        if (current == null) {
            return false;
        }

        current = e.getLastChild();
        while (current != null) {
            if (com.drarorel.tika.asp.words.internal.MessageFormatter.areEqual(current.getTagName(), e.getTagName())
                    && com.drarorel.tika.asp.words.internal.MessageFormatter.areEqual(current.getElementNamespace(), e.getElementNamespace())) {
                return false;
            }

            current = current.getLastChild();
        }

        // Any later sibling with the same prefix and getElementNamespace value means the type is not unique.
        current = e.getNextSibling();
        while (current != null) {
            if (com.drarorel.tika.asp.words.internal.MessageFormatter.areEqual(current.getTagName(), e.getTagName())
                    && com.drarorel.tika.asp.words.internal.MessageFormatter.areEqual(current.getElementNamespace(), e.getElementNamespace())) {
                return false;
            }

            current = current.getNextSibling();
        }

        // Reaching here means no checked node had the same tag name and namespace.
        return true;
    }

    @Override
    final String toCss(boolean minify) {
        return ":only-of-type";
    }

    @Override
    protected final String buildKey() {
        return "only-of-type";
    }
}
