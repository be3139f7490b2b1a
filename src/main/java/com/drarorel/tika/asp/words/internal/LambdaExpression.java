/*
 * Holds a lambda's body and parameter variables for an evaluator to bind and evaluate; the
 * constructor rejects a null body and never leaves parameters null.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * A function given as parameters and a body, such as the predicate of a filter or a count. It is
 * called by assigning values to the parameter variables, evaluating the body, and clearing the
 * parameters again.
 */
final class LambdaExpression
{
    LambdaExpression(Expression body, VariableExpression... parameters)
    {
        if (body == null)
        {
            throw new NullPointerException("body");
        }
        this.body = body;
        // A null list becomes an empty array, so callers can loop without a null check; a given
        // array is kept as it is, not copied.
        this.parameters = (parameters != null) ? parameters : new VariableExpression[0];
    }

    final Expression getBody()
    {
        return this.body;
    }

    final VariableExpression[] getParameters()
    {
        return this.parameters;
    }

    private final Expression body;
    private final VariableExpression[] parameters;
}
