package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.CommonUtil;
import com.drarorel.tika.asp.words.internal.ObjectPair;
import java.util.ArrayList;

/**
 Allows clients to queue node pairs which are processed once processQueuedPairs() is called.

 */
/* package */ abstract class NodePairQueue
{
    /* package */ final void queueNodePair(Node a, Node b)
    {
        NodeUtils.addItem(mPendingPairs, new ObjectPair(a, b));
    }

    /**
     Executes scheduled tasks.
     */
    /* package */ final void processQueuedPairs() throws Exception
    {
        // Pairs run in the order they were queued. processPair must not queue new pairs on this
        // object, because adding to the list during this loop throws
        // ConcurrentModificationException.
        for (ObjectPair nodePair : mPendingPairs)
            processPair((Node)nodePair.getFirst(), (Node)nodePair.getSecond());
    }

    /**
     * @param a The left node.
     * @param b The right node.
     */
    /* Abstract */ protected abstract void processPair(Node a, Node b) throws Exception;

    private ArrayList<ObjectPair> mPendingPairs = new ArrayList<>();
}
