/*
 * Formula function that takes exactly one argument of any type and also accepts an empty one; it
 * returns false when that argument is an error value and true otherwise.
 */
package tika.words;

final class NotFunction extends FormulaGroup {
    @Override
    protected final int minCount() {
        return 1;
    }

    @Override
    protected final int maxCount() {
        return 1;
    }

    @Override
    final boolean allowsEmpty() {
        return true;
    }

    @Override
    protected final ResultValue combine(ValueList values) {
        return new BooleanValue(!values.get(0).isError());
    }

    @Override
    protected final boolean acceptsType(int t) {
        return true;
    }
}
