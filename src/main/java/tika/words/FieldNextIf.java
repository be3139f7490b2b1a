package tika.words;

public class FieldNextIf
  extends Field
{
  @Override
  final FieldResult computeResult()
    throws Exception
  {
    // The rendered result is only a label. The condition is evaluated separately, through
    // evaluateCondition.
    return NodeUtils.createLabelResult(this, "«Next Record If»");
  }
  
  final ResultValue evaluateCondition()
    throws Exception
  {
    return IfFieldEvaluator.evaluate(this, new DataWriter(getCodeInfo()));
  }
  
  /**
   * Code arguments are positional: 0 is the left expression, 1 the operator, 2 the right
   * expression.
   */
  public String getLeftExpression()
    throws Exception
  {
    return getCodeInfo().getArgumentValue(0, false, false);
  }
  
  public void setLeftExpression(String value)
    throws Exception
  {
    getCodeInfo().setArgument(0, value);
  }
  
  public String getComparisonOperator()
    throws Exception
  {
    return getCodeInfo().lookupName(1);
  }
  
  public void setComparisonOperator(String value)
    throws Exception
  {
    getCodeInfo().setArgument(1, value);
  }
  
  public String getRightExpression()
    throws Exception
  {
    return getCodeInfo().getArgumentValue(2, false, false);
  }
  
  public void setRightExpression(String value)
    throws Exception
  {
    getCodeInfo().setArgument(2, value);
  }
}
