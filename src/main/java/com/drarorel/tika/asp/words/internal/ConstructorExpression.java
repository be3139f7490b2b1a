/*
 * Wraps a constructor call as an expression. create asks BindingResolver for a constructor of the
 * class that fits the argument expressions. Evaluation invokes the bound indexer with those
 * arguments. Value class, value and default value all come from the indexer's target.
 */
package com.drarorel.tika.asp.words.internal;

final class ConstructorExpression extends Expression{
    static ConstructorExpression create(Class<?> cls,Expression[] args,ScopeContext ctx)
    {
        Indexer indexer = BindingResolver.bindConstructor(cls,args,ctx);
        if(indexer != null)
        {
            return new ConstructorExpression(indexer,args);
        }

        // A null indexer means no constructor matched the arguments, so creation fails here rather
        // than at evaluation.
        throw new ConsistencyFailure(MessageFormatter.format("Can not resolve constructor on type '{0}'.",cls));
    }

    private ConstructorExpression(Indexer indexer,Expression[] args)
    {
        super(indexer.getTarget().getValueClass());
        this.indexer = indexer;
        this.arguments = args;
    }

    @Override
    public final Object evaluateValue() throws Exception{
        // The target is null because a constructor needs no instance; the argument expressions go
        // to CommonUtil.invoke unchanged.
        return CommonUtil.invoke(this.indexer,null,this.arguments);
    }

    @Override
    public final Object getValue()
    {
        return this.indexer.getTarget().getValue();
    }

    @Override
    public final Object getDefaultValue()
    {
        return this.indexer.getTarget().getDefaultValue();
    }

    private Indexer indexer;
    private Expression[] arguments;
}
