/*
 * A terminal node whose execution finishes its own scope, not the scope argument, and returns 3
 * while ignoring the sink, map and environment.
 */
package com.drarorel.tika.asp.words.internal;

import java.util.Map;

final class FinishNode extends Node{
    FinishNode(Scope scope)
    {
        super(scope);
    }

    @Override
    protected final int execute(SerializationSink sink, Scope scope, Map dic, Environment stack) throws Exception  {
        getScope().finish();
        return 3;
    }

    @Override
    final boolean isTerminal() {
        return true;
    }
}
