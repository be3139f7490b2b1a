/*
 * Indexes the fonts of its sources by family and serves lookups from that index. ensureLoaded
 * sorts the sources by priority, scans them once and maps each lower-cased family name to its
 * faces. findFont then reads those faces into a FontVariants object, caches it and asks it for the
 * style. findByDescriptor and findDefaultFont first resolve a family name and then go through
 * findFont. Every public method is synchronized on the instance, so the scanned list, the family
 * index and the loaded families change under one lock, and nested calls re-enter it.
 */
package com.drarorel.tika.asp.words.internal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Finds fonts in a set of font sources. The sources are scanned once, on first use, into a list of
 * {@link FontInfo} entries; a family is loaded into {@link FontFile} objects when it is first
 * asked for and kept until {@link #clearCache()}.
 * Sources of higher priority are searched first; among equal priorities the given order holds.
 */
public final class FontLocator
{
    public FontLocator(FontSource[] sources)
    {
        this(java.util.Arrays.asList(sources));
    }

    public FontLocator(Iterable<FontSource> sources)
    {
        for (FontSource source : sources)
            this.sources.add(source);
    }

    /**
     * The sources in the order they were given.
     */
    public final synchronized Iterable<FontSource> getSources()
    {
        // Returns a copy, so callers cannot change which sources a later scan uses.
        return new ArrayList<FontSource>(this.sources);
    }

    /**
     * Scans the sources unless that was done already.
     */
    public final synchronized void ensureLoaded()
    {
        // fontInfos doubles as the loaded flag: it is non-null after a scan and set back to null
        // only by clearCache.
        if (this.fontInfos != null)
            return;

        // A stable sort keeps the given order among sources of equal priority.
        ArrayList<FontSource> ordered = new ArrayList<FontSource>(this.sources);
        Collections.sort(ordered, new Comparator<FontSource>()
        {
            @Override
            public int compare(FontSource a, FontSource b)
            {
                // Comparing b before a gives descending priority: sources of priority 10 and 0
                // come out as 10, then 0.
                return Integer.compare(b.getPriorityInternal(), a.getPriorityInternal());
            }
        });

        this.fontInfos = SystemFontCollector.collectFonts(ordered);
        this.families.clear();
        for (FontInfo info : this.fontInfos)
        {
            for (String family : info.getFamilyNames())
            {
                String key = family.toLowerCase();
                ArrayList<FontInfo> list = this.families.get(key);
                if (list == null)
                {
                    list = new ArrayList<FontInfo>();
                    this.families.put(key, list);
                }
                // A face is listed once per key, even when two of its family names lower-case to
                // the same key.
                if (!list.contains(info))
                    list.add(info);
            }
        }
    }

    /**
     * Every font face found in the sources, highest priority first.
     */
    public final synchronized FontInfo[] getFontInfos()
    {
        this.ensureLoaded();
        return this.fontInfos;
    }

    /**
     * The face of the family that best fits the style bits (1 bold, 2 italic), as
     * {@link FontVariants#findVariant} picks it. Null when no source has the family or none of its
     * faces can be read. Family names are compared without regard to case.
     */
    public final synchronized FontFile findFont(String familyName, int style)
    {
        // A null or empty name returns before any scan.
        if (!StringUtil2.isNotEmpty(familyName))
            return null;

        this.ensureLoaded();
        String key = familyName.toLowerCase();
        FontVariants variants = this.loadedFamilies.get(key);
        if (variants == null)
        {
            List<FontInfo> infos = this.families.get(key);
            if (infos == null)
                return null;

            // FontVariants keeps the last face given for a style, so the faces go in lowest
            // priority first and the face of the highest priority source wins.
            ArrayList<FontFile> fonts = new ArrayList<FontFile>();
            // Example: infos [high, low] are loaded as [low, high], so high is given last and
            // kept.
            for (int i = infos.size() - 1; i >= 0; i--)
            {
                FontFile font = this.loadFont(infos.get(i));
                if (font != null)
                    fonts.add(font);
            }
            // A family none of whose faces loads is not cached, so every later lookup reads its
            // files again and logs the failures again.
            if (fonts.isEmpty())
                return null;

            // The variants keep the name as first asked, while the cache key is lower-cased, so
            // Arial and ARIAL share one entry.
            variants = new FontVariants(familyName, fonts);
            this.loadedFamilies.put(key, variants);
        }
        return variants.findVariant(style, false);
    }

    /**
     * The family whose PANOSE classification, metrics and character sets are closest to the
     * request, in the given style; null when there are no fonts.
     */
    public final synchronized FontFile findByDescriptor(FontRequest request, int style)
    {
        String familyName = new PanoseFamilyMatcher().findFamilyName(request, this.getFontInfos());
        return familyName == null ? null : this.findFont(familyName, style);
    }

    /**
     * The first family found in the sources that can be read, in its regular style; null when the
     * sources hold no readable font.
     */
    public final synchronized FontFile findDefaultFont()
    {
        // getFontInfos is in priority order, so the first face whose family loads wins; families
        // that fail to load are skipped.
        for (FontInfo info : this.getFontInfos())
        {
            FontFile font = this.findFont(info.getFontFamilyName(), 0);
            if (font != null)
                return font;
        }
        return null;
    }

    /**
     * Forgets the scanned faces and the loaded families; the next lookup scans the sources again.
     */
    public final synchronized void clearCache()
    {
        // The sources stay; only what was scanned and loaded from them is dropped.
        this.fontInfos = null;
        this.families.clear();
        this.loadedFamilies.clear();
    }

    /**
     * A face that cannot be read gives null, so a broken file does not hide the other faces.
     */
    private FontFile loadFont(FontInfo info)
    {
        try
        {
            return new FontSubsetter().readFont(info.getSource(), info.getFontFamilyName());
        }
        catch (Exception e)
        {
            // The error is logged and the face left out, rather than failing the whole family.
            Log.error(e);
            return null;
        }
    }

    private final ArrayList<FontSource> sources = new ArrayList<FontSource>();

    /**
     * Null until the sources are scanned.
     */
    private FontInfo[] fontInfos;

    /**
     * Lower-cased family name to the faces that carry it, highest priority first.
     */
    private final HashMap<String, ArrayList<FontInfo>> families = new HashMap<String, ArrayList<FontInfo>>();

    /**
     * Maps a lower-cased family name to its loaded faces; an entry is added only when findFont
     * loads at least one face.
     */
    private final HashMap<String, FontVariants> loadedFamilies = new HashMap<String, FontVariants>();
}
