/*
 * Builds expressions for null-conditional access chains. Each nullable step wraps the current
 * expression in a placeholder VariableExpression held in a new Link, then binds the member, index
 * or call against that placeholder. A non-nullable step binds against the last link's expression
 * instead. At run time the root is evaluated first. Each link then receives the current value in
 * its placeholder and evaluates its expression. The result is null as soon as a value is null or a
 * Flag without rows. Metadata comes from the tail expression.
 */
package com.drarorel.tika.asp.words.internal;

final class NullConditionalBuilder{
    static NullConditionalBuilder memberAccess(Expression root,String name,ScopeContext ctx)
    {
        return new NullConditionalBuilder(root).member(true,name,ctx);
    }

    static NullConditionalBuilder indexAccess(Expression root,Expression[] args,ScopeContext ctx)
    {
        return new NullConditionalBuilder(root).index(true,args,ctx);
    }

    static NullConditionalBuilder callAccess(Expression root,String name,Expression[] args,ScopeContext ctx)
    {
        return new NullConditionalBuilder(root).call(true,name,args,ctx);
    }

    private NullConditionalBuilder(Expression root)
    {
        this.root = root;
    }

    final NullConditionalBuilder member(boolean nullable,String name,ScopeContext ctx)
    {
        Expression target = resolveChain(nullable);
        return setExpression(MemberAccess.create(target,name,ctx));
    }

    final NullConditionalBuilder index(boolean nullable,Expression[] args,ScopeContext ctx)
    {
        Expression target = resolveChain(nullable);
        return setExpression(ArrayIndexExpression.create(target,args,ctx));
    }

    final NullConditionalBuilder call(boolean nullable,String name,Expression[] args,ScopeContext ctx)
    {
        Expression target = resolveChain(nullable);
        return setExpression(MemberCall.create(target,name,args,ctx));
    }

    private NullConditionalBuilder setExpression(Expression expression)
    {
        // The constructor is private and each factory starts with a nullable step, so last is
        // already set before any step reaches here.
        this.last.expression = expression;
        return this;
    }

    private Expression resolveChain(boolean nullable)
    {
        // Trace of root?.b.c: ?.b makes link L with placeholder v and expression v.b; .c then sets
        // L's expression to v.b.c, so one link covers both steps.
        if(!nullable)
        {
            return this.last.expression;
        }

        Expression e = this.last != null?this.last.expression:this.root;
        // Null-conditional access on a type that cannot be null fails while the chain is built,
        // not at evaluation.
        if(!e.isNullable())
        {
            throw new ConsistencyFailure(MessageFormatter.format("Can not use null-conditional access on a value of type '{0}'.",e.getValueClass()));
        }

        // The placeholder takes the guarded expression's value class, so the next access binds
        // against that type; its value is filled in only at evaluation.
        VariableExpression variable = VariableExpression.ofTypeDescriptor(new TypeDescriptor(e.getValueClass()),null);
        Link link = new Link(variable);

        if(this.last != null)
        {
            this.last.next = link;
        }

        this.last = link;

        if(this.first == null)
        {
            this.first = this.last;
        }

        return this.last.variable;
    }

    final Expression build()
    {
        Class c = this.last.expression.isNullable()?this.last.expression.getValueClass():TypeUtil.unwrapType(this.last.expression.getValueClass());
        return new NullConditionalExpression(c,this.first,this.root,this.last.expression);
    }

    /**
     * 最后一个链表连接的表达式
     */
    final Expression lastExpression()
    {
        return this.last.expression;
    }

    private Expression root;
    private Link first;
    private Link last;

    final static class NullConditionalExpression extends Expression{
        NullConditionalExpression(Class valueType,Link links,Expression root,Expression tail)
        {
            super(valueType);
            this.links = links;
            this.root = root;
            this.tail = tail;
        }

        @Override
        public final Object evaluateValue() throws Exception
        {
            Object o = this.root.evaluateValue();

            Link link = this.links;
            while (link != null)
            {
                // The check runs before each link, so a null root stops before any link runs; a
                // null from the last link is simply returned.
                if(isNull(o))
                {
                    return null;
                }

                // The placeholder holds the value only while its link's expression evaluates, then
                // is reset before the next link.
                link.variable.setValue(o);
                o = link.expression.evaluateValue();
                link.variable.reset();
                link = link.next;
            }

            return o;
        }

        private static boolean isNull(Object o)
        {
            if(o == null)
            {
                return true;
            }

            Flag flag = NodeUtils.as(o,Flag.class);
            if(flag !=null && !flag.hasRows())
            {
                return true;
            }

            return false;
        }

        @Override
        final String getRawName()
        {
            return this.tail.getRawName();
        }

        @Override
        public final Object getValue()
        {
            return this.tail.getValue();
        }

        @Override
        public final Object getDefaultValue()
        {
            return this.tail.getDefaultValue();
        }

        @Override
        final boolean isFixed()
        {
            return this.tail.isFixed();
        }

        @Override
        public final boolean isDefined()
        {
            return this.tail.isDefined();
        }

        @Override
        final Object getUnsetValue()
        {
            return this.tail.getUnsetValue();
        }

        @Override
        final boolean isLiteral()
        {
            return this.tail.isLiteral();
        }

        private Expression root;
        private Expression tail;
        private Link links;
    }

    final static class Link{
        /**
         * One guarded step: variable is the placeholder the step reads, expression is the step
         * bound to it, and next is the following step.
         */
        Link(VariableExpression variable)
        {
            this.variable = variable;
        }

        VariableExpression variable;
        Expression expression;
        Link next;
    }
}
