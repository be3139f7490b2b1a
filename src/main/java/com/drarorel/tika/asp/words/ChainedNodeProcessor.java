/*
 * Runs a chain of NodeMapper instances in the order they were added, feeding each mapper's result
 * node into the next, so the whole chain acts as one NodeMapper.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.NodeUtils;

import java.util.ArrayList;

final class ChainedNodeProcessor implements NodeMapper
{
    ChainedNodeProcessor(NodeMapper... processors) {
        NodeUtils.addAll(this.processors, java.util.Arrays.asList(processors));
    }

    final void add(NodeMapper processor) {
        NodeUtils.add(this.processors, processor);
    }

    @Override
    public final Node mapNode(Node zero_node, Node v, boolean isAllowed,
    		NodePairListener visitor) throws Exception {
        // Once a mapper returns null, the remaining mappers are skipped and null is returned; a
        // null input v passes straight through unchanged.
        for (NodeMapper processor : processors) {
            if (v != null)
                v = processor.mapNode(zero_node, v, isAllowed, visitor);
        }

        return v;
    }

    private ArrayList<NodeMapper> processors = new ArrayList<NodeMapper>();
}
