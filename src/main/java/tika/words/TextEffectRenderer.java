/*
 * Renders per-glyph effect bitmaps for a text LayoutNode and places them as images on a new
 * Canvas2. Each of the three entry methods chooses an effect type (6, 1 or 5), a color and a
 * distance, then calls renderEffect, which walks the text one code point at a time. The bitmap for
 * each glyph comes from styledBytes, which caches it through nested maps keyed by font, distance,
 * code point and color. Behind that, lookupBytes keeps the plain glyph, which renderText draws
 * once. Size buckets 26 and 70 each have their own caches. renderEffect sets the fontSize and
 * textEmpty fields, which the helpers it calls later read, so the instance carries state between
 * calls.
 */
package tika.words;

import tika.words.internal.Canvas2;
import tika.words.internal.CodePointIterator;
import tika.words.internal.CollectionUtil;
import tika.words.internal.ColorValue;
import tika.words.internal.ExtensionList;
import tika.words.internal.FloatArrayMap;
import tika.words.internal.FontInfo;
import tika.words.internal.ImageSource;
import tika.words.internal.LayoutNode;
import tika.words.internal.MathUtil;
import tika.words.internal.Matrix;
import tika.words.internal.PackedFloatPair;
import tika.words.internal.PackedPoint;
import tika.words.internal.Rect;
import tika.words.internal.SizedFont;

final class TextEffectRenderer {

    /**
     * Uses effect type 6 with the ShadowBounds color at index 0. It then adds a rect layer whose
     * bounds come from bounds.computeBounds applied to the node's origin, a width taken from its
     * scale bits, and its line height.
     */
    final Canvas2 render(LayoutNode node, ReflectionParams params, ColorContext context) throws Exception {
        ShadowBounds bounds = new ShadowBounds(params, context);
        ColorValue color = bounds.colorAt(0);
        float distance = (float) params.getDistance();
        Canvas2 canvas = renderEffect(node, color, distance, 6);
        // the width is stored as float bits in the low half of the packed value
        Rect rect = new Rect(node.getOrigin(), PackedFloatPair.pack(
                Float.intBitsToFloat((int) node.getScaleBits()), node.getFont().getLineHeightPoints()));
        canvas.getLayers().addRect(bounds.computeBounds(rect), 1);
        return canvas;
    }
    
    /**
     * Effect type 1 renders its glyphs at twice the bucket size; see getMaxDistanceWidth.
     */
    final Canvas2 renderSimple(LayoutNode node, InnerShadowParams params, ColorContext context) throws Exception {
        ColorValue color = params.getColor().resolve(context, null);
        float distance = (float) params.getDistance();
        
        Canvas2 canvas = renderEffect(node, color, distance, 1);
        
        return canvas;
    }
    
    /**
     * Effect type 5 uses the params' radius as its distance.
     */
    final Canvas2 renderOutline(LayoutNode node, SoftEdgeParams params, ColorContext context) throws Exception {
        ColorValue color = params.getColor().resolve(context, null);
        float radius = (float) params.getRadius();
        
        Canvas2 canvas = renderEffect(node, color, radius, 5);
        
        return canvas;
    }
    
    private Canvas2 renderEffect(LayoutNode node, ColorValue color, float distance, int effectType) throws Exception {
        if (effectType != 5 && effectType != 6 && effectType != 1) {
            throw new IllegalArgumentException("Unexpected effect type");
        }
        // Stored in a field because renderText, reached later through styledBytes, chooses its
        // glyph and background colors from it.
        textEmpty = node.getChildren().isEmpty();
        // Sizes of 26 points or less use bucket 26, and larger sizes use 70. The field also
        // selects which cache set every helper uses.
        fontSize = pickSize(node.getFont().getSizePoints());
        int renderSize = getMaxDistanceWidth(fontSize, effectType);
        // The ratio of the real size to the render size. A 13 pt font in bucket 26 gives 0.5 for
        // types 5 and 6, and 13/52 = 0.25 for type 1.
        float fontscale = node.getFont().getSizePoints() / renderSize;
        float linesize = node.getFont().getLineHeightPoints();
        Canvas2 p = new Canvas2();
        // pixelDistance is the unscaled distance rounded to pixels; it keys the caches and drives
        // the effect at render size. scaledDistance is the distance scaled to the real font size,
        // rounded to whole pixels, then converted back to points.
        int pixelDistance = MathUtil.roundToInt(CollectionUtil.pointToPixel(distance));
        float scaledDistance = (float) CollectionUtil.pixelToPoint(
                MathUtil.roundToInt(CollectionUtil.pointToPixel(distance * fontscale)));
        // The origin moves up and left by scaledDistance, and each image grows by twice
        // scaledDistance below, so every image extends equally on all sides of its glyph.
        long origincorrectedbits = PackedPoint.pack(node.getLeft() - scaledDistance, node.getTop() - scaledDistance);
        CodePointIterator codePoints = new CodePointIterator(node.getText());
        try {
            for (Integer codePointValue : codePoints) {
                int codepoint = codePointValue;
                float charWidth;
                // Glyphs whose width is zero or negative get no image, but the pen still advances
                // by their width.
                if ((charWidth = node.getFont().charWidthPoints(codepoint)) > 0.0F) {
                    byte[] pixels = styledBytes(node.getFont(), codepoint, pixelDistance, color, effectType);
                    long size2 = PackedFloatPair.pack(charWidth + scaledDistance * 2.0F, linesize + scaledDistance * 2.0F);
                    p.addImage(new ImageSource(origincorrectedbits, size2, pixels));
                }
                // Moves the pen right by the glyph width; y stays unchanged.
                origincorrectedbits = PackedPoint.add(origincorrectedbits, PackedFloatPair.pack(charWidth, 0.0F));
            }
        } catch (Throwable exception) {
            throw exception;
        }
        p.setMatrix(new Matrix());
        return p;
    }
    
