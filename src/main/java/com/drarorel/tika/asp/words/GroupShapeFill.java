/*
 * Stands in for a fill that defers to the enclosing group. Each query looks up the group's fill
 * when it runs and forwards to it, falling back to an empty color, off, or no shading.
 */
package com.drarorel.tika.asp.words;

/**
 * The fill of a DrawingML shape that takes its group's fill (grpFill); fill kind 2, after the order
 * of the fill elements. It holds no fill of its own: the fill of the group shape holding the owner
 * is used, and a shape outside a group is not filled.
 */
final class GroupShapeFill extends FormatSource {
    private FormatSource getGroupFill() {
        ShapeBase owner = getOwner();
        Node parent = owner != null ? owner.getParentNode() : null;
        // The fill is found only when the owner's direct parent is a ShapeBase whose shape data is
        // a HeaderFooterHolder; a missing owner or any other parent gives null.
        if (parent instanceof ShapeBase && ((ShapeBase) parent).getShapeData() instanceof HeaderFooterHolder)
            return ((HeaderFooterHolder) ((ShapeBase) parent).getShapeData()).getFillFormat();
        return null;
    }

    @Override
    final FormatSource copy() {
        // There is no state to copy, so a fresh instance is equivalent.
        return new GroupShapeFill();
    }

    @Override
    final com.drarorel.tika.asp.words.internal.Color2 resolveColor(RenderContext2 context) throws Exception {
        FormatSource fill = getGroupFill();
        return fill != null ? fill.resolveColor(context) : com.drarorel.tika.asp.words.internal.Color2.EMPTY;
    }

    @Override
    final int getFillType() {
        return 2;
    }

    @Override
    public final boolean getOn() {
        FormatSource fill = getGroupFill();
        // Off when there is no group fill.
        return fill != null && fill.getOn();
    }

    @Override
    public final Shading createShading(RenderContext2 context) throws Exception {
        FormatSource fill = getGroupFill();
        return fill != null ? fill.createShading(context) : null;
    }
}
