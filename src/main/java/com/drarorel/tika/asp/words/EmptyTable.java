/*
 * Declares zero as both the minimum and the maximum argument count and accepts no argument kind;
 * combine ignores its children and always returns a true BooleanValue.
 */
package com.drarorel.tika.asp.words;

/**
 * The TRUE function of a formula field: takes no arguments and gives true (FALSE is
 * NoOpCompositeStrategy).
 */
final class EmptyTable extends AbstractCompositeNode {
    @Override
    protected final Value combine(ExpressionValueList children)
    {
        return new BooleanValue(true);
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
