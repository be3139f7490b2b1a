/*
 * Turns a list of effect nodes into renderers and supplies their shared default behavior.
 * selectDraw walks the nodes in order, and createEffect maps each node type it knows to a renderer
 * subclass while skipping the rest. By default a renderer leaves rows and text unchanged and
 * reports depth 0. For a cell it passes the stroke and fill colors through transformColor, which
 * subclasses override to recolor.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Color2;
import com.drarorel.tika.asp.words.internal.ImageShape;
import com.drarorel.tika.asp.words.internal.ShapeNode;
import com.drarorel.tika.asp.words.internal.ValueNode3;

import java.util.ArrayList;

// Base class for shape effects
abstract class AbstractEffect implements TableRenderer {

    /**
     * Color context shared with subclasses; DuotoneTransform resolves its two colors against it.
     */
    protected ColorContext resources;

    protected AbstractEffect(ColorContext resources) {
        this.resources = resources;
    }

    /**
     * Identity by default. writeCell sends every ValueNode3 stroke or fill through here, so
     * overriding only this method recolors both.
     */
    protected ValueNode3 transformColor(ValueNode3 input, ElementContext state) {
        return input;
    }

    /**
     * Rows are left untouched unless a subclass overrides this, as DuotoneTransform does.
     */
    @Override
    public void writeRow(ImageShape row, int index, ElementContext state) {
    }

    @Override
    public Color2 transformText(Color2 text) {
        // do nothing
        return text;
    }

    @Override
    public void writeCell(ShapeNode cell, ElementContext state) {
        // Only fills that are ValueNode3 are rewritten. A null stroke, a null fill or any other
        // fill type is left as it is. The stroke is handled before the shape fill, each with its
        // own transformColor call.
        if (cell.getStroke() != null && cell.getStroke().getFill() instanceof ValueNode3)
            cell.getStroke().setFill(transformColor((ValueNode3) cell.getStroke().getFill(), state));
        if (cell.getFill() != null && cell.getFill() instanceof ValueNode3)
            cell.setFill(transformColor((ValueNode3) cell.getFill(), state));
    }

    /**
     * Final, so each subclass pairs itself with the given state in the same way.
     */
    final DelegatingHandler newTransformer(ElementContext state) {
        return new DelegatingHandler(this, state);
    }

    @Override
    public int getDepth() {
        // Base depth; DuotoneTransform reports 4 instead.
        return 0;
    }
    /**
     * Builds the renderers for the blip effects that can be drawn, in document order. Effect
     * nodes with no renderer (luminance, alpha modulation and the like) are left out, so an empty
     * list means there is nothing to draw.
     */
    static ArrayList<AbstractEffect> selectDraw(ArrayList<EffectNode> effects, ColorContext resources) {
        ArrayList<AbstractEffect> result = new ArrayList<AbstractEffect>();
        // A null list gives an empty list rather than null.
        if (effects == null)
            return result;
        for (EffectNode node : effects) {
            AbstractEffect effect = createEffect(node, resources);
            // Nodes with no matching renderer come back as null and are dropped here.
            if (effect != null)
                result.add(effect);
        }
        return result;
    }

    /**
     * The checks run in the order shown and the first match wins. A node that matches none returns
     * null. The ShapeTypeEffect renderer is built from resources alone, without the node.
     */
    private static AbstractEffect createEffect(EffectNode node, ColorContext resources) {
        if (node instanceof ScaleEffect)        // alphaModFix
            return new ScaledShapeEffect((ScaleEffect) node, resources);
        if (node instanceof DuotoneEffect)      // clrChange
            return new DuotoneRenderer((DuotoneEffect) node, resources);
        if (node instanceof BubbleStyle)        // blur
            return new BubbleStyleWriter((BubbleStyle) node, resources);
        if (node instanceof NumericAttribute)   // biLevel
            return new TransparencyEffect((NumericAttribute) node, resources);
        if (node instanceof Duotone)            // duotone
            return new DuotoneTransform((Duotone) node, resources);
        if (node instanceof ShapeTypeEffect)    // grayscl
            return new ColorTransformEffect(resources);
        return null;
    }
}
