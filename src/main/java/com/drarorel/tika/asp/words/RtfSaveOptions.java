package com.drarorel.tika.asp.words;

/**
 Allows you to specify certain options when saving a document into a RTF
 format.
 */
public class RtfSaveOptions extends SaveOptions {
    /**
     Specifies the format in which the document will be saved
     if this save options object is used.
     <p>
     Always returns {@link com.drarorel.tika.asp.words.SaveFormat#RTF SaveFormat.RTF}.
     */
    @Override
    public int getSaveFormat() {
        // The format is fixed. setSaveFormat(SaveFormat.RTF) does nothing, and any other value
        // throws IllegalArgumentException.
        return SaveFormat.RTF;
    }
    /**
     Throws if setting a value other than {@link com.drarorel.tika.asp.words.SaveFormat#RTF SaveFormat.RTF}.
     @throws IllegalArgumentException
     */
    @Override
    public void setSaveFormat(int value) {
        if (value != SaveFormat.RTF)
            throw new IllegalArgumentException("An invalid SaveFormat for this options type was chosen.");
    }

    /**
     Specifies that the document should be exported for a reader for which size is critical.<br/>
     Default is <b>false</b>.
     */
    public boolean getExportCompactSize() {
        return exportCompactSize;
    }
    /**
     Specifies that the document should be exported for a reader for which size is critical.<br/>
     Default is <b>false</b>.
     */
    public void setExportCompactSize(boolean value) {
        exportCompactSize = value;
    }

    /**
     True if you want to export images and metafiles for old RTF readers.<br/>
     Default is <b>true</b>.
     */
    public boolean getExportImagesForOldReaders() {
        return exportImagesForOldReaders;
    }
    /**
     True if you want to export images and metafiles for old RTF readers.<br/>
     Default is <b>true</b>.
     */
    public void setExportImagesForOldReaders(boolean value) {
        exportImagesForOldReaders = value;
    }

    /**
     Specifies to save all images as WMF.<br/>
     Default is <b>false</b>.
     */
    public boolean getSaveImagesAsWmf() {
        return imagesAsWmf;
    }
    /**
     Specifies to save all images as WMF.<br/>
     Default is <b>false</b>.
     */
    public void setSaveImagesAsWmf(boolean value) {
        imagesAsWmf = value;
    }

    /**
     * Defaults: images for old readers, bookmarks and lists are on, while WMF and compact size are
     * off. exportBookmarks and exportLists have no setter, so they stay true in this class.
     */
    private boolean exportImagesForOldReaders = true;
    private boolean exportBookmarks = true;
    private boolean imagesAsWmf;
    private boolean exportLists = true;
    /**
     * Package-private and read-only. Bookmark and list export can't be turned off through this
     * class.
     */
    final boolean getExportBookmarks() {
        return exportBookmarks;
    }
    final boolean getExportLists() {
        return exportLists;
    }
    private boolean exportCompactSize;
}
