/*
 * Each matched pair of shapes from the diff queue is logged through TextEscaper.checkName and then
 * tested by sameKind. A pair of another kind is marked as replaced as a whole. A pair of the same
 * kind has its contents handed to NodeTextDiffer. The owner context supplies the options read for
 * each pair and receives every mark and difference.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.DoubleUtil;
import com.drarorel.tika.asp.words.internal.MessageFormatter;

/**
 * Compares a pair of shapes that the text diff matched. Shapes of another kind (type, group or
 * not) or size are replaced as a whole; otherwise the text inside them (text boxes, group
 * members) is compared, unless text boxes are ignored.
 */
final class ShapeComparer extends NodePairQueue
{
    /**
     * The comparison in progress: its options decide whether text boxes are compared, and it
     * receives replacement marks and text differences.
     */
    private CompareContext owner;

    ShapeComparer(CompareContext owner)
    {
        this.owner = owner;
    }

    @Override
    protected final void processPair(Node original, Node revised) throws Exception
    {
        // Both nodes are cast without a check, so this queue must hold only shape pairs.
        ShapeBase s1 = (ShapeBase) original;
        ShapeBase s2 = (ShapeBase) revised;
        // The description is built and passed on before any check, so every pair goes through
        // checkName, including pairs that are then replaced.
        TextEscaper.checkName(MessageFormatter.format("\n{{Shape}} '{0}' -> '{1}'", s1, s2));

        if (!sameKind(s1, s2))
        {
            NodeUtils.markReplaced(s1, s2, this.owner);
            // Returning here leaves the children of a replaced pair uncompared.
            return;
        }

        // When neither shape has children there is nothing inside to compare, so the text differ
        // is not called.
        if (!this.owner.options.getIgnoreTextboxes() && (s1.hasChildNodes() || s2.hasChildNodes()))
            NodeTextDiffer.compareNodes(s1, s2, this.owner);
    }

    private static boolean sameKind(ShapeBase original, ShapeBase revised)
    {
        // Type and group flag must match exactly, while width and height are compared through
        // DoubleUtil.areEqual rather than ==.
        return original.getShapeType() == revised.getShapeType()
                && original.isGroup() == revised.isGroup()
                && DoubleUtil.areEqual(original.getWidth(), revised.getWidth())
                && DoubleUtil.areEqual(original.getHeight(), revised.getHeight());
    }
}
