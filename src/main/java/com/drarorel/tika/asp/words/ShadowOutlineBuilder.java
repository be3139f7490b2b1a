/*
 * Produces a shadow silhouette of a canvas tree. applyShadow walks the tree with a
 * ShadowOutlineBuilder visitor. The visitor mirrors each paragraph canvas as an empty copy on a
 * layer stack, and for every shape or image it appends an outline stroked in the shadow color with
 * the radius as width. In mode 0 each outline is wrapped in its own shadow node. In other modes
 * the outlines are collected, given the color's alpha as a whole layer when it is not opaque, and
 * blurred by a DmlEffectsRenderer at half the radius.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Color2;
import com.drarorel.tika.asp.words.internal.DoubleUtil;
import com.drarorel.tika.asp.words.internal.DrawCanvas;
import com.drarorel.tika.asp.words.internal.FillFormat2;
import com.drarorel.tika.asp.words.internal.ImageCanvasSource;
import com.drarorel.tika.asp.words.internal.ImageUtil;
import com.drarorel.tika.asp.words.internal.ObjectStack;
import com.drarorel.tika.asp.words.internal.Path;
import com.drarorel.tika.asp.words.internal.ShapeNode;
import com.drarorel.tika.asp.words.internal.StrokeStyle;

/**
 * Rebuilds a canvas tree as outlines of its nodes, stroked in the shadow color with the radius as
 * width.
 */
final class ShadowOutlineBuilder extends ImageUtil
{
    /**
     * The constructor is private, so instances come only from applyShadow, one per call.
     */
    private ShadowOutlineBuilder(double d, Color2 color, int num)
    {
        radius = d;
        shadowColor = color;
        mode = num;
        rootLayer = new DrawCanvas();
        // The root stays at the bottom of the stack. applyShadow reads currentLayer after
        // traversal, so it relies on every visitParagraph being matched by leaveParagraph.
        layerStack.push(rootLayer);
    }

    static DrawCanvas applyShadow(DrawCanvas p, SoftEdgeRenderer s, LayoutHost host) throws Exception
    {
        // A zero radius returns the input canvas unchanged.
        if (DoubleUtil.isZero(s.getEffect().getAmount()))
        {
            return p;
        }
        int mode = host.getBuilder().getDmlEffectsRenderingMode();
        Color2 color = s.getEffect().getEffectData().resolve(host.getPosition(), null);
        // The alpha is read before mode 2 replaces the color, so the layer-wide alpha below still
        // uses the original value.
        int alpha = color.getAlpha();
        // In mode 2 the stroke is drawn opaque, and the original alpha is applied to the whole
        // layer below.
        if (mode == 2)
        {
            color = new Color2(255, color);
        }
        ShadowOutlineBuilder effect = new ShadowOutlineBuilder(s.getEffect().getAmount(), color, mode);
        p.accept(effect);
        // Mode 0 has already wrapped each outline in a shadow node, so no blur pass follows.
        if (mode == 0)
        {
            return effect.currentLayer();
        }
        // Every mode except 0 reaches this line. A fully opaque color (alpha 255) skips the extra
        // layer; otherwise the collected outlines are wrapped by NodeUtils.applyAlpha with 12700
        // and the host document.
        DrawCanvas p2 = (alpha == 255) ? effect.currentLayer() : NodeUtils.applyAlpha(effect.currentLayer(), alpha, 12700, host.getDocument());
        DmlEffectFormat format = new DmlEffectFormat();
        // The blur amount is half the radius, converted with pointsToPixels. For example, a radius
        // of 10 gives 5.
        format.setAmount(s.pointsToPixels(s.getEffect().getAmount() / 2.0));
        DmlEffectsRenderer renderer = new DmlEffectsRenderer(format, s.getContext());
        return renderer.transform(p2);
    }

    @Override
    public final void visitParagraph(DrawCanvas p)
    {
        pushLayer(p);
    }

    @Override
    public final void leaveParagraph(DrawCanvas p)
    {
        popLayer();
    }

    @Override
    public final void visitTable(ShapeNode node) throws Exception
    {
        // Nodes without runs, either on themselves or on their text box, produce no outline.
        if ((node.getFill() == null || node.getFill().isEmpty()) && (node.getStroke() == null || node.getStroke().getFill() == null || node.getStroke().getFill().isEmpty()))
        {
            return;
        }
        ShapeNode outline = node.deepCopy();
        // The fill is dropped so that only the stroke contributes to the shadow.
        outline.setFill((FillFormat2)null);
        // The stroke width is the radius cast to float, and the new stroke replaces whatever
        // stroke the node had.
        outline.setStroke(new StrokeStyle(shadowColor, (float)radius));
        outline.getStroke().setAlignment(2);
        if (mode == 0)
        {
            currentLayer().append(RenderHelper.createShadowNode(outline, radius, shadowColor));
        }
        else
        {
            currentLayer().append(outline);
        }
    }

    @Override
    public final void visitRow(ImageCanvasSource source) throws Exception
    {
        // An image becomes a plain rectangle over its bounds, so only that outline casts the
        // shadow. There is no empty check here, so every image yields an outline.
        ShapeNode outline = ShapeNode.ofRectangle(source.getBounds());
        outline.setStroke(new StrokeStyle(shadowColor, (float)radius));
        outline.getStroke().setAlignment(2);
        if (mode == 0)
        {
            currentLayer().append(RenderHelper.createShadowNode(outline, radius, shadowColor));
        }
        else
        {
            currentLayer().append(outline);
        }
    }

    private void pushLayer(DrawCanvas p)
    {
        // The copy is attached to the current layer before it is pushed, so nested paragraphs stay
        // nested in the same order in the output.
        DrawCanvas p2 = cloneEmptyLayer(p);
        currentLayer().append(p2);
        layerStack.push(p2);
    }

    private void popLayer()
    {
        // Only the stack changes; the popped layer stays attached to its parent.
        layerStack.pop();
    }

    private static DrawCanvas cloneEmptyLayer(DrawCanvas p)
    {
        // The copy keeps the canvas properties but loses its path and children, which are rebuilt
        // by the traversal.
        DrawCanvas p2 = (DrawCanvas)p.copy();
        p2.setClip((Path)null);
        p2.clear();
        return p2;
    }

    private DrawCanvas currentLayer()
    {
        // This is the root before any paragraph is visited, or the innermost open paragraph copy
        // after that.
        return layerStack.peek();
    }

    /**
     * Mode 0 wraps each outline in a shadow node; any other value leaves the outlines plain for
     * the blur pass in applyShadow.
     */
    private int mode = 0;

    private double radius;

    private Color2 shadowColor;

    private DrawCanvas rootLayer;

    private ObjectStack<DrawCanvas> layerStack = new ObjectStack<DrawCanvas>();
}
