/*
 * Implements the :empty pseudo-class. An element matches only when getPrevious returns null and
 * getNamespace2 has length zero; the pseudo-element argument is not consulted.
 */
package tika.words;

final class EmptyPseudoClass extends SelectorBase {
    @Override
    final boolean matches(XmlNode element, int pseudoElement) {
        return element.getPrevious() == null
            && element.getNamespace2().length() == 0;
    }

    @Override
    final String toSelectorString(boolean includeNamespace) {
        return ":empty";
    }

    @Override
    protected final String name() {
        return "empty";
    }
}
