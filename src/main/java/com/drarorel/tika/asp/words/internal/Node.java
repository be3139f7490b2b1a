package com.drarorel.tika.asp.words.internal;

import java.util.Map;

/**
 * A node of a parsed template statement tree. Each node works on the values of its scope and is
 * executed against a serialization sink; visitors walk only the active nodes.
 */
abstract class Node
{
    Node(Scope scope)
    {
        this.scope = scope;
    }

    /** The values this node works on. */
    final Scope getScope()
    {
        return scope;
    }

    /**
     * Runs the node: writes its output to the sink, reading values from the scope, the named
     * values and the environment. The result tells the caller how to go on.
     */
    protected abstract int execute(SerializationSink sink, Scope scope, Map dic, Environment stack) throws Exception;

    /** True for a node that ends the statement it stands in; false unless a subclass says so. */
    boolean isTerminal()
    {
        return false;
    }

    /** True while the node takes part in execution; a node can be switched off. */
    final boolean isActive()
    {
        return active;
    }

    final void setActive(boolean value)
    {
        active = value;
    }

    private final Scope scope;
    private boolean active = true;
}
