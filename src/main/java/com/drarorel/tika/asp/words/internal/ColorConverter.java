/*
 * Defines the contract for turning one three-component colour into RGB, and a static helper that
 * pushes a colour effect through a drawing tree. convert recurses into every CompositeNode2 child.
 * It rewrites shape fill and stroke-fill colours in place through the effect's transform, then
 * passes the shape to processDocument. Images only get the effect appended to their own effect
 * list.
 */
package com.drarorel.tika.asp.words.internal;

public abstract class ColorConverter
{
    /**
     * Passes every colour of a drawing through the effect (the colour mode of a page, such as
     * grayscale): the fills and outlines of its shapes, and its images, which take the effect
     * among their own effects. Canvases are walked to the bottom.
     */
    public static void convert(CompositeNode2 drawing, ByteStreamProcessor effect)
    {
        if (drawing == null || effect == null)
            return;

        // Adapts the effect's transform method to the Transformer that applyTransform expects.
        Transformer colors = effect::transform;
        for (int i = 0; i < drawing.getCount(); i++)
        {
            Drawable child = drawing.getChild(i);
            if (child instanceof CompositeNode2)
            {
                convert((CompositeNode2) child, effect);
            }
            else if (child instanceof ShapeNode)
            {
                ShapeNode shape = (ShapeNode) child;
                if (shape.getFill() != null)
                    shape.getFill().applyTransform(colors);
                if (shape.getStroke() != null && shape.getStroke().getFill() != null)
                    shape.getStroke().getFill().applyTransform(colors);
                effect.processDocument(shape);
            }
            else if (child instanceof ImageCanvasSource)
            {
                ((ImageCanvasSource) child).getEffects().add(effect);
            }
        }
    }
    
    /**
     * Converts three-component value to RGB 
     * @param c1 the first component
     * @param c2 the second component
     * @param c3 the third component
     * @param rgb an array for storing the resulting RGB values
     * */
    public abstract void convertToRgb(float c1, float c2, float c3, float[] rgb);

}
