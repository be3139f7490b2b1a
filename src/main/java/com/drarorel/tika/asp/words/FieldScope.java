package com.drarorel.tika.asp.words;

/**
 * The field handler a layout field update runs under (FieldEntity.walk): on top of what the
 * updater asks every handler, it is told of each layout node made for the new result, so the
 * layout can keep track of them.
 */
abstract class FieldScope extends FieldHandler
{
    /**
     * Called for each layout node made for the field's new result, in document order.
     */
    abstract void registerNode(SpanEntity node) throws Exception;
}
