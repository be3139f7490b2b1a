/*
 * Builds, when constructed, a map from code points to glyph outline shapes for one sized font and
 * text, and hands out copies through getGlyph. For OpenType fonts or the family "DFKai-SB" it
 * first tries a conversion path. If that gives no map, buildGlyphs makes the outlines from the
 * font's renderer. The flatten and smooth options go through both paths in that order.
 */
package tika.words.internal;

public final class FontGlyphMap
{
	public FontGlyphMap(final SizedFont font, final String textString, final boolean flatten, final boolean smooth, final TextPrinter textPrinter) throws Exception
    {
        if (!needsFallback(font)) 
        {
        	GlyphCache.getInstance();
            this.glyphs = convertGlyphs(null);
            if (this.glyphs != null) 
            {
                this.glyphs = applyTransforms(this.glyphs, flatten, smooth);
            }
        }
        if (this.glyphs == null)
        {
            this.glyphs = buildGlyphs(font, textString, flatten, smooth, textPrinter);
        }
    }
	
    /**
     * Returns false for OpenType fonts and for the family "DFKai-SB"; every other font returns
     * true.
     */
    private static boolean needsFallback(final SizedFont font) {
        if (font.getTrueTypeFont().isOpenType()) 
        {
            return false;
        }
        if ("DFKai-SB".equals(font.getFamilyName())) 
        {
            return false;
        }
        return true;
    }
    
    private static FloatArrayMap<ShapeElement> convertGlyphs(final FloatArrayMap<PathList> pathCollection) {
        if (pathCollection == null) 
        {
            return null;
        }
        final FloatArrayMap<ShapeElement> result = new FloatArrayMap<ShapeElement>(pathCollection.getCount());
        final FloatArrayMap.ValueIterator<PathList> enumerator = pathCollection.valueIterator();
        while (enumerator.moveNext()) 
        {
            final PathList path = enumerator.getCurrentValue();
            result.set(enumerator.getCurrentKey(), new ShapeElement(path));
        }
        return result;
    }
    
    // Builds an outline for every distinct code point of the text.
    private static FloatArrayMap<ShapeElement> buildGlyphs(final SizedFont font, final String text, final boolean flatten, final boolean smooth, final TextPrinter textPrinter) throws Exception 
    {
    	@SuppressWarnings("unused")
    	final FontInfo ttf;
        final FontSubset subset = (ttf = font.getTrueTypeFont()).createRenderer(false, false, false);
        subset.mapText(text);
        final FloatArrayMap<GlyphData> glyphDatas = subset.parseGlyphs(textPrinter);
        final FloatArrayMap<ShapeElement> result = new FloatArrayMap<ShapeElement>(glyphDatas.getCount());
        // Walks code points, not chars, so surrogate pairs give one key.
        for (final int charValue : new CodePointIterator(text)) 
        {
            // A repeated code point is skipped, so each outline is built only once.
            if (!result.containsKey(charValue)) 
            {
                // Every code point of the text needs an entry in the reverse mapping; a missing
                // entry makes the unboxing cast throw.
                final int glyphID = (Integer)subset.getReverseMapping().get(charValue);
                // Glyphs without parsed data are left out, so getGlyph returns null for them.
                if (glyphDatas.containsKey(glyphID)) 
                {
                    final GlyphData generalPath;
                    PathList path = GlyphPathBuilder.buildPath(generalPath = glyphDatas.get(glyphID), true);
                    if (flatten) 
                    {
                        path = PathFlattener.flattenPath(path, false);
                    }
                    if (smooth) 
                    {
                        path = PathSmoother.smoothPath(path);
                    }
                    // Scaling by point size comes after flattening and smoothing, so those two
                    // work on the unscaled outline.
                    path.transform(GlyphPathBuilder.createScaleMatrix(font.getSizePoints()));
                    result.set(charValue, new ShapeElement(path));
                }
            }
        }
        return result;
    }
    
    private static FloatArrayMap<ShapeElement> applyTransforms(final FloatArrayMap<ShapeElement> collection, final boolean flatten, final boolean smooth) throws Exception 
    {
        // With neither option set, the same map is returned rather than a new one.
        if (!flatten && !smooth) 
        {
            return collection;
        }
        final FloatArrayMap<ShapeElement> newCollection = new FloatArrayMap<ShapeElement>(collection.getCount());
        final FloatArrayMap.ValueIterator<ShapeElement> enumerator = collection.valueIterator();
        while (enumerator.moveNext()) 
        {
            ShapeElement e = enumerator.getCurrentValue();
            if (flatten) 
            {
                e = PathFlattener.flatten(e, false);
            }
            if (smooth) 
            {
                e = PathSmoother.smooth(e);
            }
            newCollection.set(enumerator.getCurrentKey(), e);
        }
        return newCollection;
    }
    
    private FloatArrayMap<ShapeElement> glyphs;
    
    /**
     * Returns a copy, so callers can change the shape without changing the stored one; an unknown
     * code gives null.
     */
    public final ShapeElement getGlyph(final int code) {
        final ShapeElement glyph;
        if ((glyph = this.glyphs.get(code)) == null) {
            return null;
        }
        return glyph.copy();
    }
}
