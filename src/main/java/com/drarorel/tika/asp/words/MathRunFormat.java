/*
 * Applies the text effects of a shape's first run to a canvas that already holds the warped
 * glyphs. apply reads the run's outline, fill, reflection, glow and shadow attributes and scales
 * the effects to a font built from the run. It recolours the glyphs first, by walking the canvas
 * with an instance of this class whose visitTable sets each node's fill and stroke. It then
 * renders the effects over the recoloured content and returns a new canvas.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BoundsCalculator2;
import com.drarorel.tika.asp.words.internal.DrawCanvas;
import com.drarorel.tika.asp.words.internal.FillFormat2;
import com.drarorel.tika.asp.words.internal.ImageUtil;
import com.drarorel.tika.asp.words.internal.ScaledFont;
import com.drarorel.tika.asp.words.internal.ShapeNode;
import com.drarorel.tika.asp.words.internal.StrokeStyle;

/**
 * The text effects of the first run of a shape's text (w14 text outline, text fill, reflection,
 * glow and shadow) applied to text that was laid out along a warp path. The outline and the fill
 * replace those of every glyph outline; the other effects are rendered over the content, scaled to
 * the run's font.
 */
final class MathRunFormat extends ImageUtil
{
    /**
     * The flags tell whether the run sets an outline or a fill; a set one replaces the glyph's
     * own even when it resolves to null.
     */
    private MathRunFormat(StrokeStyle outline, FillFormat2 fill, boolean hasOutline, boolean hasFill)
    {
        this.outline = outline;
        this.fill = fill;
        this.hasOutline = hasOutline;
        this.hasFill = hasFill;
    }

    /**
     * Returns the content with the effects of the shape's first run; the content as it is when
     * the shape's text has no run. Callers use the returned canvas, not the one they passed.
     */
    static DrawCanvas apply(DrawCanvas content, SeriesData data, DmlShape shape) throws Exception
    {
        // The search goes through all descendants, and only the first run it finds counts, so
        // later runs with other effects never change the result.
        Run run = (Run) shape.getShape().getChild(NodeType.RUN, 0, true);
        if (run == null)
            return content;

        Font font = run.getFont();
        // The font built from the run's name, size and bold/italic flags is only used to scale the
        // effect sizes to the text.
        ScaledFont scaledFont = run.getDocument().getCustomProperties().createGlyphs(font.getName(),
                (float) font.getSize(), font.getBoldItalicFlags());
        // Each attribute is null-checked before use below, so a run that leaves an attribute unset
        // only leaves out that effect.
        LineFormat outline = NodeUtils.safeCast(font.getRunAttr(825), LineFormat.class);
        FormatSource fill = NodeUtils.safeCast(font.getRunAttr(830), FormatSource.class);
        ReflectionEffect reflection = NodeUtils.safeCast(font.getRunAttr(815), ReflectionEffect.class);
        EffectAttribute glow = NodeUtils.safeCast(font.getRunAttr(810), EffectAttribute.class);
        ShadowEffect shadow = NodeUtils.safeCast(font.getRunAttr(820), ShadowEffect.class);

        // Effects the run does not set add nothing, as TextEffectRenderer.create does.
        EffectList effects = new EffectList();
        // An attribute that is present but empty adds nothing either, so an empty EffectList
        // renders just the content.
        if (reflection != null && !reflection.isEmpty())
            effects.add(TextEffectRenderer.scaleOuterShadow(reflection, scaledFont, false));
        if (glow != null && !glow.isEmpty())
            effects.add(TextEffectRenderer.scaleGlowEffect(glow, scaledFont, false));
        if (shadow != null && !shadow.isEmpty())
            effects.add(TextEffectRenderer.scaleShadowEffect(shadow, scaledFont, false));

        // The outline and the fill are set on the glyphs before the effects are rendered, so the
        // effects are made of the recoloured glyphs.
        applyOutlineAndFill(content, data.getSource(), outline, fill);
        // The render works on content after applyOutlineAndFill has changed it in place, so the
        // two calls must stay in this order.
        return (DrawCanvas) EffectRenderer.render(effects, content, data.getSource(), false);
    }

    /**
     * Resolves the outline and the fill against the bounds of the content, through a stand-in
     * shape that covers them, and puts them on every glyph outline of the content.
     */
    private static void applyOutlineAndFill(DrawCanvas content, LayoutHost host, LineFormat outline,
            FormatSource fill) throws Exception
    {
        // With neither attribute set, no context is built and the glyphs keep their own outline
        // and fill.
        boolean hasOutline = outline != null;
        boolean hasFill = fill != null;
        if (!hasOutline && !hasFill)
            return;

        // The bounds are taken from the content, so sizes and gradients in the outline and fill
        // resolve against the area the glyphs cover. setBounds must come before setShape, because
        // the rectangle is read back from getBounds.
        RenderContext2 context = new RenderContext2(new DmlShape(0), host, new StyleProperties());
        context.setBounds(new BoundsCalculator2().calculate(content));
        context.setShape(ShapeNode.ofRectangle(context.getBounds()));

        // Only the attributes that are set are turned into a stroke or fill. The flags still pass
        // on a set one whose resolved value is null.
        StrokeStyle stroke = hasOutline ? TextEffectRenderer.scaleRun(outline, false).createStroke(context, true) : null;
        FillFormat2 paint = hasFill ? TextEffectRenderer.resolveFill(fill).createFill(context) : null;
        content.accept(new MathRunFormat(stroke, paint, hasOutline, hasFill));
    }

    /**
     * Each node the walk reaches gets the fill and then the stroke, and only those the run sets.
     * The base handling then carries on with the node.
     */
    @Override
    public final void visitTable(ShapeNode shape) throws Exception
    {
        if (hasFill)
            shape.setFill(fill);
        if (hasOutline)
            shape.setStroke(outline);
        super.visitTable(shape);
    }

    /**
     * The resolved values; either may be null even when its flag is true.
     */
    private final StrokeStyle outline;
    private final FillFormat2 fill;
    private final boolean hasOutline;
    private final boolean hasFill;
}
