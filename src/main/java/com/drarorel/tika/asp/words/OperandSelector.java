/*
 * Takes exactly three operands and returns one of them, using the first to choose between the
 * second and third.
 */
package com.drarorel.tika.asp.words;

final class OperandSelector extends AbstractCompositeNode {
    @Override
    protected final Value combine(final ExpressionValueList values) {
        if (values.get(0) instanceof BooleanValue) {
            if (values.get(0).asBoolean()) {
                return values.get(1);
            } else {
                return values.get(2);
            }
        } else {
            // A first operand that is not a BooleanValue always yields the second operand,
            // whatever its value.
            return values.get(1);
        }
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
    protected final boolean acceptsKind(int value) {
        return true;
    }
}
