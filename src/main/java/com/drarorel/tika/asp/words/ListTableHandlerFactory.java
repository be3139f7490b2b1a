/*
 * Makes FkpWriter build its pages as ByteValuePool instances.
 */
package com.drarorel.tika.asp.words;

final class ListTableHandlerFactory extends FkpWriter {

    @Override
    protected final FkpPageBuilder createPage() {
        return new ByteValuePool();
    }

}
