package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.FontFile2;
import com.drarorel.tika.asp.words.internal.FontSource;

/**
 * Provides ability to load fonts from the system font folders.
 */
public class SystemFontSource extends FontSourceBase implements FontSource {
    /**
     * Creates a new instance.
     */
    public SystemFontSource() {
    }

    /**
     * Creates a new instance with the specified priority.
     */
    public SystemFontSource(int priority) {
        // The priority is kept by FontSourceBase; the no-argument constructor leaves the base
        // default.
        super(priority);
    }

    /**
     * The type of the font source.
     */
    @Override
    public int getType() {
        return 3;
    }

    /**
     * For internal use.
     */
    @Override
    @ReservedForInternalUse
    @Deprecated
    public Iterable<FontFile2> getFontDataInternal() {
        // Font data is fetched from FontProperties on every call; this class keeps no state of its
        // own.
        return com.drarorel.tika.asp.words.internal.SystemFontProvider.getFontData();
    }

    /**
     * Returns the paths of found system folders where font files are usually installed.
     */
    public static String[] getSystemFontFolders() throws Exception {
        // Any failure in FontProperties propagates as the declared Exception.
        return com.drarorel.tika.asp.words.internal.SystemFontProvider.getFontDirectories();
    }
}
