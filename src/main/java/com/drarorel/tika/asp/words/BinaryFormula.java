/*
 * A two-operand formula whose operands are kept as strings and resolved only at evaluation time,
 * so one instance can be evaluated against different lookups.
 */
package com.drarorel.tika.asp.words;

class BinaryFormula extends Formula
{
	BinaryFormula(String[] formulaParts, BinaryOperator binaryOperator)
	{
		// Index 0 is never read here. Operands come from indices 1 and 2, and anything past index
		// 2 is ignored.
		if (formulaParts.length < 3)
		{
			throw new IllegalArgumentException("Wrong number of formula parts.\r\nParameter name: formulaParts");
		}

		operand1 = formulaParts[1];
		operand2 = formulaParts[2];
		operator = binaryOperator;
	}

	BinaryFormula(String[] formulaParts, BinaryOperator binaryOperator, String name)
	{
		this(formulaParts, binaryOperator);
		setName(name);
	}

	/**
	  Evaluates the formula.
	 */
	@Override
	public final double evaluate(DoubleLookup resolver)
	{
		// Both operands are resolved through the lookup, left then right, before the operator sees
		// the two numbers.
		return operator.apply(NodeUtils.resolveOperand(operand1, resolver),
				NodeUtils.resolveOperand(operand2, resolver));
	}

	private BinaryOperator operator;
	final String getOperand1()
	{
		return operand1;
	}
	final void setOperand1(String value)
	{
		operand1 = value;
	}
	private String operand1;
	final String getOperand2()
	{
		return operand2;
	}
	final void setOperand2(String value)
	{
		operand2 = value;
	}
	private String operand2;
}
