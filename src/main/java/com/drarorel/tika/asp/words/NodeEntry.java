/*
 * Pairs an animation node with the rectangle NodeLayout places it in; bounds stays null until
 * setBounds is called.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.RectF;

final class NodeEntry {
    /**
     * 初始化节点.
     */
    public NodeEntry(AnimationNode node) {
        this.node = node;
    }

    /**
     * 对应的动画节点
     */
    public final AnimationNode getNode() {
        return this.node;
    }

    private AnimationNode node;

    /**
     * 边界
     */
    public final RectF getBounds() {
        return this.bounds;
    }

    public final void setBounds(RectF bounds) {
        this.bounds = bounds;
    }

    private RectF bounds;
}
