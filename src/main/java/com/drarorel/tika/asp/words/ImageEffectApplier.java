/*
 * Applies the effects selected for the current series to an image node. It decodes the node's
 * bytes into a bitmap, wraps the bitmap in an ImageShape, runs each renderer's writeRow on it and
 * replaces the node's bytes with the result. When chaining is allowed, the first renderer is
 * applied to the image by itself, and the rest run recursively on a new shape built from that
 * output. Otherwise all renderers run on one shape before its attributes are applied.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Bitmap;
import com.drarorel.tika.asp.words.internal.ImageNode;
import com.drarorel.tika.asp.words.internal.ImageShape;
import com.drarorel.tika.asp.words.internal.ImageUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

final class ImageEffectApplier implements NodeWriter
{
    @Override
    public final void writeChildren(ImageNode imageNode, RenderContext2 drawContext, ArrayList<EffectNode> effects) throws Exception
    {
        Collection effectages;
        // With no selected effects, the node's bytes are left unchanged.
        if ((effectages = AbstractEffect.selectDraw(effects, drawContext.getSeriesData())).size() == 0) return;
        // The format is detected once from the original bytes and reused for every pass.
        int format = ImageUtils.getImageType(imageNode.getImageBytes());
        ElementContext context = drawContext.getLabelInfo();
        Bitmap bitmap;
        try
        {
            bitmap = new Bitmap(imageNode.getImageBytes());
        }
        catch (Exception ignore) { return; }
        ImageShape imageShape = new ImageShape(bitmap);
        try
        {
            TableRenderer[] renderers = new TableRenderer[effectages.size()]; int i = 0;
            Iterator effectagesIterator = effectages.iterator();

            while (effectagesIterator.hasNext()) renderers[i++] = (TableRenderer)effectagesIterator.next();
            imageNode.setImageBytes(applyChain(imageShape, renderers, format, context));
        }
        finally
        {
            imageShape.dispose();
        }
        bitmap.dispose();
    }

    private byte[] applyChain(ImageShape imageShape, TableRenderer[] renderers, int format, ElementContext context) throws Exception
    {
        if (canChain(renderers))
        {
            // Apply the first effect alone, then run the rest on its output
            TableRenderer first; (first = renderers[0]).writeRow(imageShape, format, context);
            imageShape.applyAttributes();
            // The next pass starts from the bytes produced by the first renderer. The shape is
            // disposed after the recursive result has been returned.
            ImageShape renderer = new ImageShape(imageShape.getImageBytes());
            try
            {
                // Copies renderers 1 to n-1, dropping the one already applied.
                TableRenderer[] rest = new TableRenderer[renderers.length - 1]; int j = 1;
                while (true)
                    if (j < renderers.length) { rest[j - 1] = renderers[j]; j++; }
                    else break;
                return applyChain(renderer, rest, format, context);
            }
            finally
            {
                renderer.dispose();
            }
        }
        else
        {
            TableRenderer current;
            TableRenderer[] rest = renderers;
            for (int i = 0, length1 = renderers.length; i < length1; i++)
                { current = rest[i]; current.writeRow(imageShape, format, context); }
            imageShape.applyAttributes();
            return imageShape.getImageBytes();
        }
    }

    /**
     * Chaining needs at least two renderers, a first with depth 1 and no later one with depth 2.
     * For example, depths [1,3,1] chain, then [3,1] runs in one pass, while [1,2] and [1] never
     * chain.
     */
    private static boolean canChain(TableRenderer[] renderers)
    {
        if (renderers.length < 2) return false;
        if (renderers[0].getDepth() != 1) return false;
        TableRenderer current;
        for (int i = 1; i < renderers.length; i++)
        {
            current = renderers[i];
            if (current.getDepth() == 2) return false;
        }
        return true;
    }
}
