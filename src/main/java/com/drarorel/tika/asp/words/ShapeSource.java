/*
 * Turns a packed text extent into a placement for connector or line text. Subclasses supply only
 * createFrame, and createLabel always derives its size and rotation from that same frame, so the
 * two results never disagree for one extent.
 */
package com.drarorel.tika.asp.words;

/**
 * Where the text of a connector or line goes in a diagram: a source gives the frame of a text of
 * a given size, either inside the text rectangle of a shape (FixedShapeSource) or centred on a
 * point of the line and turned by the line's angle (PositionedShapeSource).
 */
abstract class ShapeSource
{
    /**
     * The frame (position, size and rotation) of a text whose packed extent (width as float bits
     * in the low 32 bits, height via FloatUtil.unpackY) is given.
     */
    abstract ShapeTransform createFrame(long extent);

    /**
     * The size and rotation of that frame, as the text layout request takes them.
     */
    RotatedExtent createLabel(long extent)
    {
        return RotatedExtent.fromBounds(createFrame(extent));
    }
}
