/*
 * Composite strategy that takes no children of any kind, since both counts are 0 and no kind is
 * accepted, and always evaluates to false.
 */
package com.drarorel.tika.asp.words;

final class NoOpCompositeStrategy extends AbstractCompositeNode {
    @Override
    protected final Value combine(ExpressionValueList children)
    {
        // A fresh false value on each call, whatever the list holds.
        return new BooleanValue(false);
    }
    
    @Override
    protected final int minCount()
    {
        return 0;
    }
    
    @Override
    protected final int maxCount()
    {
        return 0;
    }
    
    @Override
    protected final boolean acceptsKind(int kind)
    {
        return false;
    }
}
