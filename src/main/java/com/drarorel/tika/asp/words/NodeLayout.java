/*
 * Gathers animation nodes with their constraint sets and tracks the union of their rectangles.
 * addNode builds each node's rectangle from its constraint set's location and the node's extent,
 * then grows the union. contains and shrinkToFit compare that union with a packed size, and
 * shrinkToFit scales every constraint set. arrange applies guides, normalize shifts entries and
 * union so the union starts at location 0, and commit copies each entry's location to its node.
 * shrinkToFit and arrange act on the constraint sets, not on the stored rectangles.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.FixedPoint;
import com.drarorel.tika.asp.words.internal.FloatUtil;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.RectF;

import java.util.ArrayList;
import java.util.HashMap;

final class NodeLayout {
    /**
     * 构造.
     */
    public NodeLayout(HashMap<AnimationNode, ConstraintSet> layouts) {
        // Each node later passed to addNode must be a key here; otherwise findLayout yields null
        // and createEntry fails.
        this.layouts = layouts;
    }

    private HashMap<AnimationNode, ConstraintSet> layouts;

    /**
     * 添加节点.
     */
    public final void addNode(AnimationNode d) {
        NodeEntry entry = createEntry(d);

        NodeUtils.add(entries, entry);

        this.bounds = RectF.union(this.bounds, entry.getBounds());
    }

    private NodeEntry createEntry(AnimationNode d) {
        NodeEntry entry = new NodeEntry(d);

        entry.setBounds(new RectF(findLayout(entry).computeBounds().getLocation(), d.getExtent()));
        return entry;
    }

    private ConstraintSet findLayout(NodeEntry entry) {
        return this.layouts.get(entry.getNode());
    }

    private ArrayList<NodeEntry> entries = new ArrayList<NodeEntry>();

    /**
     * 判断是否包含.
     */
    public final boolean contains(long size) {
        return bounds.getWidth() <= Float.intBitsToFloat((int) size) &&
                bounds.getHeight() <= FloatUtil.unpackY(size);
    }

    /**
     * 缩放至合适大小
     */
    public final void shrinkToFit(long size, boolean isUniform) {
        // Each axis ratio is target over current only when the target is smaller, else 1, so this
        // step can only shrink.
        float hRatio = Float.intBitsToFloat((int) size) < bounds.getWidth()
                ? Float.intBitsToFloat((int) size) / bounds.getWidth() : 1.0f;
        float vRatio2 = FloatUtil.unpackY(size) < bounds.getHeight()
                ? FloatUtil.unpackY(size) / bounds.getHeight() : 1.0f;

        if (hRatio >= 1.0f && vRatio2 >= 1.0f) {
            return;
        }

        if (isUniform) {
            // Uniform mode uses the smaller ratio on both axes: a 200 x 100 union fit into 100 x
            // 80 gives 0.5 and 0.8, then 0.5 for both.
            vRatio2 = Math.min(hRatio = Math.min(hRatio, vRatio2), vRatio2);
        }

        applyScale(hRatio, vRatio2);
    }

    private void applyScale(float hRatio, float vRatio) {
        for (NodeEntry entry : this.entries) {
            findLayout(entry).scale(hRatio, vRatio);
        }
    }

    /**
     * 排布
     */
    public final void arrange() {
        for (NodeEntry entry : this.entries) {
            findLayout(entry).applyGuides();
        }
    }

    /**
     * 排布格式归一化.
     */
    public final void normalize() {
        // Negating the union's origin moves it to 0: with union x at -20, an entry at x -20 moves
        // to 0 and one at x 30 moves to 50.
        long offset = FloatUtil.packFloats(-this.bounds.getX(), -this.bounds.getY());
        for (NodeEntry entry : this.entries) {
            entry.setBounds(new RectF(
                    FixedPoint.add(entry.getBounds().getLocation(), offset),
                    entry.getBounds().getSize()
            ));
        }
        this.bounds = new RectF(0, this.bounds.getSize());
    }

    /**
     * 提交.
     */
    public final void commit() {
        for (NodeEntry entry : this.entries) {
            entry.getNode().setOffset(entry.getBounds().getLocation());
        }
    }

    /**
     * 检查节点.
     */
    public final void visitNodes(ConstraintTracer cw) {
        for (NodeEntry entry : this.entries) {
            cw.logLocation(entry.getNode(), entry.getBounds());
        }
    }

    /**
     * 获得边界.
     */
    public final RectF getBounds() {
        return this.bounds;
    }

    private RectF bounds = new RectF();
}
