package com.drarorel.tika.asp.words;

/**
 * Receives each source node together with its copy, and returns nothing.
 */
interface NodePairListener
{
    void onNodeCloned(Node source, Node clone);
}
