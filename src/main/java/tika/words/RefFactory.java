/*
 * Formula that takes exactly one argument and returns the boolean negation of its value;
 * acceptsType rejects every type.
 */
package tika.words;

final class  RefFactory extends FormulaGroup {
    @Override
    protected final ResultValue combine(ValueList args) {
        return new BooleanValue(!args.get(0).asBoolean());
    }

    @Override
    protected final int minCount() {
        return 1;
    }

    @Override
    protected final int maxCount() {
        return 1;
    }

    @Override
    protected final boolean acceptsType(int type) {
        return false;
    }
}
