package com.drarorel.tika.asp.words;

/**
 * Leaf node of a laid-out line (text, tab, spaces, symbol, shape and marker entities). It is the
 * node that DocumentNode describes; the members below are the span helpers its callers use.
 */
abstract class SpanEntity extends DocumentNode
{
}
