package tika.words;

import tika.words.internal.MessageFormatter;

/**
 Represents a formula field.<br/>
 Performs a calculation and displays the result.

 */
public class FieldFormula extends Field {
    /**
     Calculates the result of this instance field
     */
    @Override
    final FieldUpdater3 createResult() throws Exception {
        ResultValue target;
        // Error results are shown as plain text rather than as a typed result.
        if (!(target = this.evaluate()).isError()) {
            return new ResultField(this, target);
        }
        return new TextField(this, target.asString());
    }

    /**
     Evaluates the instance field.
     */
    final ResultValue evaluate() throws Exception {
        String formulaCode;
        formulaCode = FieldTextWalker.extractText(this);
        formulaCode = MessageFormatter.normalize(formulaCode);
        // Normalized field code text must be non-empty; otherwise substring(1) throws
        // StringIndexOutOfBoundsException.
        return this.evaluateFormula(formulaCode.substring(1));
    }

    /**
     Computes the result of the specified expression for this field.
     */
    private ResultValue evaluateFormula(String formula) throws Exception {
        ResultValue result = NodeUtils.evaluate(this, formula);
        // A name result whose text is numeric evaluates to 0.0. Any other name text is a syntax
        // error.
        if (result instanceof FieldNameResult) {
            if (MessageFormatter.isNumeric(result.asString())) {
                return new FormattedNumber(0.0);
            }
            return ErrorToken.syntaxError();
        }
        // A ZeroTag result becomes empty text.
        if (result instanceof ZeroTag) {
            return new FieldNameResult("");
        }
        return result;
    }
}
