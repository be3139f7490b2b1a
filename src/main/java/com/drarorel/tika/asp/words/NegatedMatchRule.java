/*
 * Composite expression node declared for exactly one child, of any kind. It yields a BooleanValue
 * that is true when that child's value is not null and false when it is null. It also reports that
 * it continues on error.
 */
package com.drarorel.tika.asp.words;

/**
 * 只有一个子项的组合节点，结果由子值是否为空决定。
 */
final class NegatedMatchRule extends AbstractCompositeNode
{
    /**
     * 返回第一个子值是否非空的布尔值
     */
    @Override
    protected final Value combine(ExpressionValueList values)
    {
        // minCount and maxCount both return 1, so index 0 is the single child value this node is
        // declared for.
        return new BooleanValue(!values.get(0).isNullValue());
    }

    /**
     * 返回此节点允许的最小子节点数。
     */
    @Override
    protected final int minCount()
    {
        return 1;
    }

    /**
     * 返回此节点允许的最大子节点数
     */
    @Override
    protected final int maxCount()
    {
        return 1;
    }

    @Override
    final boolean continuesOnError()
    {
        return true;
    }

    /**
     * 接受任何类型的子项。
     */
    @Override
    protected final boolean acceptsKind(int i)
    {
        return true;
    }
}