    /**
     * Type 1 doubles the bucket size (26 becomes 52); every other type keeps it.
     */
    private int getMaxDistanceWidth(int s, int d) {
        if (d == 1) {
            return s << 1;
        }
        else {
            return s;
        }
    }
    
    /**
     * Walks four nested maps: font key, rounded distance, code point, color key. When the
     * requested color is missing, it gets or builds the entry under the white key from
     * computeBytes, then stores a recolored copy under the requested color. The effect is
     * therefore computed once per font, distance and code point, and each further color is derived
     * from it.
     */
    private byte[] styledBytes(SizedFont so, int cp, int distancerounded, ColorValue color, int effectType) throws Exception {
        int colorkey;
        FloatArrayMap map4;
        ExtensionList effectcache;
        switch (effectType) {
            case 1:
                // Each effect type has its own cache set, chosen per bucket by the fontSize field.
                effectcache = shadowCache();
                break;
            case 5:
                effectcache = outlineCache();
                break;
            case 6:
                effectcache = effectCache();
                break;
            default:
                throw new IllegalArgumentException("Unexpected effect type");
        }
        
        FontInfo tempfontdata = so.getTrueTypeFont();
        FloatArrayMap fonsettings = (FloatArrayMap) effectcache.get(tempfontdata.getKey());
        if (fonsettings == null) {
            fonsettings = new FloatArrayMap<FloatArrayMap<byte[]>>();
            effectcache.set(tempfontdata.getKey(), fonsettings);
        }
        
        FloatArrayMap fontsize = (FloatArrayMap) fonsettings.get(distancerounded);
        if (fontsize == null) {
            fontsize = new FloatArrayMap<FloatArrayMap<byte[]>>();
            fonsettings.set(distancerounded, fontsize);
        }
        
        FloatArrayMap distancemap = (FloatArrayMap) fontsize.get(cp);
        if (distancemap == null) {
            distancemap = new FloatArrayMap<byte[]>();
            fontsize.set(cp, distancemap);
        }
        
        colorkey = color.colorKey();
        map4 = distancemap;
        if (map4.get(colorkey) == null) {
            
            colorkey = ColorValue.WHITE_KEY.colorKey();
            byte[] bytes = (byte[]) map4.get(colorkey);
            if (bytes == null) {
                
                bytes = computeBytes(so, cp, distancerounded, effectType);
                map4.set(colorkey, bytes);
            }
            colorkey = color.colorKey();
            map4.set(colorkey, NodeUtils.recolor(bytes, color));
        }
        return (byte[]) map4.get(color.colorKey());
    }
    
    /**
     * Applies the type's effect to the plain glyph at the pixel distance. For types 5 and 6, a
     * distance of 0 returns the cached plain array itself, not a copy. Type 1 always goes through
     * applyShadow.
     */
    private byte[] computeBytes(SizedFont so, int cp, int distancerounded, int effectType) throws Exception {
        byte[] bytes = lookupBytes(so, cp, effectType);
        switch (effectType) {
            case 1:
                return NodeUtils.applyShadow(bytes, distancerounded, true);
            case 5:
                if (distancerounded == 0) {
                    return bytes;
                }
                return NodeUtils.applyOutline(bytes, distancerounded, true);
            case 6:
                if (distancerounded == 0) {
                    return bytes;
                }
                return NodeUtils.applyEffect(bytes, distancerounded, true);
            default:
                throw new IllegalArgumentException("Unexpected effect type");
        }
    }
    
    /**
     * The plain glyph cache is keyed by font key and code point, within the current size
     * bucket; type 1 glyphs, rendered at twice the size, have their own key.
     */
    private byte[] lookupBytes(SizedFont so, int cp, int effectType) throws Exception {
        
        FontInfo tempfontdata = so.getTrueTypeFont();
        FloatArrayMap fonts = (FloatArrayMap) byteCache().get(tempfontdata.getKey());
        
        if (fonts == null) {
            fonts = new FloatArrayMap<byte[]>();
            byteCache().set(tempfontdata.getKey(), fonts);
        }
        
        // Code point 65 gives key 130 for types 5 and 6 and key 131 for type 1.
        int key = (cp << 1) | (effectType == 1 ? 1 : 0);
        if (fonts.get(key) == null) {
            fonts.set(key, renderText(tempfontdata, cp, effectType));
        }
        
        return (byte[]) fonts.get(key);
    }
    
