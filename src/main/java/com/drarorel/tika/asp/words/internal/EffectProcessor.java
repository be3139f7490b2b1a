/*
 * One static entry point, apply, decodes the image bytes into an ImageShape, lets each effect
 * visit it in list order, calls applyAttributes and stores the resulting bytes back on the source.
 * A decoding failure is caught and reported through the warnings sink. A failure while the effects
 * run propagates to the caller after the shape is disposed.
 */
package com.drarorel.tika.asp.words.internal;

import java.util.ArrayList;

/**
 * Applies the colour effects of a picture (recolouring, grayscale, brightness and contrast, colour
 * keys, ...) to its pixels once, so the picture can be written without them: the picture is
 * decoded, each effect adjusts it in turn, and the adjusted picture replaces the image data as a
 * PNG. A picture that cannot be decoded keeps its data, and the problem is reported.
 */
public final class EffectProcessor
{
    private EffectProcessor()
    {
    }

    public static void apply(ImageCanvasSource image, ArrayList<ByteStreamProcessor> effects, ShapeSink warnings)
            throws Exception
    {
        // No effects or no image bytes: the method returns at once, leaves the image as it is and
        // reports nothing.
        if (effects == null || effects.isEmpty() || image.getImageBytes() == null)
            return;

        ImageShape shape;
        try
        {
            shape = new ImageShape(image.getImageBytes());
        }
        catch (Exception e)
        {
            // With a null sink the decode failure is dropped silently; in both cases the image
            // keeps its bytes.
            if (warnings != null)
                warnings.drawText(WARNING_KIND, WARNING_SOURCE,
                        MessageFormatter.format("Image effects cannot be applied: {0}", e.getMessage()));
            return;
        }

        try
        {
            // Effects run in list order, each on the result of the ones before it, so reordering
            // the list can change the picture.
            for (ByteStreamProcessor effect : effects)
                effect.visitStream(shape);
            // Called after every effect and before getImageBytes.
            shape.applyAttributes();
            image.setImageBytes(shape.getImageBytes());
        }
        finally
        {
            // Runs even when an effect throws; the image then keeps its original bytes, because
            // setImageBytes was never reached.
            shape.dispose();
        }
    }

    private static final int WARNING_KIND = 2;
    private static final int WARNING_SOURCE = 0;
}
