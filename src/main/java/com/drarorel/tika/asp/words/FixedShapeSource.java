/*
 * Builds the text frame of a shape from its geometry: guides are computed at the shape's size, the
 * geometry's text rectangle is moved by the shape's offset, and the shape's rotation is carried
 * over.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.RectF;

/**
 * Places the text of a connector drawn as a shape (an arc or block arrow) in the text rectangle
 * of the shape's geometry: the frame is that rectangle, taken at the shape's size and position
 * and turned with the shape, whatever the size of the text.
 */
final class FixedShapeSource extends ShapeSource
{
    FixedShapeSource(ShapeGeometry geometry, ShapeTransform transform)
    {
        this.geometry = geometry;
        this.transform = transform;
    }

    @Override
    final ShapeTransform createFrame(long extent)
    {
        // The guides are evaluated at the shape's size, so the text rectangle fits it.
        ShapeGeometry sized = geometry.getPathGeometry();
        sized.getGuides().calculate((float) transform.getWidth(), (float) transform.getHeight());
        RectF text = sized.getTextBounds();
        // An empty text rectangle falls back to the full shape at 0, 0, so the frame then matches
        // the shape's own size and offset.
        if (text.isEmpty())
            text = new RectF(0, 0, (float) transform.getWidth(), (float) transform.getHeight());

        ShapeTransform frame = new ShapeTransform();
        frame.setWidth(text.getWidth());
        frame.setHeight(text.getHeight());
        // Text bounds are relative to the shape, so a shape at x 100 with a text rectangle at x 10
        // gives a frame at x 110.
        frame.setOffsetX(transform.getOffsetX() + text.getX());
        frame.setOffsetY(transform.getOffsetY() + text.getY());
        frame.setRotation(transform.getRotation().copy());
        return frame;
    }

    private final ShapeGeometry geometry;
    private final ShapeTransform transform;
}
