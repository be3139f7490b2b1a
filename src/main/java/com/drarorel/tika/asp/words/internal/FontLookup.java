/*
 * Resolves font names to loaded fonts through several sources: a registry of system fonts, a
 * fontconfig-based finder on Unix, platform default substitutes and a named last-resort family,
 * each tried by its own method so the caller picks the order. The constructor loads the registry
 * first because every later step, including the lowercase family-name index, reads from it.
 * Optional sources that fail to initialise are logged and left null, and their lookup methods then
 * return null instead of throwing.
 */
package com.drarorel.tika.asp.words.internal;

import java.util.HashMap;
import java.util.Map;

final class FontLookup
{
    final String resolveFamilyName(String familyName)
    {
        // Keys are lowercase, so "ARIAL" and "arial" both return the casing stored by
        // buildFamilyIndex; an unknown name gives null and a null name throws
        // NullPointerException.
        return this.familyNames.get(familyName.toLowerCase());
    }

    final String getDefaultFamily()
    {
        return this.defaultFamily;
    }

    final FontFile loadFont(String fontName, int flags)
    {
        return this.fontRegistry.findFont(fontName, flags);
    }

    final FontFile loadFontConfigFont(String fontName, int flags)
    {
        return this.fontConfigSource == null ? null : this.fontConfigSource.findFont(fontName, flags, null, this.fontRegistry);
    }

    final FontFile loadFallbackFont(String familyName, int flags)
    {
        return this.primarySource == null ? null : this.primarySource.substitute(familyName, flags, null, this.fontRegistry);
    }

    final FontFile loadDefaultFallback(String familyName, int flags)
    {
        // Looks up the fixed platform family chosen in initFallbackSource with the given flags.
        return this.fallbackFont.lookup(flags, this.fontRegistry);
    }

    final FontFile getDefaultFont()
    {
        // The registry's default wins; the CharMapper default is loaded only when the registry has
        // none, and is then cached for later calls.
        FontFile font = this.fontRegistry.findDefaultFont();
        if (font != null)
            return font;

        if (this.defaultFont == null)
            this.defaultFont = CharMapper.loadDefaultFont();

        return this.defaultFont;
    }

    final FontCatalog getFontCatalog()
    {
        return this.fontCatalog;
    }

    private void buildFamilyIndex()
    {
        // The guard keeps the index from being filled twice; here it is filled once, from the
        // constructor.
        if (this.familyNames.isEmpty())
        {
            for (FontInfo info : this.fontRegistry.getFontInfos())
            {
                for (String family : info.getFamilyNames())
                {
                    // The first family name of the first font info becomes the default family.
                    if (this.defaultFamily == null)
                        this.defaultFamily = family;
                    // Two names differing only in case share one key, and the one seen later keeps
                    // its casing.
                    this.familyNames.put(family.toLowerCase(), family);
                }
            }
        }
    }

    FontLookup()
    {
        this.fontRegistry = new FontLocator(new FontSource[] { new SystemFontProvider() });
        this.fontRegistry.ensureLoaded();
        this.fontCatalog = FontCatalog.getInstance();
        this.initPrimarySource();
        this.initFallbackSource();
        this.initFontConfigSource();
        this.buildFamilyIndex();
    }

    private void initPrimarySource()
    {
        try
        {
            if (Platform.isLinux()) {
                this.primarySource = FontProviderFactory.createLinuxDefaults();
            } else if (Platform.isAndroid()) {
                this.primarySource = FontProviderFactory.createAndroidDefaults();
            } else {
                this.primarySource = FontProviderFactory.createWindowsDefaults();
            }
        }
        catch (Throwable e)
        {
            // Catching Throwable, linkage errors included, leaves primarySource null, so
            // loadFallbackFont then returns null.
            Log.error(e);
        }
    }

    private void initFallbackSource()
    {
        if (Platform.isLinux())
        {
            this.fallbackFont = new StringLookup("FreeSans");
        }
        else if (Platform.isAndroid())
        {
            this.fallbackFont = new StringLookup("Droid Sans Fallback");
        }
        else
        {
            this.fallbackFont = new StringLookup("Times New Roman");
        }
    }

    private void initFontConfigSource()
    {
        try
        {
            // Fontconfig is tried only on non-Android Unix, and the finder is discarded when
            // fontconfig is unavailable, so loadFontConfigFont returns null.
            if (Platform.isUnix() && !Platform.isAndroid())
            {
                this.fontConfigSource = new FontConfigFinder();
                if (!this.fontConfigSource.isFontConfigAvailable()) {
                    this.fontConfigSource = null;
                }
            }
        }
        catch (Throwable e)
        {
            Log.error(e);
        }
    }

    private final Map<String, String> familyNames = new HashMap<String, String>();

    private StringLookup fallbackFont;

    private FontProviderFactory primarySource;

    private FontConfigFinder fontConfigSource;

    private FontFile defaultFont;

    private String defaultFamily;

    private final FontLocator fontRegistry;

    private final FontCatalog fontCatalog;
}
