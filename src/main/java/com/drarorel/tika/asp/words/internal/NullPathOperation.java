/*
 * A path operation that produces no fill operation: createOperation returns null for any context.
 */
package com.drarorel.tika.asp.words.internal;

final class NullPathOperation extends PathOperation {

    @Override
    public final FillFormat2 createOperation(FillContext context) {
        return null;
    }
}
