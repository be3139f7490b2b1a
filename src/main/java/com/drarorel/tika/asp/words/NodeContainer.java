package com.drarorel.tika.asp.words;

/**
 * A live view of nodes of a container that an enumerator can walk while the document changes:
 * the container itself (the start of the walk), the next node that matches the view after a given
 * node, and the node where the last match stopped.
 */
public interface NodeContainer
{
    /**
     * Do not use. This method is for internal use only.
     */
    Node getNextMatchingNode(Node curNode) throws Exception;

    /**
     * Do not use. This method is for internal use only.
     */
    Node getCurrentNode();

    /**
     * Do not use. This method is for internal use only.
     */
    CompositeNode getContainer();
}
