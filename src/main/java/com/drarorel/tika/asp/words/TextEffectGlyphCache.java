/*
 * Draws text effects by turning each character of an annotation into a bitmap and placing the
 * bitmaps on a DrawCanvas. The three render methods resolve a colour and a radius and pass an
 * effect type to renderEffect. renderEffect walks the code points, asks getEffectBytes for each
 * image and advances the position. getEffectBytes finds the effect image in nested maps or builds
 * it from a plain glyph bitmap, which getGlyphBytes renders once through renderGlyph. cacheSize
 * and hasNoOutput are instance fields that renderEffect sets and every lower step reads, so those
 * steps only make sense inside a renderEffect call.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Annotation;
import com.drarorel.tika.asp.words.internal.CodePointIterator;
import com.drarorel.tika.asp.words.internal.Color2;
import com.drarorel.tika.asp.words.internal.DoubleUtil;
import com.drarorel.tika.asp.words.internal.DrawCanvas;
import com.drarorel.tika.asp.words.internal.EndMarkerMap;
import com.drarorel.tika.asp.words.internal.FixedPoint;
import com.drarorel.tika.asp.words.internal.FloatUtil;
import com.drarorel.tika.asp.words.internal.FontFile;
import com.drarorel.tika.asp.words.internal.GlyphEffects;
import com.drarorel.tika.asp.words.internal.IdMap2;
import com.drarorel.tika.asp.words.internal.ImageCanvasSource;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.RectF;
import com.drarorel.tika.asp.words.internal.ScaledFont;
import com.drarorel.tika.asp.words.internal.Transform;

/**
 * Renders text effects as one image per character and caches the bitmaps. There are two cache
 * sets, one for cache size 26 and one for 70.
 */
final class TextEffectGlyphCache {

    /**
     * Unlike the other two render methods, this one changes the canvas transform after
     * renderEffect has given the canvas a new Transform. The reflection therefore applies to all
     * glyph images at once, not to each image.
     */
    final DrawCanvas renderRun(Annotation annotation, ReflectionEffect reflection, ColorContext context) throws Exception {
        // Only colour index 0 of the reflection is used for the image colour.
        ShadowTransform transform = new ShadowTransform(reflection, context);
        Color2 color = transform.getColor(0);
        // The reflection radius becomes the effect radius, so it sets the image padding and is
        // part of the cache key.
        float radius = (float)reflection.getRadius();
        ReflectionEffect reflection1 = reflection;
        // Type 6 goes to applyFade in buildEffectBytes.
        DrawCanvas canvas = this.renderEffect(annotation, color, radius, 6);
        // The rectangle keeps only the float in the low 32 bits of the packed size and pairs it
        // with the font height.
        long bits = annotation.getSize();
        // the low 32 bits of the packed value hold a float
        float lowBitsValue = Float.intBitsToFloat((int) (bits));
        RectF rectF = new RectF(
                annotation.getPosition(),
             FloatUtil.packFloats(lowBitsValue ,annotation.getFont().getHeightPoints())
           );
        
        // The reflection transform is built from the run's position and its packed width and font
        // height.
        canvas.getTransform().multiply(transform.buildTransform(rectF), 1);
        return canvas;
    }

    /**
     * Type 1 is the only type drawn at double size, and it is always blurred.
     */
    final DrawCanvas renderParagraph(Annotation annotation, InnerShadowEffect effect, ColorContext context) throws Exception {
        Color2 color = effect.getFill().resolve(context, null);
        float radius = (float)effect.getRadius();
        InnerShadowEffect effect1 = effect;
        return this.renderEffect(annotation, color, radius, 1);
    }

    /**
     * Type 5 offsets the glyph image by the amount in pixels.
     */
    final DrawCanvas renderCell(Annotation annotation, EffectAttribute effect, ColorContext context) throws Exception {
        Color2 color = effect.getEffectData().resolve(context, null);
        // For type 5 the amount takes the place of the radius, so it decides both the pixel offset
        // and the padding around every image.
        float amount = (float)effect.getAmount();
        EffectAttribute effect1 = effect;
        return this.renderEffect(annotation, color, amount, 5);
    }

