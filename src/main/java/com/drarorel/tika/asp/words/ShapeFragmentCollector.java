/*
 * Works in two steps. createShadow reads the shape's shadow attributes into a ShadowProperties,
 * and ShapeExtractor uses it to produce moved copies of the canvas nodes. collectSegments then
 * repaints each copy's fill and stroke in one shadow colour.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Color2;
import com.drarorel.tika.asp.words.internal.DrawCanvas;
import com.drarorel.tika.asp.words.internal.ShadowProperties;
import com.drarorel.tika.asp.words.internal.ShapeExtractor;
import com.drarorel.tika.asp.words.internal.ShapeNode;
import com.drarorel.tika.asp.words.internal.StrokeStyle;
import com.drarorel.tika.asp.words.internal.ValueNode3;

import java.util.Collection;

/**
 * Builds the shadow of a VML shape: copies of the shape nodes of a drawing, moved by the shape's
 * shadow offset and matrix (the attributes ShapePropertyWriter writes for a shadow) and painted in
 * the shadow colour at the shadow opacity.
 */
final class ShapeFragmentCollector
{
    ShapeFragmentCollector(Shape shape)
    {
        this.shape = shape;
    }

    /**
     * @param keepEmpty When false, nodes with neither a fill nor a stroke cast no shadow.
     * @return The shadow nodes, in drawing order.
     */
    final Collection<ShapeNode> collectSegments(DrawCanvas canvas, boolean keepEmpty) throws Exception
    {
        ShadowProperties shadow = createShadow();
        Collection<ShapeNode> nodes = new ShapeExtractor(shadow).extract(canvas, keepEmpty);
        // Only the first colour is used, and every node gets that same colour.
        Color2 color = shadow.getColor(0);
        for (ShapeNode node : nodes)
        {
            // The fill is replaced, not added: a node without a fill keeps none.
            if (node.getFill() != null)
                node.setFill(new ValueNode3(color));
            if (node.getStroke() != null)
            {
                // The stroke is copied and only its fill is changed; the node then takes the copy.
                StrokeStyle stroke = node.getStroke().copy();
                stroke.setFill(new ValueNode3(color));
                node.setStroke(stroke);
            }
        }
        return nodes;
    }

    /**
     * Offsets are in EMU (12700 to the point); opacity, matrix and origin are 16.16 fixed values.
     */
    private ShadowProperties createShadow()
    {
        ShadowProperties shadow = new ShadowProperties();
        shadow.setShadowType(intAttr(512));
        // 65536 stands for 1.0, so 32768 gives an opacity of 0.5.
        double opacity = intAttr(516) / 65536.0;
        Color2 color = shape.getShadowColor();
        // With no shadow colour set, grey 128,128,128 is used.
        if (color == null)
            color = Color2.fromRgb(128, 128, 128);
        // Opacity is clamped to 0..1 and scales the colour's own alpha: alpha 255 at opacity 0.5
        // gives 127.5, which rounds to 128.
        int alpha = (int) Math.round(color.getAlpha() * Math.max(0.0, Math.min(1.0, opacity)));
        shadow.setColor(new Color2(alpha, color));
        // An offset of 25400 EMU becomes 2 points.
        shadow.getOffsetX().setValue(intAttr(517) / 12700.0);
        shadow.getOffsetY().setValue(intAttr(518) / 12700.0);
        shadow.setScaleXX(intAttr(521) / 65536.0);
        shadow.setScaleYX(intAttr(522) / 65536.0);
        shadow.setScaleXY(intAttr(523) / 65536.0);
        shadow.setScaleYY(intAttr(524) / 65536.0);
        shadow.setOriginX(intAttr(528) / 65536.0);
        shadow.setOriginY(intAttr(529) / 65536.0);
        return shadow;
    }

    private int intAttr(int key)
    {
        // The attribute must be an Integer: a null value fails on unboxing, and another type fails
        // the cast.
        return (Integer) shape.fetchShapeAttr(key);
    }

    private final Shape shape;
}
