/*
 * One shared stateless instance serves every lookup. Only the four-argument create does any work:
 * it checks that the source is an Expression whose value class is Iterable, counts the arguments,
 * then dispatches on the method name. The other overloads always return null.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * The scope handler of template expressions on sequences (any Iterable): the enumerable methods
 * Count, Contains, Where, Take, TakeWhile, Skip and SkipWhile, built on CountAggregate,
 * ContainsAggregate and FilterResultSource. It answers no member reads and no type questions
 * (BindingResolver falls back to its own element/collection type rules), and returns null for any
 * other method, argument count or a source that is not a sequence.
 */
final class ListScopeFactory implements ScopeFactory
{
    static final ListScopeFactory INSTANCE = new ListScopeFactory();

    private ListScopeFactory()
    {
    }

    @Override
    public final EvaluableNode create(EvaluableNode source, String text, EvaluableNode[] sources, ScopeContext owner)
    {
        if (!(source instanceof Expression) || source.getValueClass() == null
                || !Iterable.class.isAssignableFrom(source.getValueClass()))
            return null;
        Expression sequence = (Expression) source;
        // A null argument array counts as no arguments.
        int count = sources == null ? 0 : sources.length;
        Expression arg = count == 1 && sources[0] instanceof Expression ? (Expression) sources[0] : null;
        // A single argument that is not an Expression fails every method, before the name is even
        // looked at.
        if (count == 1 && arg == null)
            return null;

        if ("Count".equals(text))
            return count <= 1 ? CountAggregate.create(sequence, arg) : null;
        // Every remaining method needs exactly one argument, so any other count ends here.
        if (count != 1)
            return null;
        if ("Contains".equals(text))
            return ContainsAggregate.create(sequence, arg);
        if ("Where".equals(text))
            return FilterResultSource.createWindowed(sequence, arg, owner);
        if ("Take".equals(text))
            return FilterResultSource.createLimited(sequence, arg, owner);
        if ("TakeWhile".equals(text))
            return FilterResultSource.createFiltered(sequence, arg, owner);
        if ("Skip".equals(text))
            return FilterResultSource.createLimitedBy(sequence, arg, owner);
        if ("SkipWhile".equals(text))
            return FilterResultSource.createFilteredBy(sequence, arg, owner);
        return null;
    }

    @Override
    public final EvaluableNode create(EvaluableNode source, String text)
    {
        return null;
    }

    @Override
    public final ValueHolder create(ValueHolder holder, ScopeContext owner)
    {
        return null;
    }

    @Override
    public final ValueHolder create(ValueHolder holder)
    {
        return null;
    }

    @Override
    public final ValueHolder createAlt(ValueHolder holder, ScopeContext owner)
    {
        return null;
    }
}