    /**
     * Sets cacheSize and hasNoOutput as instance state before any cache lookup. renderGlyph and
     * the cache selectors read them, so these assignments must come first.
     */
    private DrawCanvas renderEffect(Annotation annotation, Color2 color, float radius, int type) throws Exception {
        // The type is checked before any field is written, so an unknown type leaves cacheSize and
        // hasNoOutput as the previous call left them.
        if (type != 5 && type != 6 && type != 1) {
            throw new IllegalArgumentException("Unexpected effect type");
        }
        // When the annotation has no outlines, renderGlyph swaps its primary and secondary
        // colours.
        hasNoOutput = annotation.getStrokeColor().isEmpty();
        // The set depends only on the font size: a 12-point font gives 26 and a 36-point font
        // gives 70. It must be stored before getEffectBytes picks its maps.
        int size = TextEffectGlyphCache.selectCacheSize(annotation.getFont().getSize());
        TextEffectGlyphCache textEffectRenderer = this;
        textEffectRenderer.cacheSize = size;
        // type 1 glyphs are rendered at twice the cache size
        int renderSize = type == 1 ? textEffectRenderer.cacheSize << 1 : textEffectRenderer.cacheSize;
        int glyphSize = renderSize;
        // Scale from cached glyph size to the real font size. For example, a font of 12 with type
        // 5 gives 12 / 26 ≈ 0.46, and with type 1 gives 12 / 52.
        float scale = annotation.getFont().getSize() / (float)glyphSize;
        float heightPoints = annotation.getFont().getHeightPoints();
        DrawCanvas canvas = new DrawCanvas();
        double points = radius;
        // The radius in whole pixels. It is the effect radius and also a cache key, so equal pixel
        // radii share images.
        int radiusPx = DoubleUtil.roundToInt(NodeUtils.pointToPixel(points));
        // From here on, points holds the radius scaled to the output font rather than the raw
        // radius. The padding is derived from it, while radiusPx kept the unscaled value.
        points = radius * scale;
        // Padding is the radius scaled to the font size, rounded to whole pixels and converted
        // back to points.
        float padding = (float) NodeUtils.pixelToPoint(DoubleUtil.roundToInt(NodeUtils.pointToPixel(points)));
        
        
        // Each image is padded on both sides, so the start is moved back by one padding.
        long position = FixedPoint.pack((annotation.getX() - padding) ,(annotation.getY() - padding) );
        CodePointIterator codePointIterator = new CodePointIterator(annotation.getText());
        try {
            // Each value is treated as one code point, so a character outside the Basic
            // Multilingual Plane gives one image and one advance.
            for (Integer value : codePointIterator) {
                int codePoint = value;
                float charWidth = annotation.getFont().getCharWidthPoints(codePoint);
                // Zero-width code points get no image but still go through the advance below.
                if (charWidth > 0.0f) {
                    byte[] bytes = this.getEffectBytes(annotation.getFont(), codePoint, radiusPx, color, type);
                    // Example: a character 6 points wide, a font height of 14 points and a padding
                    // of 1 point give an image of 8 by 16 points.
                    long imageSize = FloatUtil.packFloats((charWidth + padding * 2.0f), (heightPoints + padding * 2.0f) );
                    ImageCanvasSource imageSource = new ImageCanvasSource(position, imageSize, bytes);
                    canvas.append(imageSource);
                }
                
                // The advance is the bare character width, not the padded image width, so
                // neighbouring images overlap by twice the padding.
                long advance = FloatUtil.packFloats(charWidth ,0.0f);
                // Only x advances; y stays at the annotation's y minus the padding for the whole
                // run.
                position = FixedPoint.add(position,advance);
            }
        }
        catch (Throwable e) {
            throw e;
        }
        // Every returned canvas gets a new Transform, so the multiply in renderRun never builds on
        // a transform left from an earlier call.
        canvas.setTransform(new Transform());
        return canvas;
    }

