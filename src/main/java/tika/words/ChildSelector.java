/*
 * Selects one of its arguments by a leading condition; exactly three arguments of any type are
 * accepted.
 */
package tika.words;

final class ChildSelector extends FormulaGroup
{
    @Override
    protected final ResultValue combine(final ValueList arguments) {
        // A boolean first argument picks the second argument when true and the third when false;
        // any other first argument always yields the second.
        if (arguments.get(0) instanceof BooleanValue) {
            if (arguments.get(0).asBoolean()) {
                return arguments.get(1);
            }
            return arguments.get(2);
        }
        return arguments.get(1);
    }
    
    @Override
    protected final int minCount() {
        return 3;
    }
    
    @Override
    protected final int maxCount() {
        return 3;
    }
    
    @Override
    protected final boolean acceptsType(final int type) {
        return true;
    }
}
