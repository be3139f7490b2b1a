/*
 * Gathers nodes during cloning and handles them on merge: onNodeCloned keeps only the
 * constructor's node types, collect stores them in a lazily created list, and onMerge passes each
 * to processNode and then calls onFinish; with nothing collected, onMerge returns before either.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ArrayUtil;

import java.util.ArrayList;

/** 收集指定类型节点对应的节点，结束时逐个处理
 * */
abstract class NodeCollector implements NodeMergeListener {
    private ArrayList<Node> collected;
    private int[] nodeTypes;

    protected NodeCollector(int ... nodeTypes) {
        this.nodeTypes = nodeTypes;
    }

    @Override
    public final void onNodeCloned(Node node, Node afterNode) {
        // An empty type list therefore collects nothing.
        if (ArrayUtil.indexOf(nodeTypes, node.getNodeType(),
                0, nodeTypes.length) == -1) return;

        collect(node, afterNode);
    }

    @Override
    public final void onMerge(CursorRange afterRange, CursorRange nearRange) throws Exception {
        if (!hasCollected()) return;

        for (Node node : collected) {
            processNode(node);
        }

        onFinish();
    }

    protected abstract void processNode(Node node) throws Exception;

    protected void collect(Node node, Node afterNode) {
        if (!hasCollected())
            collected = new ArrayList<>();
        // Stores afterNode, the clone, even though the type was tested on the source node.
        com.drarorel.tika.asp.words.internal.NodeUtils.add(collected, afterNode);
    }

    protected void onFinish() throws Exception {
    }

    private boolean hasCollected() {
        return collected != null;
    }
}