    // Cached per font, radius, code point and colour; the dark base image is built once and recoloured.
    private byte[] getEffectBytes(ScaledFont scaledFont, int codePoint, int radiusPx, Color2 color, int type) throws Exception {
        // The map chosen depends on both the type and cacheSize, so type 5 at size 26 never shares
        // images with type 5 at size 70.
        EndMarkerMap cache = null;
        switch (type) {
            case 5: {
                cache = this.getCacheType5();
                break;
            }
            case 6: {
                cache = this.getCacheType6();
                break;
            }
            case 1: {
                cache = this.getCacheType1();
                break;
            }
            default: {
                throw new IllegalArgumentException("Unexpected effect type");
            }
        }
        FontFile fontFile = scaledFont.getFont();
        // Each level is created on its first miss, so the lookups above the colour level never
        // return null.
        IdMap2 radiusMap = (IdMap2)cache.get(fontFile.getCacheKey());
        if (radiusMap == null) {
            radiusMap = new IdMap2();
            cache.put(fontFile.getCacheKey(), radiusMap);
        }
        IdMap2 codePointMap = (IdMap2)radiusMap.get(radiusPx);
        if (codePointMap == null) {
            codePointMap = new IdMap2();
            radiusMap.set(radiusPx, codePointMap);
        }
        // With swapped colours the code point is stored complemented, so 65 becomes -66. Because
        // code points are never negative, swapped and normal images of one glyph never collide.
        int glyphKey = this.hasNoOutput ? ~codePoint : codePoint;
        IdMap2 colorMap = (IdMap2)codePointMap.get(glyphKey);
        if (colorMap == null) {
            colorMap = new IdMap2();
            codePointMap.set(glyphKey, colorMap);
        }
        int argb = color.toArgb();
        // A colour already cached is returned directly; otherwise the black base is found or built
        // first.
        if (colorMap.get(argb) == null) {
            byte[] bytes;
            int darkArgb = Color2.BLACK.toArgb();
            // The base image is built with COLOR_DARK and stored under that colour's ARGB value.
            // Every other colour is recoloured from it.
            if ((bytes = (byte[])colorMap.get(darkArgb)) == null) {
                bytes = this.buildEffectBytes(scaledFont, codePoint, radiusPx, type);
                // When the requested colour is black itself, this entry is overwritten on the next
                // line by the result of applyColor for the same key.
                colorMap.set(darkArgb, bytes);
            }
            colorMap.set(argb, GlyphEffects.applyColor(bytes, color));
        }
        return (byte[])colorMap.get(argb);
    }

    private byte[] buildEffectBytes(ScaledFont scaledFont, int codePoint, int radiusPx, int type) throws Exception {
        // The plain glyph comes from the glyph cache, so building an effect never renders a glyph
        // a second time.
        byte[] bytes = this.getGlyphBytes(scaledFont, codePoint, type);
        switch (type) {
            case 5: {
                // With radius 0, the cached glyph array itself is returned and stored as the base
                // image.
                return radiusPx == 0 ? bytes : GlyphEffects.applyOffset(bytes, radiusPx, true);
            }
            case 6: {
                // Type 6 calls applyFade with the pixel radius; like type 5, it skips the effect
                // at radius 0.
                return radiusPx == 0 ? bytes : GlyphEffects.applyFade(bytes, radiusPx, true);
            }
            case 1: {
                // Blur is applied even when the radius is 0.
                return GlyphEffects.applyBlur(bytes, radiusPx, true);
            }
        }
        // Reached only for a type outside the three cases, which renderEffect and getEffectBytes
        // already reject before calling here.
        throw new IllegalArgumentException("Unexpected effect type");
    }

    private byte[] getGlyphBytes(ScaledFont scaledFont, int codePoint, int type) throws Exception {
        FontFile fontFile = scaledFont.getFont();
        // Each glyph is rendered once per font id, code point, doubled size and colour swap within
        // the cache set chosen by cacheSize.
        int glyphKey = (codePoint << 2) | (type == 1 ? 1 : 0) | (this.hasNoOutput ? 2 : 0);
        // getByteCache follows cacheSize, so glyphs rendered at 26 and at 70 are kept in separate
        // maps.
        IdMap2 glyphMap = this.getByteCache().get(fontFile.getCacheKey());
        if (glyphMap == null) {
            glyphMap = new IdMap2();
            this.getByteCache().put(fontFile.getCacheKey(), glyphMap);
        }
        if (glyphMap.get(glyphKey) == null) {
            // Rendering happens only on a miss, so each key is drawn at most once per size set.
            glyphMap.set(glyphKey, this.renderGlyph(fontFile, codePoint, type));
        }
        return (byte[])glyphMap.get(glyphKey);
    }

    static int selectCacheSize(float fontSize) {
        // Sizes up to and including 26 use 26, and larger sizes use 70. For example, 26.0 gives 26
        // and 26.5 gives 70.
        return fontSize <= 26.0f ? 26 : 70;
    }

