/*
 * Records how an expression is bound to a member, so the member can be read again later. The
 * BindingProvider that made the binding is kept together with its own lookup data and a kind code.
 * The member's result is described by a TypeDescriptor that is built once in the constructor.
 * getValue sends each read back to that same provider.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * A member an expression is bound to: the provider that made the binding, what the provider keeps
 * to find the member again (a field index, a table, a method), the kind of member and the
 * descriptor of its result. The provider reads the member through getValue.
 */
public final class Indexer
{
    /**
     * @param provider the provider that reads the member
     * @param internalBinding what the provider keeps to find the member
     * @param kind the kind of member, as the provider tells them apart
     * @param value the member's value when it is known at binding time, or null
     * @param type the type of the member's value
     */
    Indexer(BindingProvider provider, Object internalBinding, int kind, Object value, Class type)
    {
        this.provider = provider;
        this.internalBinding = internalBinding;
        this.kind = kind;
        // The descriptor is built once from the declared type and the value known at binding time,
        // which may be null. getTarget returns this same object on every call.
        this.target = ValueFactory.create(type, value, null);
    }

    BindingProvider getProvider()
    {
        return provider;
    }

    public Object getInternalBinding()
    {
        return internalBinding;
    }

    public int getKind()
    {
        return kind;
    }

    /**
     * The descriptor of the member's result: its type, and its value when known at binding time.
     */
    TypeDescriptor getTarget()
    {
        return target;
    }

    /**
     * Reads the member from the instance (null for a static member) through the provider.
     */
    public Object getValue(Object instance) throws Exception
    {
        // The indexer passes itself as well as the binding, so the provider can also use the kind
        // and target when it reads the member.
        return provider.getValue(this, internalBinding, instance);
    }

    private final BindingProvider provider;
    private final Object internalBinding;
    private final int kind;
    private final TypeDescriptor target;
}
