package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.EndMarkerMap;

/**
 * 为 ShapePropertiesHolder 与 HeaderFooterHolder 接口提供属性存储，支持复制。
 */
final class FormatProperties implements ShapePropertiesHolder, HeaderFooterHolder, Cloneable
{
    /**
     * Clone first copies every field, including alpha and any null references. Each non-null
     * reference field is then replaced by the result of its own copy method.
     */
    final FormatProperties copy()
    {
        FormatProperties result = (FormatProperties) memberwiseClone();

        // Null fields are skipped and stay null in the copy, since calling copy on them would
        // throw.
        if (borders != null)
        {
            result.borders = borders.copy();
        }

        if (fill != null)
        {
            result.fill = fill.copy();
        }

        if (outline != null)
        {
            result.outline = outline.copy();
        }

        if (effects != null)
        {
            result.effects = effects.copy();
        }

        if (glow != null)
        {
            result.glow = glow.copy();
        }

        // The effect list is copied through copyList rather than copy.
        if (shadow != null)
        {
            result.shadow = shadow.copyList();
        }

        if (reflection != null)
        {
            result.reflection = reflection.copy();
        }

        if (scene != null)
        {
            result.scene = scene.copy();
        }

        // The footnote map is copied through BaseNode.copyMap instead of a method on the map.
        if (annotations != null)
        {
            result.annotations = BaseNode.cloneExtensions(annotations);
        }

        return result;
    }

    @Override
    public final ShapeTransform getTransform()
    {
        return borders;
    }

    @Override
    public final void setTransform(ShapeTransform borders)
    {
        this.borders = borders;
    }

    @Override
    public final int getBlackWhiteMode()
    {
        return alpha;
    }

    @Override
    public final void setBlackWhiteMode(int alpha)
    {
        this.alpha = alpha;
    }

    @Override
    public final ShapeGeometry getGeometry()
    {
        return fill;
    }

    @Override
    public final void setGeometry(ShapeGeometry fill)
    {
        this.fill = fill;
    }

    @Override
    public final FormatSource getFillFormat()
    {
        return outline;
    }

    @Override
    public final void setFillFormat(FormatSource outline)
    {
        this.outline = outline;
    }

    @Override
    public final LineFormat getLineFormat()
    {
        return effects;
    }

    @Override
    public final void setLineFormat(LineFormat effects)
    {
        this.effects = effects;
    }

    @Override
    public final StyleProperties getShapeStyle()
    {
        return glow;
    }

    @Override
    public final void setShapeStyle(StyleProperties glow)
    {
        this.glow = glow;
    }

    @Override
    public final EffectList getEffectList()
    {
        return shadow;
    }

    @Override
    public final void setEffectList(EffectList shadow)
    {
        this.shadow = shadow;
    }

    @Override
    public final Scene3D getScene3D()
    {
        return reflection;
    }

    @Override
    public final void setScene3D(Scene3D reflection)
    {
        this.reflection = reflection;
    }

    @Override
    public final Shape3DProperties getShape3D()
    {
        return scene;
    }

    @Override
    public final void setShape3D(Shape3DProperties scene)
    {
        this.scene = scene;
    }

    @Override
    public final EndMarkerMap<DrawingElement> getPropertyExtensions()
    {
        return annotations;
    }

    @Override
    public final void setPropertyExtensions(EndMarkerMap<DrawingElement> annotations)
    {
        this.annotations = annotations;
    }

    /**
     * Starts at 255, and clone carries the current value into copies unchanged.
     */
    private int alpha = 255;
    private ShapeTransform borders;
    private ShapeGeometry fill;
    private FormatSource outline;
    private LineFormat effects;
    private StyleProperties glow;
    private EffectList shadow;
    private Scene3D reflection;
    private Shape3DProperties scene;
    private EndMarkerMap<DrawingElement> annotations;

    /**
     * The class implements Cloneable, so Object.clone does not throw here. The catch only
     * satisfies the checked exception.
     */
    private Object memberwiseClone()
    {
        try
        {
            return clone();
        }
        catch (CloneNotSupportedException e)
        {
            throw new IllegalStateException(e);
        }
    }
}