    private byte[] renderGlyph(FontFile file, int codePoint, int type) throws Exception {
        // Uses the cacheSize left by renderEffect, so the glyph is drawn at size 26, 52, 70 or
        // 140, depending on that size and on whether the type is 1.
        int baseSize = this.cacheSize;
        TextEffectGlyphCache textEffectRenderer = this;
        boolean doubled = type == 1;
        int renderSize = doubled ? baseSize << 1 : baseSize;
        int glyphSize = renderSize;
        ScaledFont scaledFont = new ScaledFont(glyphSize, file.getStyleFlags(), file);
        String text = NodeUtils.charToString(codePoint);
        DrawCanvas canvas = new DrawCanvas();
        // hasNoOutput swaps the two colours given to the Annotation. The flag is also part of the
        // glyph key, so both variants are cached side by side.
        Color2 primaryColor = this.hasNoOutput ? Color2.WHITE : Color2.BLACK;
        Color2 secondaryColor = this.hasNoOutput ? Color2.BLACK : Color2.WHITE;
        // Drawing at the ascent puts the glyph top at y = 0, inside the bounds rectangle that
        // starts at the origin.
        long position = FixedPoint.pack(0.0f, scaledFont.getAscentPoints());
        Annotation annotation = new Annotation(scaledFont, primaryColor, secondaryColor, position, text, 0.0f);
        canvas.append(annotation);
        long textBounds = scaledFont.getTextBounds(text);
        // The bounds start at the origin and take their size from getTextBounds, so the bitmap
        // covers the glyph at the render size.
        RectF rectangle = new RectF(FixedPoint.pack(0.0f, 0.0f), textBounds);
        // Rendered at 96 dpi within the glyph's text bounds.
        return com.drarorel.tika.asp.words.NodeUtils.renderToBytes(canvas, rectangle, 96.0f);
    }

    private EndMarkerMap<IdMap2<byte[]>> getByteCache() {
        TextEffectGlyphCache textEffectRenderer = this;
        // Any cacheSize other than 26 selects the large set.
        return textEffectRenderer.cacheSize == 26 ? textEffectRenderer.byteCacheSmall : textEffectRenderer.byteCacheLarge;
    }

    /**
     * Uses the same 26-or-other rule as getByteCache, so an effect image and its base glyph always
     * come from the same size set.
     */
    private EndMarkerMap<IdMap2<IdMap2<IdMap2<byte[]>>>> getCacheType6() {
        TextEffectGlyphCache textEffectRenderer = this;
        return textEffectRenderer.cacheSize == 26 ? textEffectRenderer.cacheSmall6 : textEffectRenderer.cacheLarge6;
    }

    private EndMarkerMap<IdMap2<IdMap2<IdMap2<byte[]>>>> getCacheType1() {
        TextEffectGlyphCache textEffectRenderer = this;
        return textEffectRenderer.cacheSize == 26 ? textEffectRenderer.cacheSmall1 : textEffectRenderer.cacheLarge1;
    }

    private EndMarkerMap<IdMap2<IdMap2<IdMap2<byte[]>>>> getCacheType5() {
        TextEffectGlyphCache textEffectRenderer = this;
        return textEffectRenderer.cacheSize == 26 ? textEffectRenderer.cacheSmall5 : textEffectRenderer.cacheLarge5;
    }

    /**
     * Entries are only ever added to these caches, never removed.
     */
    private EndMarkerMap<IdMap2<byte[]>> byteCacheSmall = new EndMarkerMap();
    /**
     * Each effect map nests four levels: font cache key, pixel radius, glyph key and ARGB colour,
     * with the bitmap at the end. There is one map per type and size set.
     */
    private EndMarkerMap<IdMap2<IdMap2<IdMap2<byte[]>>>> cacheSmall5 = new EndMarkerMap();
    private EndMarkerMap<IdMap2<IdMap2<IdMap2<byte[]>>>> cacheSmall6 = new EndMarkerMap();
    private EndMarkerMap<IdMap2<IdMap2<IdMap2<byte[]>>>> cacheSmall1 = new EndMarkerMap();
    /**
     * Each glyph map nests two levels, font cache key and the packed glyph key from getGlyphBytes,
     * and holds bitmaps with no effect applied.
     */
    private EndMarkerMap<IdMap2<byte[]>> byteCacheLarge = new EndMarkerMap();
    private EndMarkerMap<IdMap2<IdMap2<IdMap2<byte[]>>>> cacheLarge1 = new EndMarkerMap();
    private EndMarkerMap<IdMap2<IdMap2<IdMap2<byte[]>>>> cacheLarge5 = new EndMarkerMap();
    private EndMarkerMap<IdMap2<IdMap2<IdMap2<byte[]>>>> cacheLarge6 = new EndMarkerMap();
    /**
     * Always 26 or 70 once renderEffect has run.
     */
    private int cacheSize = 26;
    /**
     * Set from the annotation's stroke colour on every renderEffect call, and false until the
     * first call.
     */
    private boolean hasNoOutput;
}
