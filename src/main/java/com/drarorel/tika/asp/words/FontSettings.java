package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.CharMapper;
import com.drarorel.tika.asp.words.internal.FontFile;
import com.drarorel.tika.asp.words.internal.FontLocator;
import com.drarorel.tika.asp.words.internal.FontSource;
import com.drarorel.tika.asp.words.internal.NodeUtils;

import java.util.ArrayList;

/**
 * Represents the settings for font sources, substitution etc.
 * A single FontSettings object can be used with multiple documents.
 */
public class FontSettings
{
    /**
     * Shared with the fallback and substitution settings created below, so source swaps and rule
     * toggles use one monitor. It must stay declared before those fields, because field
     * initializers run in textual order and would otherwise receive null.
     */
    private Object lock = new Object();

    public FontSettings()
    {
        resetFontSources();
    }

    /**
     * Sets font sources to the specific folder.
     *
     * @param folder                  The full path to the folder containing fonts.
     * @param includeSubfolderFolders If this parameter is true, fonts in subdirectories are loaded.
     */
    public void setFontsFolder(String folder, boolean includeSubfolderFolders)
    {
        setFontsFolders(new String[]{folder}, includeSubfolderFolders);
    }

    /**
     * SetFontsFolders method. Creates a FolderFontSource for each folder and sets them as the current font sources.
     *
     * @param folders           String[]
     * @param includeSubfolders boolean
     */
    public void setFontsFolders(String[] folders, boolean includeSubfolders)
    {
        // An empty array is allowed and leaves no font sources at all.
        if (folders == null)
        {
            throw new java.lang.NullPointerException("fontsFolders");
        }

        FontSourceBase[] sources = new FontSourceBase[folders.length];

        for (int i = 0; i < folders.length; i++)
        {
            sources[i] = new FolderFontSource(folders[i], includeSubfolders);
        }

        setFontsSources(sources);
    }

    /**
     * Set fonts sources to the specific list of sources.
     *
     * @param sources Font sources.
     */
    public void setFontsSources(FontSourceBase[] sources)
    {
        if (sources == null)
        {
            throw new NullPointerException("sources");
        }

        // The list is built outside the lock; only the locator swap is locked, so readers see
        // either the old or the new sources, never a mix.
        ArrayList<FontSource> srcList = new ArrayList<FontSource>();

        for (FontSource source : sources)
        {
            NodeUtils.add(srcList, source);
        }

        synchronized (lock)
        {
            this.sources = new FontLocator(srcList);
        }
    }

    /**
     * Gets the source of fonts.
     *
     * @return Font sources.
     */
    public FontSourceBase[] getFontsSources()
    {
        // The sources are read under the lock and copied outside it. The cast relies on every
        // source being a FontSourceBase, and callers get a fresh array.
        Iterable<FontSource> sourceList;
        synchronized (lock)
        {
            sourceList = sources.getSources();
        }

        ArrayList<FontSourceBase> copies = new ArrayList<FontSourceBase>();
        for (FontSource f : sourceList)
        {
            NodeUtils.add(copies, (FontSourceBase) f);
        }
        return copies.toArray(new FontSourceBase[0]);
    }

    /**
     * Resets the font sources.
     * Set sources using the current operating system.
     */
    public void resetFontSources()
    {
        synchronized (lock)
        {
            sources = new FontLocator(new FontSource[]{new SystemFontSource()});
        }
    }

    /**
     * Gets the instance of default font settings.
     *
     * @return FontSettings
     */
    public static FontSettings getDefaultInstance()
    {
        return defaultInstance;
    }

    /**
     * Created during class initialization and shared by every caller of getDefaultInstance().
     */
    private static FontSettings defaultInstance = new FontSettings();

    public FontFallbackSettings getFallbackSettings()
    {
        return this.fallbackSettings;
    }

    private FontFallbackSettings fallbackSettings = new FontFallbackSettings(lock, this);

    /**
     * Gets the font substitution settings.
     *
     * @return FontSubstitutionSettings
     */
    public FontSubstitutionSettings getSubstitutionSettings()
    {
        return this.substitutionSettings;
    }

    private FontSubstitutionSettings substitutionSettings = new FontSubstitutionSettings(lock);

    final FontFile findFontByName(String name, int styles)
    {
        synchronized (lock)
        {
            return sources.findFont(name, styles);
        }
    }

    /**
     * Each substitute method holds the lock while its rule runs, so the rule's enabled flag and
     * the sources are read consistently. The rule's own locking on the same object re-enters this
     * monitor.
     */
    final FontFile substituteByTable(String name, int styles, FontInfo fontInfo)
    {
        synchronized (lock)
        {
            return getSubstitutionSettings().getTableSubstitution().trySubstitute(name, styles, fontInfo, sources);
        }
    }

    final FontFile substituteByFontInfo(String name, int styles, FontInfo fontInfo)
    {
        synchronized (lock)
        {
            return this.getSubstitutionSettings().getFontInfoSubstitution().trySubstitute(name, styles, fontInfo, sources);
        }
    }

    final FontFile substituteByDefault(String name, int styles, FontInfo fontInfo)
    {
        synchronized (lock)
        {
            return this.getSubstitutionSettings().getDefaultFontSubstitution().trySubstitute(name, styles, fontInfo, sources);
        }
    }

    final FontFile substituteByConfig(String name, int styles, FontInfo fontInfo)
    {
        synchronized (lock)
        {
            return this.getSubstitutionSettings().getFontConfigSubstitution().trySubstitute(name, styles, fontInfo, sources);
        }
    }

    final FontFile substituteByName(String name, int styles, FontInfo fontInfo)
    {
        synchronized (lock)
        {
            return this.getSubstitutionSettings().getFontNameSubstitution().trySubstitute(name, styles, fontInfo, sources);
        }
    }

    /**
     * A fallback from the sources wins. Otherwise one is created once and reused for later calls.
     */
    final FontFile getFallbackFont()
    {
        synchronized (lock)
        {
            FontFile fallback = sources.findDefaultFont();
            if (fallback != null)
            {
                return fallback;
            }
            if (defaultFallbackFont == null)
            {
                defaultFallbackFont = CharMapper.loadDefaultFont();
            }
            return defaultFallbackFont;
        }
    }

    final void clearCache()
    {
        synchronized (lock)
        {
            sources.clearCache();
        }
    }

    final com.drarorel.tika.asp.words.internal.FontInfo[] getPhysicalFonts()
    {
        synchronized (lock)
        {
            return sources.getFontInfos();
        }
    }

    private FontLocator sources;
    private FontFile defaultFallbackFont;
}
