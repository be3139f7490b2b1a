/*
 * Shows a fixed placeholder as its result and exposes a comparison made of argument 0 (left),
 * argument 1 (operator) and argument 2 (right) for evaluation.
 */
package com.drarorel.tika.asp.words;

public class FieldNextIf
  extends Field
{
  @Override
  final FieldCommand createResult()
    throws Exception
  {
    return new TextFieldCommand(this, "«Next Record If»");
  }
  
  final Value evaluateCondition()
    throws Exception
  {
    // The adapter presents the field code's three arguments to ComparisonCondition.
    return ComparisonCondition.evaluate(this, new ComparisonConditionAdapter(getFieldCodeInfo()));
  }
  
  public String getLeftExpression()
    throws Exception
  {
    return getFieldCodeInfo().readValue(0, false, false);
  }
  
  public void setLeftExpression(String value)
    throws Exception
  {
    getFieldCodeInfo().setArgumentAt(0, value);
  }
  
  public String getComparisonOperator()
    throws Exception
  {
    // The operator is resolved as a name, while both sides are read with readValue.
    return getFieldCodeInfo().resolveName(1);
  }
  
  public void setComparisonOperator(String value)
    throws Exception
  {
    getFieldCodeInfo().setArgumentAt(1, value);
  }
  
  public String getRightExpression()
    throws Exception
  {
    return getFieldCodeInfo().readValue(2, false, false);
  }
  
  public void setRightExpression(String value)
    throws Exception
  {
    getFieldCodeInfo().setArgumentAt(2, value);
  }
}
