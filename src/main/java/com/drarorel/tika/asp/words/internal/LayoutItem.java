/*
 * Item that reports its spec and places itself into a sink.
 */
package com.drarorel.tika.asp.words.internal;

interface LayoutItem
{
    void place(ItemSink sink) throws Exception;

    ItemSpec getSpec();
}
