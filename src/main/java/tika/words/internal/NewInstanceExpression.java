/*
 * An expression that calls a constructor resolved from a type and its argument expressions; create
 * throws StateTransitionException when no constructor matches.
 */
package tika.words.internal;

final class NewInstanceExpression extends Expression
{
	static NewInstanceExpression create(Class type, Expression[] arguments, Scope scope)
	{
		Binding2 constructor;

		if ((constructor = BindingResolver.export(type, arguments, scope)) != null)
		{
			return(new NewInstanceExpression(constructor, arguments));
		}

		throw new StateTransitionException(MessageFormatter.format("Can not resolve constructor on type '{0}'.", type));
	}

	private NewInstanceExpression(Binding2 constructor, Expression[] arguments)
	{
		// The value type comes from the resolved binding's expression, not from the requested
		// type.
		super(constructor.getExpression().getValueType());

		mConstructor = constructor;
		mArguments = arguments;
	}

	@Override
	public final Object evaluate() throws Exception
	{
		// Each call invokes the constructor anew with a null target and the stored arguments,
		// while getValue and getRawValue only read the binding's expression.
		return(Checks.invoke(mConstructor, null, mArguments));
	}

	@Override
	public final Object getValue()
	{
		return((mConstructor.getExpression()).getValue());
	}

	@Override
	public final Object getRawValue()
	{
		return((mConstructor.getExpression()).getRawValue());
	}

	private Binding2 mConstructor;
	private Expression[] mArguments;
}
