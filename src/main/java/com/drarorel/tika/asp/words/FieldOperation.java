/*
 * Records one deferred operation for a handler: an operation code plus either argument values or
 * an index; DeferredQueue later sends each queued chunk to the getHandler result of its entry.
 */
package com.drarorel.tika.asp.words;

final class FieldOperation extends com.drarorel.tika.asp.words.internal.BaseToken
{
    FieldOperation(ElementBase handler, int operation, int runCount, FieldOperation fieldArgSource, Object... args)
    {
        mHandler = handler;
        mOperation = operation;
        // With arguments, the index is fixed at -1; the other constructor stores its run count as
        // the index and leaves the arguments null.
        mIndex = -1;
        mArgs = args;
    }

    FieldOperation(ElementBase handler, int operation, int newRunCount, FieldOperation fieldArgSource)
    {
        mHandler = handler;
        mOperation = operation;
        mIndex = newRunCount;
    }

    final ElementBase getHandler() { return mHandler; }

    final int getOpCode() { return mOperation; }

    final Object[] getArgs() { return mArgs; }

    final int getIndex() { return mIndex; }

    private ElementBase mHandler;
    private int mOperation;
    private Object[] mArgs;
    private int mIndex;
}
