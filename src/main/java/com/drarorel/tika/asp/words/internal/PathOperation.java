/*
 * Base for the path operations: each reports type 1 and stores an int of flags through getFlags
 * and setFlags, while subclasses decide what fill operation a context yields.
 */
package com.drarorel.tika.asp.words.internal;

abstract class PathOperation implements TypedValue {

    public abstract FillFormat2 createOperation(FillContext context);

    @Override
    public final int getType() {
        return 1;
    }

    @Override
    public final int getFlags() {
        return fillType;
    }

    @Override
    public final void setFlags(int flags) {
        fillType = flags;
    }

    private int fillType;
}
