/*
 * Builds an indexing expression over a target. create uses ArrayElementAccessor for an array
 * indexed once by an int-convertible value, and asks BindingResolver for an indexer otherwise. A
 * null target, or a failure in a scope that allows dynamic use, gives the argument-less form; any
 * other failure throws a StateTransitionException with a message chosen by error code.
 */
package tika.words.internal;

final class IndexExpression extends Brush
{
	private IndexExpression(Expression target, Binding2 binding, Expression[] indices)
	{
		super(target, binding, indices);
	}

	private IndexExpression(Expression array, Expression index)
	{
		super(new ArrayElementAccessor(array, index));
	}

	private IndexExpression()
	{
	}

	static IndexExpression create(Expression target, Expression[] indices, Scope scope)
	{
		// A null target skips every check.
		if (target.isNull())
		{
			return new IndexExpression();
		}
		int errorCode;
		if (target.getValueType().isArray())
		{
			// Any index count other than one sets code 3, including zero indices.
			if (indices.length == 1)
			{
				target.getValueType();
				TypeUtils.arrayRank();
				// An index that cannot convert to int sets code 2.
				if (indices[0].isIntConvertible())
				{
					return new IndexExpression(target, indices[0]);
				}
				errorCode = 2;
			}
			else
			{
				errorCode = 3;
			}
		}
		else
		{
			Binding2 binding;
			if ((binding = BindingResolver.resolveIndexer(target, indices, scope)) != null)
			{
				return new IndexExpression(target, binding, indices);
			}
			errorCode = 1;
		}
		// A scope that allows dynamic use turns codes 1, 2 and 3 into the argument-less form
		// instead of throwing.
		if (scope.allowsDynamic())
		{
			return new IndexExpression();
		}
		throw new StateTransitionException(getErrorMessage(errorCode, target));
	}

	private static String getErrorMessage(int errorCode, Expression target)
	{
		switch (errorCode)
		{
			case 1:
				return MessageFormatter.format("Can not resolve an indexer on type '{0}'.", target.getValueType());
			case 2:
				return MessageFormatter.format("An array index value must be implicitly convertible to type '{0}'.", int.class);
			case 3:
				return "Indexing of multi-dimensional arrays is not supported.";
		}
		// Any code other than 1, 2 or 3 throws IllegalArgumentException.
		throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: error");
	}

	static final class ArrayElementAccessor implements Source2
	{
		ArrayElementAccessor(Expression array, Expression index)
		{
			// The element type is taken once, from the array expression's type at construction.
			this.componentType = array.getValueType().getComponentType();
			this.array = array;
			this.index = index;
		}

		@Override
		public final Object evaluate() throws Exception
		{
			// Evaluates the array first, then turns the evaluated index into an int with
			// Checks.toIntIndex using the index's class, and reads that element.
			return TypeUtils.getElement(array.evaluate(), Checks.toIntIndex(index.evaluate(), index.getIndexClass()));
		}

		@Override
		public final Class getValueType()
		{
			return componentType;
		}

		@Override
		public final Object getValue()
		{
			return array.getValue();
		}

		@Override
		public final Object getRawValue()
		{
			return null;
		}

		@Override
		public final boolean isResolved()
		{
			return false;
		}

		private Class componentType;

		private Expression array;

		private Expression index;
	}
}
