/*
 * Builds the text frame of a line-like shape from a fixed centre and angle: createFrame takes the
 * text extent and returns a ShapeTransform of that size, shifted so its centre sits on the stored
 * position and rotated by a copy of the stored angle.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.FixedPoint;
import com.drarorel.tika.asp.words.internal.FloatUtil;

/**
 * Places the text of a connector or line centred on a point of the line (such as the midpoint
 * of its ends, or the middle of an arc) and turned by the line's angle.
 */
final class PositionedShapeSource extends ShapeSource
{
    /**
     * @param position the centre of the text, packed as FixedPoint (x as float bits in the low 32
     *                 bits)
     * @param angle    the rotation of the text
     */
    PositionedShapeSource(long position, Angle angle)
    {
        this.position = position;
        this.angle = angle;
    }

    @Override
    final ShapeTransform createFrame(long extent)
    {
        // The extent is packed with width as float bits in the low 32 bits and height read through
        // FloatUtil.unpackY.
        float width = Float.intBitsToFloat((int) extent);
        float height = FloatUtil.unpackY(extent);
        ShapeTransform frame = new ShapeTransform();
        frame.setWidth(width);
        frame.setHeight(height);
        // Half the size is subtracted to centre the frame: a width of 40 at x 100 gives an offset
        // of 80.
        frame.setOffsetX(Float.intBitsToFloat((int) position) - width / 2.0);
        frame.setOffsetY(FixedPoint.getY(position) - height / 2.0);
        frame.setRotation(angle.copy());
        return frame;
    }

    private final long position;
    private final Angle angle;
}
