/*
 * Builds a shadow from a preset shadow effect. The theme-resolved colour and the effect's offset
 * go into a ShadowProperties, ShapeExtractor produces the shape nodes from the input canvas, and
 * each node is recoloured and appended to a new canvas. The returned canvas holds only those
 * shadow shapes.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.DrawCanvas;
import com.drarorel.tika.asp.words.internal.ShadowProperties;
import com.drarorel.tika.asp.words.internal.ShapeExtractor;
import com.drarorel.tika.asp.words.internal.ShapeNode;
import com.drarorel.tika.asp.words.internal.StrokeStyle;
import com.drarorel.tika.asp.words.internal.ValueNode3;

import java.util.Collection;

/**
 * Renders the preset shadow of a DrawingML effect list (effect key 2): a hard-edged copy of the
 * drawing, moved by the effect's distance in the direction of its angle and painted in the
 * shadow colour. Like the other effect steps (InnerShadowRenderer) it returns the shadow alone; the
 * effect renderer puts it with the drawing.
 */
final class NumberingBuilder extends AbstractRenderer
{
    NumberingBuilder(PresetShadowEffect effect, RenderContext c)
    {
        super(c);
        this.effect = effect;
    }

    @Override
    public final DrawCanvas transform(DrawCanvas p) throws Exception
    {
        com.drarorel.tika.asp.words.internal.Color2 color = this.effect.getColor().resolve(this.getContext().getTheme(), null);

        ShadowProperties shadow = new ShadowProperties();
        shadow.setShadowType(0);
        shadow.setColor(color);
        // The offset converts distance and angle to x and y: distance 10 at angle 0 gives (10, 0),
        // and at π/2 about (0, 10). A missing angle counts as 0, so the shadow then moves only
        // along x.
        double angle = this.effect.getAngle() == null ? 0.0 : this.effect.getAngle().getRadians();
        shadow.getOffsetX().setValue(this.effect.getDistance() * Math.cos(angle));
        shadow.getOffsetY().setValue(this.effect.getDistance() * Math.sin(angle));
        // Identity scale and skew leave the shadow unscaled and unskewed.
        shadow.setScaleXX(1.0d);
        shadow.setScaleXY(0.0d);
        shadow.setScaleYX(0.0d);
        shadow.setScaleYY(1.0d);
        shadow.setOriginX(0.5d);
        shadow.setOriginY(0.5d);

        Collection<ShapeNode> nodes = new ShapeExtractor(shadow).extract(p, false);
        DrawCanvas result = new DrawCanvas();
        for (ShapeNode node : nodes)
        {
            // Only paint that exists is replaced, so a shape with no fill stays unfilled and one
            // with no stroke stays unstroked. The stroke is copied and the copy recoloured before
            // being set.
            if (node.getFill() != null)
                node.setFill(new ValueNode3(color));
            if (node.getStroke() != null)
            {
                StrokeStyle stroke = node.getStroke().copy();
                stroke.setFill(new ValueNode3(color));
                node.setStroke(stroke);
            }
            result.append(node);
        }
        return result;
    }

    private final PresetShadowEffect effect;
}
