/*
 * Combines exactly two expression values into a BooleanValue that is true only when both convert
 * to true; with && the second value's asBoolean is not called when the first is false.
 */
package com.drarorel.tika.asp.words;

final class BooleanAndFunction extends AbstractCompositeNode {

    @Override
    protected final Value combine(ExpressionValueList values) {
        return new BooleanValue(
            values.get(0).asBoolean() && values.get(1).asBoolean());
    }

    @Override
    protected final int minCount() {
        return 2;
    }

    @Override
    protected final int maxCount() {
        return 2;
    }

    @Override
    protected final boolean acceptsKind(int kind) {
        return false;
    }
    
    
}
