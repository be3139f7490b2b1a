/*
 * Carries the state of one comparison: the two documents, the options, a node map, tag ids, and
 * two integer maps whose lookups fall back to the key itself. Storing a left mapping also records
 * its value in a marked set, so isMarked reports whether a value is already the target of some
 * left mapping.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.IdMap;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.ObjectSet;
import java.util.HashMap;

/**
 * Holds the shared state of one comparison of two documents. It includes the block tag character
 * map used by ComparisonTextIndex.
 */
final class CompareContext
{

    CompareContext(Document oldDocument, Document newDocument, CompareOptions options)
    {
        nodeMap = new HashMap<Node, CompositeNode>();
        tagIds = new IdMap();
        rightIndex = new HashMap<Integer, Integer>();
        leftIndex = new HashMap<Integer, Integer>();
        marked = new ObjectSet<Integer>();
        this.oldDocument = oldDocument;
        this.newDocument = newDocument;
        this.options = options;
    }

    final int getRightMapping(int key)
    {
        // A key with no entry maps to itself, so getRightMapping(7) returns 7 until a right
        // mapping for 7 is stored; hasRightMapping tells this identity case apart from an explicit
        // entry.
        return NodeUtils.getOrDefault(rightIndex, Integer.valueOf(key), Integer.valueOf(key)).intValue();
    }

    final int getLeftMapping(int key)
    {
        return NodeUtils.getOrDefault(leftIndex, Integer.valueOf(key), Integer.valueOf(key)).intValue();
    }

    final boolean hasRightMapping(int key)
    {
        return rightIndex.containsKey(key);
    }

    final boolean hasLeftMapping(int key)
    {
        return leftIndex.containsKey(key);
    }

    final void putRightMapping(int key, int value)
    {
        rightIndex.put(key, value);
    }

    final boolean isMarked(int value)
    {
        return marked.contains(value);
    }

    final void putLeftMapping(int key, int value)
    {
        leftIndex.put(key, value);
        // Only left mappings add their value to marked; putRightMapping never does, so isMarked
        // covers left targets alone.
        marked.add(value);
    }

    final Document getOldDocument()
    {
        return oldDocument;
    }

    final Document getNewDocument()
    {
        return newDocument;
    }

    HashMap<Node, CompositeNode> nodeMap;
    IdMap tagIds;
    private Document oldDocument;
    private Document newDocument;
    private HashMap<Integer, Integer> rightIndex;
    private HashMap<Integer, Integer> leftIndex;
    private ObjectSet<Integer> marked;
    CompareOptions options;
}
