/*
 * Builds and evaluates an indexing expression in two stages. create checks the argument count and
 * the target's static class, and picks the value class the expression reports. evaluateValue later
 * reads the element at run time. Arrays report their component type, while lists and maps report
 * Object because their element type cannot be read from the class.
 */
package com.drarorel.tika.asp.words.internal;

import java.lang.reflect.Array;
import java.util.List;
import java.util.Map;

/**
 * Reads an element of the value of a target expression by index, as in a[i]: an array or a list
 * element by its integer index, or a map value by its key. The kind of access is checked once,
 * when the expression is created, against the target's type.
 */
final class ArrayIndexExpression extends Expression
{
    /**
     * Throws ConsistencyFailure when the target's type cannot be indexed or the index is not a
     * single expression.
     */
    static ArrayIndexExpression create(Expression target, Expression[] args, ScopeContext ctx)
    {
        Class<?> type = target.getValueClass();
        // The argument count is checked before the type, so a(x, y) fails with the count message
        // even on an indexable type. A null argument array is reported as 0 arguments.
        if (args == null || args.length != 1)
            throw new ConsistencyFailure(MessageFormatter.format("Can not index type '{0}' with {1} arguments.",
                    type, args == null ? 0 : args.length));

        if (type.isArray())
            return new ArrayIndexExpression(TypeUtil.wrapType(type.getComponentType()), target, args[0]);
        if (List.class.isAssignableFrom(type) || Map.class.isAssignableFrom(type))
            return new ArrayIndexExpression(Object.class, target, args[0]);

        throw new ConsistencyFailure(MessageFormatter.format("Can not apply indexing to type '{0}'.", type));
    }

    private ArrayIndexExpression(Class<?> elementType, Expression target, Expression index)
    {
        super(elementType);
        this.target = target;
        this.index = index;
    }

    /**
     * The target is evaluated first, then the index.
     */
    @Override
    public final Object evaluateValue() throws Exception
    {
        Object value = this.target.evaluateValue();
        Object key = this.index.evaluateValue();
        // A map is tested before the number cast, so a map key can be of any type, and a missing
        // key gives null.
        if (value instanceof Map)
            return ((Map<?, ?>) value).get(key);
        // For lists and arrays the key must be a Number. A Long or Double index is narrowed by
        // intValue, so 2.7 reads element 2.
        int i = ((Number) key).intValue();
        if (value instanceof List)
            return ((List<?>) value).get(i);
        // Anything else is read reflectively, which also covers primitive arrays, whose elements
        // come back boxed.
        return Array.get(value, i);
    }

    private final Expression target;
    private final Expression index;
}
