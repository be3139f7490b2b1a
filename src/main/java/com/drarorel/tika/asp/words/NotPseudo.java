/*
 * Negated selector term: it matches exactly when the wrapped term does not, and reports the
 * wrapped term's specificity unchanged.
 */
package com.drarorel.tika.asp.words;

final class NotPseudo extends AttributeSelector {
private AbstractTermBase inner;
    NotPseudo(AbstractTermBase inner) {
        this.inner = inner;
    }

    @Override
    final boolean matches(XmlNode e, int minSpecificity) {
        return !this.inner.matches(e, minSpecificity);
    }

    @Override
    final Version getSpecificity() {
        return this.inner.getSpecificity();
    }

    @Override
    final String toCss(boolean minify) {
        return new StringBuilder(":not(").append(this.inner.toCss(minify)).append(")").toString();
    }

    @Override
    protected final String buildKey() {
        // The key always uses the non-minified inner text, so one selector gets the same key
        // whatever minify is set to.
        return new StringBuilder("not(").append(this.inner.toCss(false)).append(")").toString();
    }
}
