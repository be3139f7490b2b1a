package tika.words;

import tika.words.internal.FontData;
import tika.words.internal.FontDataSource;
import tika.words.internal.FontSource;

/**
 * Specifies a folder, optionally with its subfolders, as the source of fonts.
 */
public  class FolderFontSource extends FontSourceBase implements FontSource
{
    /**
     * Instantiates a new FolderFontSource with specified folder path and optionally its subfolders.
     *
     * @param folderPath Path of the folder to search for fonts.
     * @param scanSubfolders Determines whether subfolders will be scanned.
     */
    public FolderFontSource(String folderPath, boolean scanSubfolders)
    {
        // The path is neither checked nor read here; priority comes from FontSourceBase's
        // no-argument constructor.
        this.folderPath = folderPath;
        this.scanSubfolders = scanSubfolders;
    }

    /**
     * Instantiates a new FolderFontSource with specified folder path and optionally its subfolders.
     *
     * @param folderPath Path of the folder to search for fonts.
     * @param scanSubfolders Determines whether subfolders will be scanned.
     * @param priority  The font source priority.
     */
    public FolderFontSource(String folderPath, boolean scanSubfolders, int priority)
    {
        super(priority);
        this.folderPath = folderPath;
        this.scanSubfolders = scanSubfolders;
    }

    /**
     * Gets the path of the folder.
     */
    public String getFolderPath()
    {
        return folderPath;
    }

    /**
     * Determines whether subfolders will be scanned.
     */
    public boolean getScanSubfolders()
    {
        return scanSubfolders;
    }

    /**
     * The type of the font source.
     */
    @Override
    public int getType()
    {
        return 1;
    }

    @Override @ReservedForInternalUse @Deprecated
    public Iterable<FontData> getFontDataInternal()
    {
        // Each call passes the stored path and flag on; this class caches no font data.
        return FontDataSource.listFonts(folderPath, scanSubfolders);
    }
    private String folderPath;
    private boolean scanSubfolders;
}
