package com.drarorel.tika.asp.words.internal;

/**
 * A source of data for the template engine that stands for a value: a data set loaded from XML
 * or JSON. The invoker replaces each supplier argument by the value before a call.
 */
public interface Supplier
{
    /**
     * The value this supplier stands for.
     */
    Object get();
}
