package com.drarorel.tika.asp.words;

/**
 * Defers buildEffect until a style is first requested, then caches the result.
 */
final class LazyStyleRef
{
    LazyStyleRef(StyleProperties styleRef, ColorContext theme)
    {
        resolver = styleRef;
        key = theme;
    }

    private AttrBundle resolved;
    private StyleProperties resolver;
    private ColorContext key;

    private AttrBundle resolve()
    {
        // A null result is not cached, so buildEffect runs again on each call until it returns
        // non-null. A null resolver always yields null.
        if (resolved == null && resolver != null) resolved = resolver.buildEffect(key);
        return resolved;
    }

    public final Scene3D getFillStyle()
    {
        if (resolve() == null) return null; else return resolve().getScene3D();
    }

    public final Shape3DProperties getLineStyle()
    {
        if (resolve() == null) return null; else return resolve().getShape3D();
    }

    public final EffectList getTextStyle()
    {
        if (resolve() == null) return null; else return resolve().getEffectList();
    }
}
