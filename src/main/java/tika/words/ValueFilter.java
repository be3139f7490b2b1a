/*
 * Property definition whose matches accepts inherit, initial and auto outright, and otherwise only
 * values of type 4, the unspecified keyword or, when restricted, type 3, and then only if their
 * numeric value is not negative.
 */
package tika.words;

abstract class ValueFilter extends PropertyDefinition {
    private boolean restricted;

    protected ValueFilter(String name, boolean restricted) {
        super(name, false, CssValue.INHERIT);
        this.restricted = restricted;
    }

    @Override
    protected final boolean matches(CssValue value) {
        if (!value.isKeyword(CssValue.INHERIT)
                && !value.isKeyword(CssValue.INITIAL)
                && !value.isKeyword(CssValue.AUTO)) {
            boolean rejected = (value.getType() != 4)
                    && !value.isKeyword(CssValue.UNSPECIFIED) && (!restricted || value
                            .getType() != 3);
            // For example, a type-4 value of -1.0 is rejected.
            if (!rejected && value.getNumericValue() >= 0.0) {
                return true;
            }
            return false;
        }
        return true;
    }
}
