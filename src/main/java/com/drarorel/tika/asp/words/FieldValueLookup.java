/*
 * The three lookup methods differ only in how the FieldResultProcessor resolver is configured and
 * in whether an error value is passed on. Each of them ends in evaluate, which parses the
 * expression to tokens and reduces them on a stack.
 */
package com.drarorel.tika.asp.words;

/**
 * Works out the value of an expression written in a field code (an operand of an IF condition, or
 * the code of a formula field): FormulaParser turns it into postfix tokens, which are then
 * converted in order on a ValueStack; the value left on the stack is the result.
 */
final class FieldValueLookup
{
    private FieldValueLookup()
    {
    }

    /**
     * The value of a condition operand: a single name is read as a bookmark reference, other
     * names as bookmarks or field values. Null when the expression cannot be parsed.
     */
    static Value lookupValue(FieldFormulaContext context, String expression) throws Exception
    {
        return evaluate(context, expression, new FieldResultProcessor(true));
    }

    /**
     * The value of an operand that is a number or a literal: names are not resolved. Null when
     * the expression cannot be parsed.
     */
    static Value lookupNumericValue(FieldFormulaContext context, String expression) throws Exception
    {
        return evaluate(context, expression, new FieldResultProcessor(false, false, false));
    }

    /**
     * Like lookupValue, but an expression that cannot be parsed or gives an error gives null, so
     * the caller falls back to the operand's text.
     */
    static Value lookupValueOrNull(FieldFormulaContext context, String expression) throws Exception
    {
        Value value = lookupValue(context, expression);
        // Only an ErrorValue is turned into null here; an expression that cannot be parsed already
        // comes back from lookupValue as null.
        return value instanceof ErrorValue ? null : value;
    }

    /**
     * Parses and evaluates the expression with the resolver; null when it cannot be parsed. A
     * stack that does not end with exactly one value is a syntax error.
     */
    static Value evaluate(FieldFormulaContext context, String expression, QueryEvaluator resolver) throws Exception
    {
        if (expression == null)
            return null;

        TokenQueue tokens = FormulaParser.parse(context, expression, resolver);
        if (tokens == null)
            return null;

        ValueStack stack = new ValueStack();
        // Each token is converted with the stack holding the values pushed so far, and its result
        // is pushed. The first ErrorValue ends the loop and is returned as it is, so later tokens
        // are never converted.
        while (tokens.getCount() > 0)
        {
            Value value = tokens.removeFirst().convert(stack);
            if (value instanceof ErrorValue)
                return value;
            stack.push(value);
        }
        // Zero values left, as from an empty token queue, or more than one value left, both give a
        // syntax error.
        return stack.getCount() == 1 ? stack.pop() : ErrorValue.syntaxError();
    }
}
