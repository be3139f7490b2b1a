package com.drarorel.tika.asp.words.internal;

/**
 * A bound template statement, ready to run: accept executes it against the sink and tells whether
 * it produced a result.
 */
abstract class NodeFilter
{
    abstract boolean accept(SerializationSink sink) throws Exception;
}
