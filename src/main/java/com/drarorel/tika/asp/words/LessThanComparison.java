package com.drarorel.tika.asp.words;

/**
 * 表示一个小于逻辑操作符的长度评估器。
 */
final class LessThanComparison extends LengthResolver {
    /**
     * 评估小于逻辑操作符规则。
     *
     * @param leftValue 要被评估的左值。
     * @param rightValue 要被评估的右值。
     * @return 根据判断逻辑操作符规则返回一个新的布尔操作符类型对象。
     */
    @Override
    protected final Value combine(NumberValue leftValue, NumberValue rightValue) {
        // Both sides are compared as doubles, so a NaN operand always yields false.
        return new BooleanValue(leftValue.asDouble() < rightValue.asDouble());
    }

    /**
     * 获取小于逻辑操作符类型。
     */
    @Override
    final int getType() {
        return 6;
    }
}
