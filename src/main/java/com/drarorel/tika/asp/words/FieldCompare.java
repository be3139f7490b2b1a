/*
 * Evaluates a comparison field whose code holds a left expression, an operator and a right
 * expression at argument positions 0, 1 and 2.
 */
package com.drarorel.tika.asp.words;

public class FieldCompare extends Field {
    @Override
    final FieldCommand createResult() throws Exception {
        Value comparisonResult;

        comparisonResult = ComparisonCondition.evaluate(
                this, new ComparisonConditionAdapter(getFieldCodeInfo()));

        // A non-null result is passed on as a value, while a null result is written as its string
        // form through TextWriteCommand.
        if (!comparisonResult.isNullValue()) {
            return new TextFieldCommand(this, comparisonResult);
        }

        return new TextWriteCommand(this, comparisonResult.asString());
    }

    public String getLeftExpression() throws Exception {
        // Expressions are read with readValue, while the operator at position 1 goes through
        // resolveName.
        return getFieldCodeInfo().readValue(0, false, false);
    }

    public void setLeftExpression(String value) throws Exception {
        getFieldCodeInfo().setArgumentAt(0, value);
    }

    public String getComparisonOperator() throws Exception {
        return getFieldCodeInfo().resolveName(1);
    }

    public void setComparisonOperator(String value) throws Exception {
        getFieldCodeInfo().setArgumentAt(1, value);
    }

    public String getRightExpression() throws Exception {
        return getFieldCodeInfo().readValue(2, false, false);
    }

    public void setRightExpression(String value) throws Exception {
        getFieldCodeInfo().setArgumentAt(2, value);
    }
}
