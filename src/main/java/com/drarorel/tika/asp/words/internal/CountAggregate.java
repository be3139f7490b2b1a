/*
 * Counts the elements of an Iterable source, or only those for which a lambda predicate evaluates
 * to true. The predicate is applied by binding each element to the lambda's first parameter and
 * evaluating its body. The parameter is reset once the loop ends. Without a predicate, a
 * Collection source answers with size() and is not iterated.
 */
package com.drarorel.tika.asp.words.internal;

import java.util.Collection;
import java.util.Iterator;

final class CountAggregate implements EvaluableNode
{
	static EvaluableNode create(Expression source, Expression predicate)
	{
		// The result of this check is not used.
		Iterable.class.isAssignableFrom(source.getValueClass());
		LambdaExpression fn = null;
		// A predicate that carries no LambdaExpression makes create return null. A null predicate
		// means every element is counted.
		if (predicate != null && (fn = predicate.getSourceInfo()) == null)
		{
			return null;
		}

		return new CountAggregate(source, fn);
	}

	private CountAggregate(Expression source, LambdaExpression predicate)
	{
		m_source = source;
		m_predicate = predicate;
	}

	@Override
	public final Object evaluateValue() throws Exception
	{
		Iterable<?> source = (Iterable<?>) m_source.evaluateValue();
		if (m_predicate == null)
		{
			// This shortcut applies only without a predicate. Other Iterables fall through to the
			// loop below.
			Collection<?> collection = NodeUtils.asInstance(source, Collection.class);
			if (collection != null)
			{
				return collection.size();
			}
		}
		int count = 0;
		Iterator<?> it = source.iterator();
		while (it.hasNext())
		{
			Object item = it.next();
			if (m_predicate != null)
			{
				// The lambda's parameter is shared state, overwritten for each element before its
				// body is evaluated.
				m_predicate.getParameters()[0].setValue(item);
				// The body must yield a Boolean. A null result throws NullPointerException on
				// unboxing.
				boolean matches = (Boolean) m_predicate.getBody().evaluateValue();
				if (!matches)
				{
					continue;
				}
			}
			count++;
		}
		if (m_predicate != null)
		{
			// The reset happens only after the loop finishes. An exception thrown from the body
			// skips it.
			m_predicate.getParameters()[0].reset();
		}
		return count;
	}

	@Override
	public final Class getValueClass()
	{
		return int.class;
	}

	@Override
	public final Object getValue()
	{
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
	private LambdaExpression m_predicate;
}
