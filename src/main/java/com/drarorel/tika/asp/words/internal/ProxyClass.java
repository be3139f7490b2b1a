package com.drarorel.tika.asp.words.internal;

/**
 * The binding provider a ProxyGenerator builds for a class: it binds among the members the
 * generator's descriptor collected and numbered.
 */
class ProxyClass extends ReflectionBindingProvider
{
    ProxyClass(ProxyDescriptor descriptor)
    {
        super(descriptor.getTargetClass(), descriptor.getMembers());
        this.descriptor = descriptor;
    }

    final ProxyDescriptor getDescriptor()
    {
        return descriptor;
    }

    private final ProxyDescriptor descriptor;
}
