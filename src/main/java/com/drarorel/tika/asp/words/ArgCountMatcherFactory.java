/*
 * Logical-not node: minCount and maxCount are both 1, so it takes exactly one argument; combine
 * negates that argument's boolean, and acceptsKind returns false for every kind.
 */
package com.drarorel.tika.asp.words;

/** 逻辑非：对唯一参数的布尔值取反
 * */
final class ArgCountMatcherFactory extends AbstractCompositeNode {
    @Override
    protected final Value combine(ExpressionValueList args) {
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
    protected final boolean acceptsKind(int kind) {
        return false;
    }
}
