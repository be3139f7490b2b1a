/*
 * An integer expression that counts the elements of the Iterable produced by a source expression,
 * optionally keeping only those for which a lambda filter's body evaluates true. The filter's
 * first parameter acts as a slot: each element is written into it before the body runs, and the
 * slot is cleared after the loop.
 */
package tika.words.internal;

import java.util.Collection;

final class CountExpression implements Variable
{
    private Expression source;
    private LambdaExpression filter;
    
    /**
     * A filter expression that ExpressionUtils.toLambda cannot turn into a lambda makes the result
     * null. A null filter expression means every element is counted.
     */
    static Variable create(final Expression source, final Expression filterExpression) {
        Iterable.class.isAssignableFrom(source.getValueType());
        LambdaExpression filter = null;
        if (filterExpression != null && (filter = ExpressionUtils.toLambda(filterExpression)) == null) {
            return null;
        }
        return new CountExpression(source, filter);
    }
    
    private CountExpression(final Expression source, final LambdaExpression filter) {
        this.source = source;
        this.filter = filter;
    }
    
    @Override
    public final Object evaluate() throws Exception {
        final Iterable i = (Iterable)this.source.evaluate();
        // With no filter, a source that is a Collection is answered from size() without iterating.
        // Otherwise the loop counts one by one; for example, elements 3, 5, 8 with a body testing
        // for more than 4 give 2.
        if (this.filter == null) {
            final Collection c = ExpressionUtils.asInstanceOf(i, Collection.class);
            if (c != null) {
                return c.size();
            }
        }
        int count = 0;
        for (final Object o : i) {
            if (this.filter != null) {
                // The body reads the element through the parameter, so the parameter must be set
                // before each evaluation; the body must produce a Boolean.
                this.filter.getParameters()[0].setValue(o);
                if (!(Boolean)this.filter.getBody().evaluate()) {
                    continue;
                }
            }
            ++count;
        }
        if (this.filter != null) {
            this.filter.getParameters()[0].clearValue();
        }
        return count;
    }
    
    @Override
    public final Class getValueType() {
        return Integer.TYPE;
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
