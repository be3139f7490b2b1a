package com.drarorel.tika.asp.words;

/**
 * Receives a source node with its target, and returns nothing.
 */
interface NodePairListener
{
    void onPair(Node source, Node target);
}
