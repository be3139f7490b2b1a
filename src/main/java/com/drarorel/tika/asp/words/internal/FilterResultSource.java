/*
 * Turns a sequence expression into a lazy view of its items. Mode 0 keeps a leading run, mode 1
 * drops a leading run, and mode 2 keeps every accepted item. Each item is tested by a predicate
 * lambda or, when there is none, by a fixed count. evaluateValue evaluates the source and the
 * count afresh and hands them to LazyIterable, whose iterator tests items one by one as the caller
 * walks it.
 */
package com.drarorel.tika.asp.words.internal;

import java.util.Iterator;

final class FilterResultSource implements EvaluableNode
{
	private Expression source;
	private LambdaExpression filterAccessor;
	private Expression otherSource;
	private int mode;
	private TypeDescriptor typeInfo;

	/**
	 * Mode 0 with a count: matchesFilter then tests index < limit, so a count of 2 over a, b, c
	 * yields a and b, and c ends the walk.
	 */
	static EvaluableNode createLimited(final Expression expression0, final Expression expression2, final ScopeContext linkScope) {
		return create(expression0, null, expression2, linkScope, 0);
	}

	static EvaluableNode createFiltered(final Expression expression0, final Expression expression2, final ScopeContext linkScope) {
		return create(expression0, expression2, null, linkScope, 0);
	}

	/**
	 * Mode 1 with a count: a count of 2 over a, b, c skips a and b and yields only c.
	 */
	static EvaluableNode createLimitedBy(final Expression expression0, final Expression expression2, final ScopeContext linkScope) {
		return create(expression0, null, expression2, linkScope, 1);
	}

	static EvaluableNode createFilteredBy(final Expression expression0, final Expression expression2, final ScopeContext linkScope) {
		return create(expression0, expression2, null, linkScope, 1);
	}

	static EvaluableNode createWindowed(final Expression expression0, final Expression expression2, final ScopeContext linkScope) {
		return create(expression0, expression2, null, linkScope, 2);
	}

	private static EvaluableNode create(final Expression obj, final Expression obj2, final Expression expression1, final ScopeContext linkScope, final int n) {
		Iterable.class.isAssignableFrom(obj.getValueClass());
		LambdaExpression lambda = null;
		// Returns null when the predicate expression has no lambda behind it or when the count
		// expression is not fixed, so callers must handle a null node.
		if (obj2 != null && (lambda = obj2.getSourceInfo()) == null) {
			return null;
		}
		if (expression1 != null && !expression1.isFixed()) {
			return null;
		}
		final TypeDescriptor spec = BindingResolver.resolveUnderlyingSpec(obj, linkScope);
		return new FilterResultSource(obj, lambda, expression1, n, spec);
	}

	private FilterResultSource(final Expression source, final LambdaExpression filterAccessor, final Expression otherSource, final int mode, final TypeDescriptor typeInfo) {
		this.source = source;
		this.filterAccessor = filterAccessor;
		this.otherSource = otherSource;
		this.mode = mode;
		this.typeInfo = typeInfo;
	}

	@Override
	public final Object evaluateValue() throws Exception {
		final Iterable<Object> iterable = (Iterable<Object>)this.source.evaluateValue();
		final int n = (this.otherSource != null) ? NodeUtils.toInt(this.otherSource.evaluateValue()) : 0;
		return new LazyIterable(iterable, this.filterAccessor, n, this.mode);
	}

	@Override
	public final Class getValueClass() {
		return this.typeInfo.getValueClass();
	}

	@Override
	public final Object getValue() {
		return this.typeInfo.getValue();
	}

	@Override
	public final Object getDefaultValue() {
		return this.typeInfo.getDefaultValue();
	}

	@Override
	public final boolean isDefined() {
		return false;
	}

	static final class LazyIterable implements Iterable
	{
		private Iterable items;
		private LambdaExpression filterAccessor;
		private int limit;
		private int mode;

		LazyIterable(final Iterable items, final LambdaExpression filterAccessor, final int limit, final int mode) {
			this.items = items;
			this.filterAccessor = filterAccessor;
			this.limit = limit;
			this.mode = mode;
		}

		@Override
		public final Iterator iterator() {
			return new LazyIterator(this);
		}

		static final class LazyIterator implements Iterator
		{
			private LazyIterable owner;
			private EnumeratorWrapper enumerator;
			private boolean flag;
			private int index;

			LazyIterator(final LazyIterable owner) {
				this.owner = owner;
				this.reset();
			}

			private void reset() {
				this.enumerator = new EnumeratorWrapper(this.owner.items.iterator());
				// Mode 1 starts in the skipping state; index -1 makes the first item index 0 after
				// its increment.
				this.flag = (this.owner.mode == 1);
				this.index = -1;
			}

			// Mode 0 yields items while they match, mode 1 skips items while they match, mode 2 yields only matching items.
			@Override
			public final boolean hasNext() {
				// Once mode 0 has met a failing item it stays finished, even if later items would
				// match.
				if (this.flag && this.owner.mode == 0) {
					return false;
				}
				// Each call advances the enumerator and next only returns the current item, so
				// hasNext must be called exactly once before each next, or items are lost.
				while (this.enumerator.moveNext()) {
					++this.index;
					switch (this.owner.mode) {
						case 0: {
							if (!this.matchesFilter()) {
								this.flag = true;
							}
							return !this.flag;
						}
						case 1: {
							if (!this.flag) {
								return true;
							}
							if (!this.matchesFilter()) {
								// The first non-matching item ends skipping: flag becomes false
								// and true is returned, so this item and every later one are
								// yielded.
								return (this.flag = false) != true;
							}
							continue;
						}
						case 2: {
							if (this.matchesFilter()) {
								return true;
							}
							continue;
						}
						default: {
							throw new IllegalStateException();
						}
					}
				}
				return false;
			}

			private boolean matchesFilter() {
				try {
					// Binds the item to the lambda's first parameter, evaluates the body as a
					// boolean and resets the parameter so no item stays bound; any failure is
					// rethrown as RuntimeException.
					if (this.owner.filterAccessor != null) {
						final VariableExpression variableExpression;
						(variableExpression = this.owner.filterAccessor.getParameters()[0]).setValue(this.enumerator.getCurrent());
						final boolean booleanValue = (boolean)this.owner.filterAccessor.getBody().evaluateValue();
						variableExpression.reset();
						return booleanValue;
					}
					return this.index < this.owner.limit;
				}
				catch (Exception ex) {
					throw new RuntimeException(ex);
				}
			}

			@Override
			public final Object next() {
				return this.enumerator.getCurrent();
			}

			@Override
			public final void remove() {
				throw new UnsupportedOperationException();
			}
		}
	}
}
