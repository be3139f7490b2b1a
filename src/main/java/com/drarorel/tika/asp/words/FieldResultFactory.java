/*
 * Evaluates an expression argument through FieldValueLookup with a new FieldResultProcessor for
 * each call.
 */
package com.drarorel.tika.asp.words;

/**
 * The value of an argument of a formula field function that is not a name to defer (see
 * RowValueReader.createValue for those): the argument text is itself an expression, such as the
 * "2+3" of MAX(1;2+3), and is worked out as a formula of its own.
 */
final class FieldResultFactory
{
    /**
     * Only static members; no instances are made.
     */
    private FieldResultFactory()
    {
    }

    /**
     * The value of the expression; a text that cannot be parsed is a syntax error.
     */
    static Value create(FieldFormulaContext context, String text) throws Exception
    {
        Value value = FieldValueLookup.evaluate(context, text, new FieldResultProcessor());
        // A null from the lookup becomes the syntax error value.
        return value != null ? value : ErrorValue.syntaxError();
    }
}