    /**
     * 26.0 gives 26 and 26.5 gives 70. Sizes above 70 also use 70, so fontscale in renderEffect
     * can exceed 1.
     */
    static int pickSize(float fontsize) {
        if (fontsize <= 26.0F) {
            return 26;
        }
        else {
            return 70;
        }
    }
    
    /**
     * Draws one code point on a temporary canvas at the render size, placed at x 0 and y equal to
     * the font's ascent, and renders the canvas over the code point's measured size. The glyph is
     * white on black unless the node had no children, in which case it is black on white.
     */
    private byte[] renderText(FontInfo fontInfo, int cp, int effectType) throws Exception {
        int fontscale;
        fontscale = getMaxDistanceWidth(fontSize, effectType);
        SizedFont fontdata = new SizedFont(fontscale, fontInfo.getStyle(), fontInfo);
        String assebject = CollectionUtil.codePointToString(cp);
        Canvas2 tempcanvas = new Canvas2();
        ColorValue tempcolor;
        ColorValue backcolor;
        if (textEmpty) {
            tempcolor = ColorValue.BLACK_KEY;
            backcolor = ColorValue.WHITE_KEY;
        }
        else {
            tempcolor = ColorValue.WHITE_KEY;
            backcolor = ColorValue.BLACK_KEY;
        }
        
        LayoutNode lnn = new LayoutNode(fontdata, tempcolor, backcolor, PackedPoint.pack(0.0F, fontdata.getAscentPoints()), assebject, 0.0F);
        tempcanvas.addNode(lnn);
        long scale = fontdata.measureTextRatio(assebject);
        return CollectionUtil.renderToBytes(tempcanvas, new Rect(PackedPoint.pack(0.0F, 0.0F), scale), 96.0F);
    }
    
    /**
     * Plain glyphs are drawn at the bucket's size, so each bucket keeps its own plain glyph cache.
     */
    private ExtensionList<FloatArrayMap<byte[]>> byteCache() {
        if (fontSize == 26) {
            return cache26Bytes;
        }
        else {
            return cacheBytes;
        }
    }
    
    private ExtensionList<FloatArrayMap<FloatArrayMap<FloatArrayMap<byte[]>>>> effectCache() {
        if (fontSize == 26) {
            return cache26Effect;
        }
        else {
            return cacheEffectFallback;
        }
    }
    
    /**
     * Type 1 uses cacheOutlineFallback for bucket 26 and cacheEffect70 for bucket 70. The field
     * names do not say which effect they hold, so these selector methods define the mapping.
     */
    private ExtensionList<FloatArrayMap<FloatArrayMap<FloatArrayMap<byte[]>>>> shadowCache() {
        if (fontSize == 26) {
            return cacheOutlineFallback;
        }
        else {
            return cacheEffect70;
        }
    }
    
    private ExtensionList<FloatArrayMap<FloatArrayMap<FloatArrayMap<byte[]>>>> outlineCache() {
        if (fontSize == 26) {
            return cache26Outline;
        }
        else {
            return cacheOutline70;
        }
    }
    
    
    /**
     * Two plain glyph caches and six effect caches, one for each effect type and bucket. Nothing
     * here removes entries, so they grow with every new font, distance, code point and color.
     */
    private ExtensionList<FloatArrayMap<byte[]>> cache26Bytes = new ExtensionList<FloatArrayMap<byte[]>>();
    private ExtensionList<FloatArrayMap<FloatArrayMap<FloatArrayMap<byte[]>>>> cache26Effect = new ExtensionList<FloatArrayMap<FloatArrayMap<FloatArrayMap<byte[]>>>>();
    private ExtensionList<FloatArrayMap<FloatArrayMap<FloatArrayMap<byte[]>>>> cache26Outline = new ExtensionList<FloatArrayMap<FloatArrayMap<FloatArrayMap<byte[]>>>>();
    private ExtensionList<FloatArrayMap<FloatArrayMap<FloatArrayMap<byte[]>>>> cacheOutlineFallback = new ExtensionList<FloatArrayMap<FloatArrayMap<FloatArrayMap<byte[]>>>>();
    private ExtensionList<FloatArrayMap<byte[]>> cacheBytes = new ExtensionList<FloatArrayMap<byte[]>>();
    private ExtensionList<FloatArrayMap<FloatArrayMap<FloatArrayMap<byte[]>>>> cacheEffectFallback = new ExtensionList<FloatArrayMap<FloatArrayMap<FloatArrayMap<byte[]>>>>();
    private ExtensionList<FloatArrayMap<FloatArrayMap<FloatArrayMap<byte[]>>>> cacheOutline70 = new ExtensionList<FloatArrayMap<FloatArrayMap<FloatArrayMap<byte[]>>>>();
    private ExtensionList<FloatArrayMap<FloatArrayMap<FloatArrayMap<byte[]>>>> cacheEffect70 = new ExtensionList<FloatArrayMap<FloatArrayMap<FloatArrayMap<byte[]>>>>();
    /**
     * Starts at 26 and is overwritten by each renderEffect call.
     */
    private int fontSize = 26;
    private boolean textEmpty;
}
