package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.PathUtil;

import java.io.OutputStream;

/**
 * Arguments for saving a font used in saving process.
 */
public class FontSavingArgs
{

    /**
     * FontSavingArgs
     *
     * @param document              Document
     * @param fontFamilyName        String
     * @param bold                  boolean
     * @param italic                boolean
     * @param originalFileName      String
     * @param originalFileSize      int
     * @param isSubsettingRequested boolean
     * @param newFileName           String
     */
    FontSavingArgs(Document document, String fontFamilyName, boolean bold, boolean italic,
                   String originalFileName, int originalFileSize, boolean isSubsettingRequested,
                   String newFileName)
    {
        // Export defaults to true and subsetting starts at the requested value. The file name
        // given here is stored without the checks setFontFileName applies.
        this.document = document;
        this.fontFamilyName = fontFamilyName;
        this.bold = bold;
        this.italic = italic;
        this.originalFileName = originalFileName;
        this.originalFileSize = originalFileSize;
        this.isExportNeeded = true;
        this.isSubsettingNeeded = isSubsettingRequested;
        this.fontFileName = newFileName;
    }

    /**
     * Gets the document being saved.
     *
     * @return Document
     */
    public Document getDocument()
    {
        return this.document;
    }

    private Document document;

    /**
     * Gets the font family name.
     *
     * @return String
     */
    public String getFontFamilyName()
    {
        return this.fontFamilyName;
    }

    private String fontFamilyName;

    /**
     * Gets a boolean value indicating whether the font is bold.
     *
     * @return boolean
     */
    public boolean getBold()
    {
        return this.bold;
    }

    private boolean bold;

    /**
     * Gets a boolean value indicating whether the font is italic.
     *
     * @return boolean
     */
    public boolean getItalic()
    {
        return this.italic;
    }

    private boolean italic;

    /**
     * Gets the original file name of the font being saved.
     *
     * @return String
     */
    public String getOriginalFileName()
    {
        return this.originalFileName;
    }

    private String originalFileName;

    /**
     * Gets the original file size of the font being saved.
     *
     * @return int
     */
    public int getOriginalFileSize()
    {
        return this.originalFileSize;
    }

    private int originalFileSize;

    /**
     * Gets a boolean value indicating whether font must be exported.
     * The default value is <c>true</c>, the font is exported.
     *
     * @return boolean
     */
    public boolean isExportNeeded()
    {
        return this.isExportNeeded;
    }

    /**
     * Setter despite the is-prefix; it overrides the default of true.
     */
    public void isExportNeeded(boolean value)
    {
        this.isExportNeeded = value;
    }

    private boolean isExportNeeded;

    /**
     * Gets a boolean value indicating whether this font can be subset.
     *
     * @return boolean
     */
    public boolean isSubsettingNeeded()
    {
        return this.isSubsettingNeeded;
    }

    /**
     * Setter despite the is-prefix; it overrides the value requested at construction.
     */
    public void isSubsettingNeeded(boolean value)
    {
        this.isSubsettingNeeded = value;
    }

    private boolean isSubsettingNeeded;

    /**
     * Gets or sets the file name without path of the font file to be created.
     *
     * @return String
     */
    public String getFontFileName()
    {
        return this.fontFileName;
    }

    /**
     * The value is first passed to NodeUtils.validateArgument. It must then equal its own
     * file-name part, so "a.ttf" is accepted while "fonts/a.ttf" throws.
     */
    public void setFontFileName(String value) throws Exception
    {
        NodeUtils.validateArgument(value, "FontFileName");
        if (!MessageFormatter.areEqual(PathUtil.getFileName(value), value))
        {
            throw new IllegalArgumentException("FontFileName must be a file name without path.");
        }
        this.fontFileName = value;
    }

    private String fontFileName;

    /**
     * Gets or sets a boolean value indicating whether the font stream is kept open.
     * The default value is false.
     *
     * @return boolean
     */
    public boolean getKeepFontStreamOpen()
    {
        return this.keepFontStreamOpen;
    }

    /**
     * Unset, this is false, the Java default for the field.
     */
    public void setKeepFontStreamOpen(boolean value)
    {
        this.keepFontStreamOpen = value;
    }

    private boolean keepFontStreamOpen;

    /**
     * Returns the stream object where to write the font information.
     *
     * @return Stream
     */
    public OutputStream getFontStream()
    {
        return this.fontStream;
    }

    public void setFontStream(OutputStream value)
    {
        this.fontStream = value;
    }

    private OutputStream fontStream;

    /**
     * A null stream means none was supplied by the caller.
     */
    final boolean hasFontStream()
    {
        return this.fontStream != null;
    }

    /**
     * Reads the stream and keep-open flag at call time, so both must be set before this is called.
     */
    final OutputHolder toStreamArgs()
    {
        return new OutputHolder(fontStream, this.keepFontStreamOpen);
    }
}
