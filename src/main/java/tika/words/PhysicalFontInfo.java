package tika.words;

/**
 Provides information about font installed in the operating system.
 */
public class PhysicalFontInfo
{
    /// <summary>
    /// The name of the font family.
    /// </summary>
    private String fontFamilyName;
    /// <summary>
    /// The full name of the font.
    /// </summary>
    private String fullFontName;
    /// <summary>
    /// The version of the font.
    /// </summary>
    private String version;
    /// <summary>
    /// The path to the font file.
    /// </summary>
    private String filePath;

    /**
     * Package-private, so instances are created only within this package. Values are stored as
     * given with no validation, so any of them is null if null is passed.
     */
    PhysicalFontInfo(String fontFamilyName, String fullFontName, String version, String filePath)
    {
        this.fontFamilyName = fontFamilyName;
        this.fullFontName = fullFontName;
        this.version = version;
        this.filePath = filePath;
    }

    /**
     Gets the family name of the font.
     */
    public String getFontFamilyName()
    {
        return fontFamilyName;
    }

    /**
     Gets the full name of the font.
     */
    public String getFullFontName()
    {
        return fullFontName;
    }

    /**
     Gets the version of the font.
     */
    public String getVersion()
    {
        return version;
    }

    /**
     Gets the path to the font file.
     */
    public String getFilePath()
    {
        return filePath;
    }
}
