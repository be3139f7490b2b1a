/*
 * Holds one set of shape formatting values (transform, geometry, fill, line, style, effect list,
 * 3D scene, 3D shape, an extension map and an int black-and-white mode) behind plain getters and
 * setters for both holder interfaces. The setters store the reference they are given and the
 * getters return the stored reference, so callers share and can mutate the same objects. copy() is
 * the only way to get a detached duplicate. It starts from a field-by-field clone and then swaps
 * each set reference for that object's own copy.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.EndMarkerMap;

/**
 * 为 ShapePropertiesHolder 与 HeaderFooterHolder 接口提供属性存储，支持复制。
 */
final class FormatProperties implements ShapePropertiesHolder, HeaderFooterHolder, Cloneable
{
    /**
     * Clone first copies every field, including blackWhiteMode and any null references. Each
     * non-null reference field is then replaced by the result of its own copy method.
     */
    final FormatProperties copy()
    {
        FormatProperties result = (FormatProperties) memberwiseClone();

        // Without these per-field copies the clone would point at the same transform, geometry and
        // other sub-objects as the source, so editing one holder would change the other.
        if (transform != null)
        {
            result.transform = transform.copy();
        }

        if (geometry != null)
        {
            result.geometry = geometry.copy();
        }

        if (fillFormat != null)
        {
            result.fillFormat = fillFormat.copy();
        }

        if (lineFormat != null)
        {
            result.lineFormat = lineFormat.copy();
        }

        if (shapeStyle != null)
        {
            result.shapeStyle = shapeStyle.copy();
        }

        if (effectList != null)
        {
            // The effect list is the one field duplicated through copyList instead of copy.
            result.effectList = effectList.copyList();
        }

        if (scene3D != null)
        {
            result.scene3D = scene3D.copy();
        }

        if (shape3D != null)
        {
            result.shape3D = shape3D.copy();
        }

        // The extension map is copied through BaseNode.cloneExtensions, not a method on the map.
        if (propertyExtensions != null)
        {
            result.propertyExtensions = BaseNode.cloneExtensions(propertyExtensions);
        }

        // Null fields stay null in the result, so a holder with only a fill set yields a copy with
        // only a copied fill.
        return result;
    }

    @Override
    public final ShapeTransform getTransform()
    {
        return transform;
    }

    @Override
    public final void setTransform(ShapeTransform transform)
    {
        // The given object is kept as is, so later changes to it are seen through this holder too.
        this.transform = transform;
    }

    @Override
    public final int getBlackWhiteMode()
    {
        return blackWhiteMode;
    }

    @Override
    public final void setBlackWhiteMode(int blackWhiteMode)
    {
        this.blackWhiteMode = blackWhiteMode;
    }

    @Override
    public final ShapeGeometry getGeometry()
    {
        return geometry;
    }

    @Override
    public final void setGeometry(ShapeGeometry geometry)
    {
        this.geometry = geometry;
    }

    @Override
    public final FormatSource getFillFormat()
    {
        return fillFormat;
    }

    @Override
    public final void setFillFormat(FormatSource fillFormat)
    {
        this.fillFormat = fillFormat;
    }

    @Override
    public final LineFormat getLineFormat()
    {
        return lineFormat;
    }

    @Override
    public final void setLineFormat(LineFormat lineFormat)
    {
        this.lineFormat = lineFormat;
    }

    @Override
    public final StyleProperties getShapeStyle()
    {
        return shapeStyle;
    }

    @Override
    public final void setShapeStyle(StyleProperties shapeStyle)
    {
        this.shapeStyle = shapeStyle;
    }

    @Override
    public final EffectList getEffectList()
    {
        return effectList;
    }

    @Override
    public final void setEffectList(EffectList effectList)
    {
        this.effectList = effectList;
    }

    @Override
    public final Scene3D getScene3D()
    {
        return scene3D;
    }

    @Override
    public final void setScene3D(Scene3D scene3D)
    {
        this.scene3D = scene3D;
    }

    @Override
    public final Shape3DProperties getShape3D()
    {
        return shape3D;
    }

    @Override
    public final void setShape3D(Shape3DProperties shape3D)
    {
        this.shape3D = shape3D;
    }

    @Override
    public final EndMarkerMap<DrawingElement> getPropertyExtensions()
    {
        // Returns the live map, so changes made through it affect this holder and not any earlier
        // copy.
        return propertyExtensions;
    }

    @Override
    public final void setPropertyExtensions(EndMarkerMap<DrawingElement> propertyExtensions)
    {
        this.propertyExtensions = propertyExtensions;
    }

    /**
     * New instances start at 255, and copy() carries the current value over through the clone.
     */
    private int blackWhiteMode = 255;
    private ShapeTransform transform;
    private ShapeGeometry geometry;
    private FormatSource fillFormat;
    private LineFormat lineFormat;
    private StyleProperties shapeStyle;
    private EffectList effectList;
    private Scene3D scene3D;
    private Shape3DProperties shape3D;
    private EndMarkerMap<DrawingElement> propertyExtensions;

    /**
     * Object.clone is protected and declares a checked exception. This wrapper exposes it
     * privately and turns that exception into an IllegalStateException, which cannot arise while
     * the class implements Cloneable.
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
