/*
 * Builds a method call: create binds the name and the argument expressions through
 * BindingResolver, and evaluateValue hands the Indexer, the target's current value and the
 * argument expressions to CommonUtil.invoke. The result type, getValue and getDefaultValue all
 * come from the Indexer's target. A binding that fails raises ConsistencyFailure at creation time,
 * so evaluation never meets an unbound name.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * Calls a named method on the value of a target expression with the values of the argument
 * expressions, as in a.b(c). The method is bound once, when the expression is created, against
 * the target's type and the argument types.
 */
final class MemberCall extends Expression
{
    /**
     * Throws ConsistencyFailure when the target's type has no method of that name taking such
     * arguments.
     */
    static MemberCall create(Expression target, String name, Expression[] args, ScopeContext ctx)
    {
        // A null Indexer means no overload fits the name and the argument types.
        Indexer indexer = BindingResolver.bindMethodOf(target, name, args, ctx);
        if (indexer != null)
        {
            return new MemberCall(target, indexer, args);
        }

        throw new ConsistencyFailure(MessageFormatter.format("Can not resolve method '{0}' on type '{1}'.", name,
                target.getValueClass()));
    }

    private MemberCall(Expression target, Indexer indexer, Expression[] args)
    {
        super(indexer.getTarget().getValueClass());
        this.target = target;
        this.indexer = indexer;
        // Keeps the caller's array itself, so changing it afterwards changes the arguments used at
        // evaluation.
        this.arguments = args;
    }

    /**
     * The target is evaluated first, then the arguments, left to right.
     */
    @Override
    public final Object evaluateValue() throws Exception
    {
        return CommonUtil.invoke(this.indexer, this.target.evaluateValue(), this.arguments);
    }

    @Override
    public final Object getValue()
    {
        // Returns the bound target's own value; neither the target nor the arguments are
        // evaluated.
        return this.indexer.getTarget().getValue();
    }

    @Override
    public final Object getDefaultValue()
    {
        return this.indexer.getTarget().getDefaultValue();
    }

    private final Expression target;
    private final Indexer indexer;
    private final Expression[] arguments;
}
