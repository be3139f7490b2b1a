/*
 * An expression Variable whose evaluate call wraps the iterable from its source expression in a
 * lazy FilterIterable. The iterator tests each element either with a one-parameter Predicate,
 * whose parameter is bound to the element while its body runs, or, with no predicate, by whether
 * the element's zero-based position is below a limit evaluated once per evaluate call. Mode 0
 * yields elements until the first failure, mode 1 skips elements until the first failure and
 * yields the rest, and mode 2 yields only passing elements. Type and value queries go to a binding
 * resolved at creation.
 */
package tika.words.internal;

import java.util.Iterator;

final class MappedValueSource implements Variable 
{
	static final class FilterIterable implements Iterable
	{
		static final class FilterIterator implements Iterator
		{
			private FilterIterable owner;
			
			private ValueEnumerator enumerator;
			
			private boolean done;
			
			private int index;
			
			FilterIterator(FilterIterable owner)
			{	
				this.owner = owner;
				reset();
			}
			
			private void reset()
			{
				enumerator = new ValueEnumerator(owner.source.iterator());
				// In mode 1, done set to true means still skipping.
				done = (owner.mode == 1);
				// Starts at -1 so the first element's position becomes 0.
				index = -1;
			}
			
			/**
			 * hasNext advances the underlying enumerator and next only returns its current
			 * element, so hasNext must be called exactly once before each next; a second call
			 * skips an element.
			 */
			@Override
			public final boolean hasNext() 
			{
				if (done && owner.mode == 0)
				{
					return false;
				}

				while (true)
				{
					if (!enumerator.moveNext())
					{
						return false;
					}
					index++;
					
					switch (owner.mode)
					{
					case 0: // take while matching
						if (!matches())
						{
							done = true;
						}
						if (!done)
						{
							return true;
						}
						return false;
					case 1: // skip while matching
						if (!done)
						{
							return true;
						}
						if (!matches())
						{
							done = false;
							return true;
						}
						continue;
					case 2: // filter
						if (matches())
						{
							return true;
						}
						continue;
					}
					throw new IllegalStateException();
				}
			}
			
			private boolean matches()
			{
				Exception ex;
				try
				{
					ForEachVariable var;
					if (owner.predicate != null)
					{
						var = owner.predicate.getParameters()[0];
						var.setValue(enumerator.getCurrent());
						
						boolean res = (Boolean) owner.predicate.getBody().evaluate();
						
						var.reset();
						return res;
					}
					// With limit 2, positions 0 and 1 match and 2 fails, so mode 0 yields two
					// elements and mode 1 yields from the third on.
					return index < owner.limit;
				}
				catch (Exception e)
				{
					ex = e;
				}
				// Any failure while testing is rethrown wrapped in a RuntimeException.
				throw new RuntimeException(ex);
			}

			@Override
			public final Object next()
			{
				return enumerator.getCurrent();
			}

			@Override
			public final void remove()
			{
				throw new UnsupportedOperationException();
			}
		}
		
		private Iterable source;

		private Predicate predicate;
		
		private int limit;

		private int mode;

		FilterIterable(Iterable source, Predicate predicate, int limit, int mode)
		{
			this.source = source;
			this.predicate = predicate;
			this.limit = limit;
			this.mode = mode;
		}

		@Override
		public final Iterator iterator()
		{
			return new FilterIterator(this);
		}
	}
	
	/**
	 * Mode 0 with the expression as a numeric count: yields the first n elements.
	 */
	static Variable takeWhile(Expression source, Expression predicate, Scope sc)
	{
		return create(source, null, predicate, sc, 0);
	}
	
	/**
	 * Mode 0 with the expression as a predicate: yields elements until one fails it.
	 */
	static Variable filterWhile(Expression source, Expression predicate, Scope sc)
	{
		return create(source, predicate, null, sc, 0);
	}
	
	/**
	 * Mode 1 with a numeric count: skips the first n elements.
	 */
	static Variable takeUntil(Expression source, Expression predicate, Scope sc)
	{
		return create(source, null, predicate, sc, 1);
	}
	
	/**
	 * Mode 1 with a predicate: skips elements while they pass, then yields the rest.
	 */
	static Variable skipUntil(Expression source, Expression predicate, Scope sc)
	{
		return create(source, predicate, null, sc, 1);
	}
	
	/**
	 * Mode 2: yields only the elements that pass the predicate.
	 */
	static Variable filter(Expression source, Expression predicate, Scope sc)
	{
		return create(source, predicate, null, sc, 2);
	}

	private static Variable create(
		Expression source,
		Expression predicate,
		Expression limit,
		Scope sc,
		int mode)
	{
		Predicate pred = null;
		
		Iterable.class.isAssignableFrom(source.getValueType());
		if (predicate != null)
		{
			// Returns null, not an exception, when the predicate cannot be converted or the limit
			// is not numeric.
			if ((pred = CollectionUtil.toPredicate(predicate)) == null)
			{
				return null;
			}
		}
		if (limit != null)
		{
			if (!limit.isNumeric())
			{
				return null;
			}
		}
		
		TypeInfo binding = BindingResolver.resolveBinding(source, sc);
		return new MappedValueSource(source, pred, limit, mode, binding);
	}
	
	private Expression source;

	private Predicate predicate;
	
	private Expression limitSource;

	private int mode;

	private TypeInfo accessor;

	private MappedValueSource(
		Expression source,
		Predicate predicate,
		Expression limit,
		int mode,
		TypeInfo accessor)
	{
		this.source = source;
		this.predicate = predicate;
		this.limitSource = limit;
		this.mode = mode;
		this.accessor = accessor;
	}
	
	@Override
	public final Object evaluate() throws Exception
	{
		Iterable iterable = (Iterable)source.evaluate();
		int limit = limitSource != null 
				? CollectionUtil.toInt(limitSource.evaluate(), limitSource.getResultType()) 
				: 0;
		return new FilterIterable(iterable, predicate, limit, mode);
	}
	
	@Override
	public final Class getValueType()
	{
		return accessor.getValueType();
	}

	@Override
	public final Object getValue()
	{
		return accessor.getValue();
	}

	@Override
	public final Object getRawValue()
	{
		return accessor.getRawValue();
	}
	
	@Override
	public final boolean isConstant()
	{
		return false;
	}

}
