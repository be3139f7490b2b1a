/*
 * Keeps an ordered list of child nodes and lets subclasses decide, through canVisit and onVisit,
 * which children run and what happens just before each one runs. execute is final and hands
 * straight over to visitNode. A subclass's own logic therefore lives in visitNode, from which it
 * can call visitChildren.
 */
package com.drarorel.tika.asp.words.internal;

import java.util.ArrayList;
import java.util.Map;

/**
 * A node of the statement tree that runs its child nodes under its own control: each child is
 * first offered to canVisit, then reported to onVisit, then executed against the sink.
 */
abstract class Visitor extends Node
{
    Visitor(Scope rootNode)
    {
        super(rootNode);
    }

    /** The child nodes, in the order they are visited. */
    final ArrayList<Node> getChildren()
    {
        return children;
    }

    final void addChild(Node node)
    {
        children.add(node);
    }

    /** True when the node is to be executed in this visit. */
    protected abstract boolean canVisit(Node node, Environment context);

    /** Called for every node that is about to be executed. */
    protected abstract void onVisit(Node node);

    /** Runs this node; the result tells the caller how to go on, as Node.execute does. */
    protected abstract int visitNode(SerializationSink target, Scope item, Map language, Environment context) throws Exception;

    @Override
    protected final int execute(SerializationSink sink, Scope scope, Map dic, Environment stack) throws Exception
    {
        return visitNode(sink, scope, dic, stack);
    }

    /**
     * Executes, in order, every child that canVisit accepts, each with its own scope.
     */
    protected final void visitChildren(SerializationSink target, Map language, Environment context) throws Exception
    {
        // Iterates the live list that getChildren returns, so adding a child during the loop makes
        // the ArrayList iterator throw ConcurrentModificationException.
        for (Node child : children)
        {
            if (!canVisit(child, context))
                continue;
            onVisit(child);
            // Each child runs in its own scope from getScope, not in the scope the visitor itself
            // was given.
            child.execute(target, child.getScope(), language, context);
        }
    }

    private final ArrayList<Node> children = new ArrayList<Node>();
}
