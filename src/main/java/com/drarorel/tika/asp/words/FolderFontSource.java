/*
 * Describes a font source rooted at a folder path, optionally including subfolders, with type code
 * 1. Font loading is delegated to ConfigFontProvider with the stored path and flag.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ConfigFontProvider;
import com.drarorel.tika.asp.words.internal.FontFile2;
import com.drarorel.tika.asp.words.internal.FontSource;

public class FolderFontSource extends FontSourceBase implements FontSource {
    /**
     * Leaves priority to the superclass no-argument constructor.
     */
    public FolderFontSource(String folderPath, boolean scanSubfolders) {
        this.folderPath = folderPath;
        this.scanSubfolders = scanSubfolders;
    }

    public FolderFontSource(String folderPath, boolean scanSubfolders, int priority) {
        super(priority);

        this.folderPath = folderPath;
        this.scanSubfolders = scanSubfolders;
    }

    public String getFolderPath() {
        return this.folderPath;
    }

    public boolean getScanSubfolders() {
        return this.scanSubfolders;
    }

    @Override
    public int getType() {
        return 1;
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public Iterable<FontFile2> getFontDataInternal() {
        // Each call hands the stored path and flag to loadFonts again; nothing is kept in this
        // object.
        return ConfigFontProvider.loadFonts(this.folderPath, this.scanSubfolders);
    }

    private String folderPath;
    private boolean scanSubfolders;
}
