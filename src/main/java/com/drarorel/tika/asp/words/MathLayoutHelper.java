/*
 * Static helpers that give a MathNode a new, larger RectF instead of changing the old one. The
 * variant that adds room before the content also moves the content's transform, so the box and its
 * content stay lined up.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.RectF;
import com.drarorel.tika.asp.words.internal.Transform;

/**
 * Margins around a laid out math node. The box of a node is kept in the coordinates of its own
 * content, and the content's transform places that content in the parent (as MathRunVisitor does
 * when it stretches the root to the line spacing). Neither helper touches the ascent: callers that
 * move the content against the baseline adjust it themselves.
 */
final class MathLayoutHelper {
    private MathLayoutHelper() {
    }

    /**
     * Adds room after the content: the box grows by dx at its right edge and by dy at its bottom
     * edge, and the content keeps its place. A box 10 wide and 8 high with (0.2, 0) becomes 10.2
     * wide, still 8 high.
     */
    static void addHorizontalMargins(MathNode node, float dx, float dy) {
        RectF box = node.box;
        // x and y stay the same, so only the right and bottom edges move. A negative dx or dy
        // shrinks the box instead.
        node.box = new RectF(box.getX(), box.getY(), box.getWidth() + dx, box.getHeight() + dy);
    }

    /**
     * Adds room before the content: the content moves right by dx and down by dy, and the box
     * grows by the same amounts at its left and top edges. With (0, 1.5) a box at y 0 and 8 high
     * starts at y -1.5 and is 9.5 high in content coordinates, so the content sits 1.5 below its
     * top once placed.
     */
    static void addVerticalMargins(MathNode node, float dx, float dy) {
        RectF box = node.box;
        // The origin moves back by the same amount the size grows, so the far edges do not move. A
        // box at x 2 and 10 wide with dx 1 becomes x 1 and 11 wide, still ending at 12.
        node.box = new RectF(box.getX() - dx, box.getY() - dy, box.getWidth() + dx, box.getHeight() + dy);
        // The transform is created on demand, as for the other content moves.
        if (node.getContent().getTransform() == null) {
            node.getContent().setTransform(new Transform());
        }
        // Without this translation the content would stay where it was while the box grew at its
        // left and top.
        node.getContent().getTransform().translate(dx, dy);
    }
}
