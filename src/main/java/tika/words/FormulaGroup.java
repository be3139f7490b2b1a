/*
 * Base for formula nodes that evaluate each child and pass the collected results to the subclass's
 * combine step. evaluate stops at the first child error unless allowsEmpty is overridden to return
 * true. It also stops at the first type-6 result the subclass does not accept, reporting it as an
 * undefined bookmark named by that result's string.
 */
package tika.words;

abstract class FormulaGroup implements ValueSource {
    private ItemList3 children = new ItemList3();

    protected FormulaGroup() {
    }

    @Override
    public final ResultValue evaluate(ValueRequest context) throws Exception {
        // The count is checked before any child runs. For example, with minCount 1 and maxCount 2,
        // three children give a syntax error at once.
        if (this.children.getCount() < minCount() || this.children.getCount() > maxCount()) {
            return ErrorValue.syntaxError();
        }
        ValueList valueList = new ValueList();
        for (ValueSource child : this.children) {
            ResultValue result = child.evaluate(null);
            if (result.isError() && !allowsEmpty()) {
                return result;
            }
            if (result.getType() == 6 && !acceptsType(6)) {
                return ErrorValue.undefinedBookmark(result.asString());
            }
            valueList.add(result);
        }
        return combine(valueList);
    }

    protected abstract ResultValue combine(ValueList valueList);

    boolean isOptional() {
        return false;
    }

    boolean allowsEmpty() {
        return false;
    }

    protected abstract int minCount();

    protected abstract int maxCount();

    final ItemList3 getChildren() {
        return this.children;
    }

    protected abstract boolean acceptsType(int i);
}
