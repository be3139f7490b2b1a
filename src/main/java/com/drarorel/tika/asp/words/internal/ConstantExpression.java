/*
 * Wraps one fixed value as an Expression, so evaluating it, computing it and testing it for null
 * always return that same value, whatever the context. Its static type is the value's runtime
 * class after TypeUtil.wrapType. NULL_VALUE stands for null and is typed as Object.
 */
package com.drarorel.tika.asp.words.internal;

final class ConstantExpression extends Expression
{
	static ConstantExpression of(Object value)
	{
		// The value must not be null, because getClass is called on it. Use NULL_VALUE for a null
		// constant.
		return new ConstantExpression(TypeUtil.wrapType(value.getClass()), value);
	}

	private ConstantExpression(Class type, Object value)
	{
		super(type);
		m_value = value;
	}

	@Override
	public final Object evaluateValue()
	{
		return m_value;
	}

	@Override
	final LambdaExpression getSourceInfo()
	{
		// The test is identity on the class, so the stored value is cast and returned only when
		// the value class is exactly LambdaExpression. Every other constant yields null.
		if (getValueClass() != LambdaExpression.class)
		{
			return null;
		}

		return (LambdaExpression) m_value;
	}

	@Override
	public final boolean isDefined()
	{
		return true;
	}

	@Override
	final Object computeValue()
	{
		return m_value;
	}

	@Override
	public final boolean isNull()
	{
		if (m_value == null)
		{
			return true;
		}

		return false;
	}

	@Override
	final boolean isEmpty()
	{
		// The result is true only for a numeric, non-nullable constant whose type code is not 4
		// and whose value equals 0.0 as a double. For example, Integer 0 gives true and Integer 5
		// gives false. Because -0.0 == 0.0 in Java, -0.0 also gives true.
		if (!isNumericType())
		{
			return false;
		}

		if (isNullable())
		{
			return false;
		}

		if (getTypeCode() == 4)
		{
			return false;
		}

		if (m_value == null)
		{
			return false;
		}

		if (((Number) m_value).doubleValue() == 0.0)
		{
			return true;
		}

		return false;
	}

	private Object m_value;

	static ConstantExpression NULL_VALUE = new ConstantExpression(Object.class, null);
}
