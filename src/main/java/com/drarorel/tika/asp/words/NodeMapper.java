/*
 * Maps a source node to a target node, given the previous target, a force-copy flag and a listener
 * for cloned pairs.
 */
package com.drarorel.tika.asp.words;

interface NodeMapper
{
    Node mapNode(Node source, Node previousTarget, boolean forceCopy,
                 NodePairListener nodePairListener) throws Exception;
}
