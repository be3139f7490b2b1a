/*
 * Constant term: matches ignores the given styles and returns the value fixed at construction,
 * printed as true or false, never parenthesized.
 */
package tika.words;

final class BooleanExpression extends Term2 {
    BooleanExpression(boolean value) {
        this.value = value;
    }

    @Override
    final boolean matches(StyleCollection2 styles) {
        return this.value;
    }

    @Override
    public final String toString() {
        return value ? "true" : "false";
    }

    @Override
    protected final boolean needsParens() {
        return false;
    }

    private boolean value;
}
