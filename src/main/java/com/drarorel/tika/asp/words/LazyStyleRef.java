package com.drarorel.tika.asp.words;

/**
 * Defers buildEffect until a style is first requested, then caches the result.
 */
final class LazyStyleRef
{
    LazyStyleRef(StyleProperties shapeStyle, ColorContext theme)
    {
        this.shapeStyle = shapeStyle;
        this.theme = theme;
    }

    private ThemeEffectStyle resolved;
    private StyleProperties shapeStyle;
    private ColorContext theme;

    private ThemeEffectStyle resolve()
    {
        // A null result is not cached, so buildEffect runs again on each call until it returns
        // non-null. A null shapeStyle always yields null.
        if (resolved == null && shapeStyle != null) resolved = shapeStyle.buildEffect(theme);
        return resolved;
    }

    public final Scene3D getScene3D()
    {
        if (resolve() == null) return null; else return resolve().getScene3D();
    }

    public final Shape3DProperties getShape3D()
    {
        if (resolve() == null) return null; else return resolve().getShape3D();
    }

    public final EffectList getEffectList()
    {
        if (resolve() == null) return null; else return resolve().getEffectList();
    }
}
