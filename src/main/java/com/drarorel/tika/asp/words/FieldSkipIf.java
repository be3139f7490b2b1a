/*
 * Models a skip-record-if field. Its displayed result is a fixed placeholder, while
 * evaluateSkipCondition runs the comparison over the field code through an adapter. Arguments 0, 1
 * and 2 hold the left expression, the operator and the right expression, each with a getter and a
 * setter at that position.
 */
package com.drarorel.tika.asp.words;

public class FieldSkipIf extends Field
{
	@Override
	final FieldCommand createResult() throws Exception
	{
		return new TextFieldCommand(this, "«Skip Record If...»");
	}

	final Value evaluateSkipCondition() throws Exception
	{
		return ComparisonCondition.evaluate(this, new ComparisonConditionAdapter(this.getFieldCodeInfo()));
	}

	public String getLeftExpression() throws Exception
	{
		FieldCodeInfo info = this.getFieldCodeInfo();
		boolean flag = false;
		int index = 0;
		FieldCodeInfo info1 = info;
		// The expressions are read with readValue with both flags false, whereas the operator at
		// position 1 goes through resolveName.
		return info.readValue(index, flag, false);
	}

	public void setLeftExpression(String value) throws Exception
	{
		this.getFieldCodeInfo().setArgumentAt(0, value);
	}

	public String getComparisonOperator() throws Exception
	{
		return this.getFieldCodeInfo().resolveName(1);
	}

	public void setComparisonOperator(String value) throws Exception
	{
		this.getFieldCodeInfo().setArgumentAt(1, value);
	}

	public String getRightExpression() throws Exception
	{
		FieldCodeInfo info = this.getFieldCodeInfo();
		boolean flag = false;
		int index = 2;
		FieldCodeInfo info1 = info;
		return info.readValue(index, flag, false);
	}

	public void setRightExpression(String value) throws Exception
	{
		this.getFieldCodeInfo().setArgumentAt(2, value);
	}
}
