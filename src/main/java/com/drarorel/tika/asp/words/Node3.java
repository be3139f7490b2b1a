package com.drarorel.tika.asp.words;

/**
 * Base for nodes that carry a fixed integer kind, returned by getType.
 */
abstract class Node3
{
    protected Node3 (int kind) { type = kind; }

    final int getType () { return type; }

    private int type;
}
