/*
 * Computes a contains test each time evaluateValue is called. It first evaluates the item, then
 * evaluates the source and walks its iterator. It returns true at the first element that
 * NodeUtils.valuesEqual matches, and false once the iterator is used up. An empty source gives
 * false.
 */
package com.drarorel.tika.asp.words.internal;

import java.util.Iterator;

final class ContainsAggregate implements EvaluableNode
{
	static EvaluableNode create(Expression source, Expression item)
	{
		// The result of this check is not used.
		Iterable.class.isAssignableFrom(source.getValueClass());
		return new ContainsAggregate(source, item);
	}

	private ContainsAggregate(Expression source, Expression item)
	{
		m_source = source;
		m_item = item;
	}

	@Override
	public final Object evaluateValue() throws Exception
	{
		Object target = m_item.evaluateValue();
		// The source must evaluate to an Iterable. Any other value throws ClassCastException, and
		// a null source throws NullPointerException when iterator is called.
		Iterator<?> it = ((Iterable<?>) m_source.evaluateValue()).iterator();

		while (it.hasNext())
		{
			Object value = it.next();
			if (NodeUtils.valuesEqual(value, target))
			{
				return true;
			}
		}
		return false;
	}

	@Override
	public final Class getValueClass()
	{
		return boolean.class;
	}

	@Override
	public final Object getValue()
	{
		// There is no stored value or default. The result comes only from evaluateValue, which is
		// consistent with isDefined reporting false.
		return null;
	}

	@Override
	public final Object getDefaultValue()
	{
		return null;
	}

	@Override
	public final boolean isDefined()
	{
		return false;
	}

	private Expression m_source;
	private Expression m_item;
}
