/*
 * Builds query variables that pick the first, last or only element of an iterable expression. A
 * filter can narrow the elements, and a default can be returned instead of throwing. The static
 * factories fix the mode and the default flag, then hand off to create, which resolves the filter
 * and the element binding. Each evaluation runs the source again and puts every item into the
 * filter's first parameter. It keeps the item only if the filter's boolean body is true, and
 * resets that parameter afterwards.
 */
package tika.words.internal;

// Modes: 0 = first element, 1 = last element, 2 = single element.
final class ElementQuery implements Variable {

	static Variable first(Expression expression, Expression filter, Scope scope) {
		return create(expression, filter, scope, 0, false);
	}

	static Variable firstOrDefault(Expression expression, Expression filter, Scope scope) {
		return create(expression, filter, scope, 0, true);
	}

	static Variable last(Expression expression, Expression filter, Scope scope) {
		return create(expression, filter, scope, 1, false);
	}

	static Variable lastOrDefault(Expression expression, Expression filter, Scope scope) {
		return create(expression, filter, scope, 1, true);
	}

	static Variable single(Expression expression, Expression filter, Scope scope) {
		return create(expression, filter, scope, 2, false);
	}

	static Variable singleOrDefault(Expression expression, Expression filter, Scope scope) {
		return create(expression, filter, scope, 2, true);
	}

	private static Variable create(Expression expression, Expression filterExpression,
			Scope scope, int mode, boolean hasDefault) {
		Iterable.class.isAssignableFrom(expression.getValueType());

		Filter filter = null;
		// If the filter expression cannot be turned into a filter, the whole factory returns null.
		if (filterExpression != null) {
			filter = Checks.asFilter(filterExpression);
			if (filter == null) {
				return null;
			}
		}

		TypeInfo selector = BindingResolver.bindingFor(expression, scope);

		Object def = null;
		if (hasDefault) {
			// The default is the default value of the selector's value type and is fixed when the
			// query is created.
			def = ClassUtil.defaultValue(selector.getValueType());
		}

		return new ElementQuery(expression, filter, selector, mode, hasDefault, def);
	}

	private ElementQuery(Expression source, Filter filter, TypeInfo selector, int mode,
			boolean hasDefault, Object def) {
		this.source = source;
		this.filter = filter;
		this.selector = selector;
		this.mode = mode;
		this.hasDefault = hasDefault;
		this.defaultValue = def;
	}

	@Override
	public final Object evaluate() throws Exception {
		Object result = null;
		int count = 0;
		Object lastItem = null;
		for (Object item : (Iterable) this.source.evaluate()) {
			if (this.filter != null) {
				this.filter.parameters()[0].setValue(item);
				if (!((Boolean) this.filter.body().evaluate())) {
					continue;
				}
			}

			lastItem = item;

			// count counts only items that pass the filter; result keeps the first of them and
			// lastItem the latest.
			if (count++ == 0) {
				result = item;
			}

			// Mode 0 stops at the first match and mode 2 at the second, which is enough to detect
			// more than one; mode 1 scans the whole sequence.
			if ((this.mode == 0)
					|| ((this.mode == 2) && (count > 1))) {
				break;
			}
		}

		if (this.filter != null) {
			this.filter.parameters()[0].reset();
		}

		switch (this.mode) {
		case 0:
			if (count != 0) {
				return result;
			} else {
				return this.fallbackOrThrow();
			}
		case 1:
			if (count != 0) {
				return lastItem;
			} else {
				return this.fallbackOrThrow();
			}
		case 2:
			// For example, two matches in single mode throw even when a default is set, because
			// the default covers only the zero-match case.
			switch (count) {
			case 0:
				return this.fallbackOrThrow();
			case 1:
				return result;
			default:
				throw new IllegalStateException(
						"The sequence contains more than one satisfactory element.");
			}
		default:
			throw new IllegalStateException();
		}
	}

	private Object fallbackOrThrow() {
		if (this.hasDefault) {
			return this.defaultValue;
		} else {
			throw new IllegalStateException(
					"The sequence is empty or does not contain a satisfactory element.");
		}
	}

	@Override
	public final Class getValueType() {
		return this.selector.getValueType();
	}

	@Override
	public final Object getValue() {
		return this.selector.getValue();
	}

	@Override
	public final Object getRawValue() {
		return this.selector.getRawValue();
	}

	@Override
	public final boolean isResolved() {
		return false;
	}

	private boolean hasDefault;
	private Object defaultValue;
	private int mode;
	private TypeInfo selector;
	private Filter filter;
	private Expression source;
}
