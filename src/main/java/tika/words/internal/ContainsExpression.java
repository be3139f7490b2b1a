/*
 * A boolean expression that evaluates the value expression once, then walks the Iterable produced
 * by the collection expression. It returns TRUE at the first element that ExpressionUtils.areEqual
 * judges equal to that value, and FALSE otherwise.
 */
package tika.words.internal;

final class ContainsExpression implements Variable
{
    private Expression collection;
    private Expression value;
    
    static Variable create(final Expression collection, final Expression value) {
        Iterable.class.isAssignableFrom(collection.getValueType());
        return new ContainsExpression(collection, value);
    }
    
    private ContainsExpression(final Expression collection, final Expression value) {
        this.collection = collection;
        this.value = value;
    }
    
    @Override
    public final Object evaluate() throws Exception {
        // The value is computed before the collection and is not recomputed for each element. The
        // loop returns at the first match, so the rest of the collection is never iterated.
        final Object v = this.value.evaluate();
        for (final Object i : (Iterable)this.collection.evaluate()) {
            if (ExpressionUtils.areEqual(i, v)) {
                return Boolean.TRUE;
            }
        }
        return Boolean.FALSE;
    }
    
    @Override
    public final Class getValueType() {
        // Reported as primitive boolean, while evaluate hands back the boxed Boolean.TRUE or
        // Boolean.FALSE.
        return Boolean.TYPE;
    }
    
    @Override
    public final Object getDefaultValue() {
        return null;
    }
    
    @Override
    public final Object getConstantValue() {
        return null;
    }
    
    @Override
    public final boolean isResolved() {
        return false;
    }
}
