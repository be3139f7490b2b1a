/*
 * Abstract base for font sources that stores a priority and lists the fonts a source provides as
 * PhysicalFontInfo entries; subclasses supply the source type.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.FontFile2;
import com.drarorel.tika.asp.words.internal.FontSource;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.FontInfo;
import com.drarorel.tika.asp.words.internal.SystemFontCollector;

import java.util.ArrayList;

/**
 * Abstract base class for all font sources.
 */
public abstract class FontSourceBase implements FontSource
{
    protected FontSourceBase()
    {
        // Sources built without a priority get priority 0.
        this(0);
    }

    protected FontSourceBase(int priority)
    {
        this.priority = priority;
    }

    /**
     * Defines type of the font source.
     *
     * @return int
     */
    public abstract int getType();

    public int getPriority()
    {
        return priority;
    }

    private int priority;

    public ArrayList<PhysicalFontInfo> getAvailableFonts()
    {
        ArrayList<PhysicalFontInfo> result = new ArrayList<PhysicalFontInfo>();
        // The collector is given only this source, so each entry describes a font found in it;
        // family, style, version and the source's file path are copied into each result.
        for (FontInfo info : SystemFontCollector.collectFontsFromArray(new FontSource[]{this}))
        {
            NodeUtils.add(result, new PhysicalFontInfo(info.getFontFamilyName(), info.getStyleName(),
                    info.getVersion(), info.getSource().getFilePath()));
        }
        return result;
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public Iterable<FontFile2> getFontDataInternal()
    {
        return null;
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public int getPriorityInternal()
    {
        // Reports the same value as getPriority.
        return priority;
    }
}
