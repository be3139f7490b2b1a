/*
 * Negates the wrapped term's match and shows it as '!' followed by the inner description.
 */
package tika.words;

final class NotFilter extends Term2 {
    NotFilter(Term2 inner) {
        this.inner = inner;
    }

    @Override
    final boolean matches(StyleCollection2 value) {
        return !this.inner.matches(value);
    }

    @Override
    public final String toString() {
        return '!' + this.inner.describe();
    }

    private Term2 inner;
}
