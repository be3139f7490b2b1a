package com.drarorel.tika.asp.words.internal;

import java.util.ArrayList;

/**
 * Gathers FontInfo entries from every source, either eagerly through the static methods or lazily
 * through loadFonts.
 */
public final class SystemFontCollector extends LazyLoader
{
    public SystemFontCollector(Iterable<FontSource> sources)
    {
        this.sources = sources;
    }

    public static FontInfo[] collectFonts(Iterable<FontSource> sources)
    {
        SystemFontCollector collector = new SystemFontCollector(sources);
        return collector.collectFontInfos();
    }

    public static FontInfo[] collectFontsFromArray(FontSource[] sources)
    {
        Iterable<FontSource> iterable = ArrayUtil.asIterable(sources);
        return collectFonts(iterable);
    }

    @Override
    protected final void loadFonts()
    {
        this.fonts = this.collectFontInfos();
    }

    public final FontInfo[] getFonts()
    {
        return this.fonts;
    }

    private FontInfo[] collectFontInfos()
    {
        try
        {
            // One subsetter is shared across all sources, and each font file may contribute
            // entries to fontList.
            ArrayList<FontInfo> fontList = new ArrayList<FontInfo>();
            FontSubsetter subsetter = new FontSubsetter();
            for (FontSource source : this.sources)
            {
                Iterable<FontFile2> fontDatas = source.getFontDataInternal();
                for (FontFile2 data : fontDatas)
                    subsetter.collectFonts(fontList, data, source);
            }
            return fontList.toArray(new FontInfo[0]);
        }
        catch (Exception e)
        {
            // Any exception discards the entries gathered so far and yields an empty array, never
            // null.
            return emptyFonts;
        }
    }

    private static FontInfo[] emptyFonts = new FontInfo[0];

    private Iterable<FontSource> sources;

    /**
     * getFonts returns the shared empty array until loadFonts has run.
     */
    private FontInfo[] fonts = emptyFonts;
}
