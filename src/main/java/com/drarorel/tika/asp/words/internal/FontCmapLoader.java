/*
 * Builds a table from the code points of a text to glyph outlines (ShapeNode) scaled to a font's
 * size, and hands out copies on request. The constructor first asks needsFallbackFont. When that
 * is false, it tries convertFonts and, if a map comes back, runs applyTransforms for the smoothing
 * and copying options. Whenever glyphMap is still null it falls to buildGlyphMap, which parses the
 * needed glyphs from the font program; getGlyph then reads the finished map.
 */
package com.drarorel.tika.asp.words.internal;

public final class FontCmapLoader
{
	
    private IdMap2<ShapeNode> glyphMap;

    public FontCmapLoader(ScaledFont font, String text, boolean simplifyPath,
		boolean copyData, ShapeSink shapeBuilder) throws Exception
    {
        if (!needsFallbackFont(font))
        {
            glyphMap = convertFonts(null);
            if (glyphMap != null)
                glyphMap = applyTransforms(glyphMap, simplifyPath, copyData);
        }

        if (glyphMap == null)
        {
            glyphMap = buildGlyphMap(font, text, simplifyPath, copyData, shapeBuilder);
        }        
    }

    /**
     * False for synthesized fonts and for the font named DFKai-SB, true for every other font.
     */
    private static boolean needsFallbackFont(ScaledFont font)
    {
        if (font.getFont().isSynthesized())
            return false;
        
        if("DFKai-SB".equals(font.getName()))
        	return false;
        else
        	return true;
    }

    private static IdMap2<ShapeNode> convertFonts(IdMap2<Path> paths)
    {
    	// A null map gives null, which leaves the constructor's glyphMap null and sends it on to
    	// buildGlyphMap.
    	if(paths == null){return null;}
    	
        IdMap2<ShapeNode> result = new IdMap2<ShapeNode>(paths.getCount());
        
        IdMap2.GlyphCursor cursor = paths.cursor();
        Path path;
        while (cursor.moveNext())
        {
            path = (Path) cursor.getValue();
            result.set(cursor.getKey(), new ShapeNode(path));
        }

        return result;
    }

    private static IdMap2<ShapeNode> buildGlyphMap(ScaledFont font, String text,
            boolean simplifyPath, boolean copyData, ShapeSink shapeBuilder)
    	throws Exception
    {
        FontFile fontProgram = font.getFont();
        
        FontFile fontCopy = fontProgram;      
        FontSubset fontSubset = fontProgram.createRenderer(false, false, false);
        fontSubset.mapCodePoints(text);

        IdMap2<GlyphData> glyphMap = fontSubset.parseGlyphs(shapeBuilder);

        IdMap2<ShapeNode> result = new IdMap2<ShapeNode>(glyphMap.getCount());
        for (int codePoint : new CodePointIterator(text))
        {
            // Repeated code points are built once: in "aa" the second a is skipped.
            if (result.containsKey(codePoint))
                continue;

            int glyphIndex = fontSubset.getGlyphIdMap().get(codePoint);
            // Code points whose glyph was not parsed get no entry, so getGlyph later returns null
            // for them.
            if (!glyphMap.containsKey(glyphIndex))
                continue;

            GlyphData glyph = glyphMap.get(glyphIndex);
            Path path = GlyphResolver.resolve(glyph, true);

            if (simplifyPath)
                path = PathSmoother.smoothPath(path, false);
            
            if (copyData)
                path = PathCopier.copyPath(path);

            // Scaling to the font size comes after smoothing and copying, so it acts on the path
            // that is stored.
            path.applyTransform(
                    GlyphResolver.transformFor(font.getSize()));

            result.set(codePoint, new ShapeNode(path));
        }

        return result;
    }

    private static IdMap2<ShapeNode> applyTransforms(
            IdMap2<ShapeNode> glyphMap,
            boolean simplifyPath, boolean copyData)
    	throws Exception
    {
        // With both options off, the same map object is returned, not a new one.
        if (!simplifyPath && !copyData)
            return glyphMap;

        IdMap2<ShapeNode> result = new IdMap2<ShapeNode>(glyphMap.getCount());
        IdMap2.GlyphCursor cursor = glyphMap.cursor();
        ShapeNode path;
        while (cursor.moveNext())
        {
            path = (ShapeNode) cursor.getValue();
            if (simplifyPath)
                path = PathSmoother.smoothStyle(path, false);
            if (copyData)
                path = PathCopier.copyStyle(path);
            result.set(cursor.getKey(), path);
        }

        return result;
    }

    // Returns a copy of the shape stored for the given code point, or null if there is none.
    public final ShapeNode getGlyph(int cp)
    {
        ShapeNode path;
        if ((path = glyphMap.get(cp)) == null)
            return null;
        return path.deepCopy();
    }

}
