/*
 * Walks a cursor range with the inherited iterator and gathers nodes whose type is in a given set
 * and that pass matches(). collectNodes calls reset() and empties its list before every walk, so
 * it can be repeated, and it returns NodeUtils.copyList of that list.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.ObjectSet;

import java.util.ArrayList;

class TypedNodeCollector extends RangeNodeIterator {
    static ArrayList<Node> collect(final CursorRange fieldRange, final int... array) {
        final TypedNodeCollector typedNodeCollector = new TypedNodeCollector(fieldRange, array) ;
        try {
            return typedNodeCollector.collectNodes();
        } finally {
        }
    }

    final ArrayList<Node> collectNodes() {
        this.collected.clear();
        this.reset();
        while (this.findNext()) {
            // Because the type check comes first, matches() is consulted only for nodes of a
            // listed type.
            if (this.nodeTypes.contains(this.getCurrentNode().getNodeType()) && this.matches()) {
                this.collected.add(this.getCurrentNode());
            }
        }
        return NodeUtils.copyList(this.collected);
    }

    protected TypedNodeCollector(final CursorRange fieldRange, final int[] array) {
        super(fieldRange);
        this.nodeTypes = new ObjectSet<Integer>(array.length);
        for (final int i : array) {
            this.nodeTypes.add(i);
        }
        this.collected = new ArrayList<Node>();
    }

    /**
     * A subclass can narrow the result by inspecting getCurrentNode() here.
     */
    protected boolean matches() {
        return true;
    }

    private ObjectSet<Integer> nodeTypes;
    private ArrayList<Node> collected;
}
