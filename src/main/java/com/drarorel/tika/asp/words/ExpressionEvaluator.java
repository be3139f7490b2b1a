/*
 * Turns one geometry expression into a double. The text is trimmed first. Text with an inner space
 * is parsed by FormulaFactory and evaluated against the lookup; any other text goes to
 * NodeUtils.resolveOperand as a single name.
 */
package com.drarorel.tika.asp.words;

/**
 * Works out a value of the DrawingML geometry that is neither a plain number nor a measure: a
 * guide name (w, hc, adj1, ...) looked up through the lookup, or a guide formula ("+- w 0 10",
 * an operator followed by its operands) as FormulaFactory builds it. NaN stands for a value that
 * cannot be worked out: no lookup, an unknown name or formula, or an empty text.
 */
final class ExpressionEvaluator
{
    private ExpressionEvaluator()
    {
    }

    static double evaluate(String expression, DoubleLookup lookup)
    {
        if (expression == null || lookup == null)
            return Double.NaN;
        // Trimming first keeps padding from being read as a formula: " w " becomes "w" and takes
        // the name path.
        String text = expression.trim();
        if (text.isEmpty())
            return Double.NaN;

        // Only IllegalArgumentException becomes NaN; any other unchecked exception from the
        // formula or the lookup reaches the caller.
        try
        {
            // A formula has its operator and operands separated by spaces; a name has none.
            if (text.indexOf(' ') >= 0)
                return new FormulaFactory().buildFormula(text).evaluate(lookup);
            return NodeUtils.resolveOperand(text, lookup);
        }
        catch (IllegalArgumentException e)
        {
            return Double.NaN;
        }
    }
}
