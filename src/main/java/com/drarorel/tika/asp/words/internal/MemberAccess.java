/*
 * Builds a member read: create binds the name through BindingResolver, and evaluateValue then
 * applies the bound Indexer to the target's value each time it is called. The result type,
 * getValue and getDefaultValue all come from the Indexer's target, not from the target expression.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * Reads a named member (a property, field or column) of the value of a target expression, as in
 * a.b. The member is bound once, when the expression is created, against the target's type.
 */
final class MemberAccess extends Expression
{
    /**
     * Throws ConsistencyFailure when the target's type has no member of that name.
     */
    static MemberAccess create(Expression target, String name, ScopeContext ctx)
    {
        // A null Indexer means no member matched; that case falls through to the exception.
        Indexer indexer = BindingResolver.bindMemberOf(target, name, ctx);
        if (indexer != null)
        {
            return new MemberAccess(target, indexer);
        }

        throw new ConsistencyFailure(MessageFormatter.format("Can not resolve member '{0}' on type '{1}'.", name,
                target.getValueClass()));
    }

    private MemberAccess(Expression target, Indexer indexer)
    {
        // The expression's type is set from the binding once, at creation time.
        super(indexer.getTarget().getValueClass());
        this.target = target;
        this.indexer = indexer;
    }

    @Override
    public final Object evaluateValue() throws Exception
    {
        // The target is evaluated again on every call, so the member is read from its current
        // value.
        return this.indexer.getValue(this.target.evaluateValue());
    }

    @Override
    public final Object getValue()
    {
        // Returns the bound target's own value without evaluating the target expression.
        return this.indexer.getTarget().getValue();
    }

    @Override
    public final Object getDefaultValue()
    {
        return this.indexer.getTarget().getDefaultValue();
    }

    private final Expression target;
    private final Indexer indexer;
}
