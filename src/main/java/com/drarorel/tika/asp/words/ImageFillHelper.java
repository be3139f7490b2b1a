/*
 * Prepares image fills for the faces of an extruded shape. copyNode copies the fill and gets the
 * image's own size, from its bounds or by measuring its bytes. It then sets a transform that maps
 * that size onto the face bounds enlarged by the depth.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.FillFormat2;
import com.drarorel.tika.asp.words.internal.ImageMetrics;
import com.drarorel.tika.asp.words.internal.ImageNode;
import com.drarorel.tika.asp.words.internal.RectF;
import com.drarorel.tika.asp.words.internal.Transform;

/**
 * Image fills of extruded (3D) shapes.
 */
final class ImageFillHelper
{
    private ImageFillHelper()
    {
    }

    /**
     * Copies an image fill so that the whole image is stretched over the area the extruded shape
     * covers: the face bounds grown by the extrusion depth to the right and bottom, where the
     * side faces lie. Faces drawn later share the copy's transform, so the image runs on across
     * them. A fill that is not an image, or an image with no size, is copied as it is.
     */
    static FillFormat2 copyNode(FillFormat2 fill, RectF bounds, int depth) throws Exception
    {
        // The fill passed in is never changed; only the copy gets the transform.
        FillFormat2 copy = fill.copy();
        if (!(copy instanceof ImageNode) || bounds.isEmpty())
            return copy;

        ImageNode image = (ImageNode) copy;
        RectF imageBounds = image.getBounds().isEmpty()
                ? ImageMetrics.measure(image.getImageBytes())
                : image.getBounds();
        if (imageBounds.getWidth() <= 0.0F || imageBounds.getHeight() <= 0.0F)
            return copy;

        // Example: bounds 100 by 50, depth 20 and an image 200 by 100 give a width of 120 and a
        // height of 70, so the scale factors are 0.6 and 0.7. A negative depth counts as 0.
        float width = bounds.getWidth() + Math.max(depth, 0);
        float height = bounds.getHeight() + Math.max(depth, 0);
        Transform transform = new Transform();
        transform.translate(-imageBounds.getX(), -imageBounds.getY());
        transform.scale(width / imageBounds.getWidth(), height / imageBounds.getHeight(), 1);
        transform.translate(bounds.getX(), bounds.getY(), 1);
        image.setTransform(transform);
        return image;
    }
}
