package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.PathUtil;

/**
 * Common save options superclass.
 */
public abstract class SaveOptions
{
    protected SaveOptions()
    {
    }

    /**
     * Gets value defining one of the document formats that you can export (save as).
     */
    public abstract int getSaveFormat();

    /**
     * Sets value defining one of the document formats that you can export (save as).
     */
    public abstract void setSaveFormat(int value);

    /**
     * Determines whether this save options type supports page layout.
     */
    boolean isStreamSave()
    {
        // False here. Subclasses that lay out pages must override this.
        return false;
    }

    /**
     * Determines whether this save options type supports text flow.
     */
    boolean supportsTextFlow()
    {
        // True by default. Subclasses that do not keep text flow override this.
        return true;
    }

    /**
     * Gets a boolean value indicating whether bookmarks should be updated during the save operation.
     */
    final boolean isUpdateBookmarks()
    {
        return m_UpdateBookmarks;
    }

///#region Common Save Options

    private boolean preserveBlankPages = true;
    /**
     * Defaults to true. No setter is declared in this class.
     */
    final boolean isPreserveBlankPages()
    {
        return preserveBlankPages;
    }

    /**
     * Gets or sets the memory optimization flag. The default value is false.
     */
    private boolean memoryOptimization = false;
    public boolean getMemoryOptimization()
    {
        return memoryOptimization;
    }
    public void setMemoryOptimization(boolean value)
    {
        memoryOptimization = value;
    }

    /**
     * Indicates whether the bookmarks should be updated.
     */
    private boolean m_UpdateBookmarks = true;

    /**
     * Null by default.
     */
    private String m_TempFolder;

    /**
     * Gets a folder for temporary files. <c>null</c> is default.
     */
    public String getTempFolder()
    {
        return m_TempFolder;
    }

    /**
     * Sets a folder for temporary files. <c>null</c> is default.
     */
    public void setTempFolder(String value)
    {
        m_TempFolder = value;
    }

    /**
     * Gets or sets a value determining whether the output document should be pretty formatted.
     */
    private boolean m_PrettyFormat;
    public boolean getPrettyFormat()
    {
        return m_PrettyFormat;
    }
    public void setPrettyFormat(boolean value)
    {
        m_PrettyFormat = value;
    }

    /**
    * Gets or sets a value determining whether to use anti-aliasing when rendering.
    */
    private boolean useAntiAliasing;
    public boolean getUseAntiAliasing() { return useAntiAliasing; }
    public void setUseAntiAliasing(boolean value) { useAntiAliasing = value; }

    /**
    * Gets or sets a value determining whether to use the high quality rendering.
    */
    private boolean useHighQualityRendering = false;
    public boolean getUseHighQualityRendering() { return useHighQualityRendering; }
    public void setUseHighQualityRendering(boolean value) { useHighQualityRendering = value; }

    /**
     * Defaults to true, like updateFields, updateBookmarks, exportDocProperties and
     * exportNumbering.
     */
    private boolean updateSdtContent = true;
    /**
    * Gets a value determining whether structured document tag should be updated on save.
    * Default value is true.
    */
    public boolean getUpdateSdtContent() { return updateSdtContent; }
    /**
    * Sets a value determining whether structured document tag should be updated on save.
    * Default value is true.
    */
    public void setUpdateSdtContent(boolean value) { updateSdtContent = value; }
    /**
     * Gets or sets the way how DrawingML shapes are rendered.
     */
    private int dmlRenderingMode = 1;
    /**
     * The default is 1 and is used unless a caller sets a different mode. The effects modes
     * default to 0.
     */
    public int getDmlRenderingMode()
    {
        return dmlRenderingMode;
    }
    public void setDmlRenderingMode(int value)
    {
        dmlRenderingMode = value;
    }

    /**
     * Gets or sets the way how DrawingML effects are rendered.
     */
    private int dmlEffectsRenderingMode = 0;
    public int getDmlEffectsRenderingMode()
    {
        return dmlEffectsRenderingMode;
    }
    public void setDmlEffectsRenderingMode(int value)
    {
        dmlEffectsRenderingMode = value;
    }

    /**
     * Gets or sets the file name of the default template. The default value is an empty string.
     */
    private String defaultTemplate = "";
    /**
     * Defaults to an empty string rather than null.
     */
    public String getDefaultTemplate()
    {
        return defaultTemplate;
    }
    public void setDefaultTemplate(String value)
    {
        defaultTemplate = value;
    }

    /**
     * Gets a boolean value indicating whether fields in the document should be updated before saving.
     * The default value is true.
     */
    private boolean updateFields = true;
    public boolean getUpdateFields()
    {
        return updateFields;
    }

    /**
     * Sets a boolean value indicating whether fields in the document should be updated before saving.
     */
    public void setUpdateFields(boolean value)
    {
        updateFields = value;
    }

    /**
     * Gets a boolean value indicating whether LastSavedTime document property should be automatically updated before saving.
     */
    private boolean updateLastSavedTimeProperty;
    public boolean getUpdateLastSavedTimeProperty()
    {
        return updateLastSavedTimeProperty;
    }
    /**
    * Sets a boolean value indicating whether LastSavedTime document property should be automatically updated before saving.
    */
    public void setUpdateLastSavedTimeProperty(boolean value)
    {
        updateLastSavedTimeProperty = value;
    }

    /**
    * Gets a boolean value indicating whether LastPrinted document property should be automatically updated before saving.
    */
    private boolean updateLastPrintedProperty;
    public boolean getUpdateLastPrintedProperty()
    {
        return updateLastPrintedProperty;
    }
    /**
    * Sets a boolean value indicating whether LastPrinted document property should be automatically updated before saving.
    */
    public void setUpdateLastPrintedProperty(boolean value)
    {
        updateLastPrintedProperty = value;
    }

    private int dml3DEffectsRenderingMode = 0;
    /**
    * Gets the way how DrawingML 3D shapes are rendered.
    */
    public int getDml3DEffectsRenderingMode()
    {
        return dml3DEffectsRenderingMode;
    }
    /**
    * Sets the way how DrawingML 3D shapes are rendered.
    */
    public void setDml3DEffectsRenderingMode(int value)
    {
        dml3DEffectsRenderingMode = value;
    }

    /**
     * Read-only within this class, so it stays true unless a subclass changes it.
     */
    private boolean exportDocProperties = true;
    final boolean isExportDocProperties()
    {
        return exportDocProperties;
    }

    private boolean exportNumbering = true;
    final boolean isExportNumbering()
    {
        return exportNumbering;
    }

    /**
    * Gets a boolean value indicating whether PostScript fonts may be embedded during saving.
    * The default value is false.
    */
    private boolean allowEmbeddingPostScriptFonts;
    public boolean getAllowEmbeddingPostScriptFonts()
    {
        return allowEmbeddingPostScriptFonts;
    }
    /**
    * Sets a boolean value indicating whether PostScript fonts may be embedded during saving.
    */
    public void setAllowEmbeddingPostScriptFonts(boolean value)
    {
        allowEmbeddingPostScriptFonts = value;
    }

    /**
    * Gets a boolean value indicating whether the name of the generating application is written
    * into the output document. The default value is true.
    */
    private boolean exportGeneratorName = true;
    public boolean getExportGeneratorName()
    {
        return exportGeneratorName;
    }
    /**
    * Sets a boolean value indicating whether the name of the generating application is written
    * into the output document.
    */
    public void setExportGeneratorName(boolean value)
    {
        exportGeneratorName = value;
    }

///#endregion

///#region Creating Save Options Objects

    /**
     * Creates a save options object based on desired save format.
     */
    public static SaveOptions createSaveOptions(int saveFormat)
    {
        // Several codes share one options class. The code is passed on so that the instance
        // reports the format it was created for.
        switch (saveFormat)
        {
            case 10:
            case 11:
                return new DocSaveOptions(saveFormat);
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
                return new OoxmlSaveOptions(saveFormat);
            case 30:
                return new RtfSaveOptions();
            case 31:
                return new WordML2003SaveOptions();
            case 40:
                return new PdfSaveOptions();
            // Codes 41 and 46 both produce XpsSaveOptions and differ only in the code passed in.
            case 41:
                return new XpsSaveOptions(41);
            case 42:
                return new XamlFixedSaveOptions();
            case 44:
                return new SvgSaveOptions();
            case 45:
                return new HtmlFixedSaveOptions();
            case 46:
                return new XpsSaveOptions(46);
            case 47:
                return new PsSaveOptions();
            case 48:
                return new PclSaveOptions();
            case 50:
            case 51:
            case 52:
                return new HtmlSaveOptions(saveFormat);
            case 60:
            case 61:
                return new OdtSaveOptions(saveFormat);
            case 70:
                return new TxtSaveOptions();
            // Code 71 uses the no-argument constructor, while 72 passes its code explicitly.
            case 71:
                return new XamlFlowSaveOptions();
            case 72:
                return new XamlFlowSaveOptions(saveFormat);
            case 73:
                return new MarkdownSaveOptions();
            case 100:
            case 101:
            case 102:
            case 103:
            case 104:
            case 105:
                return new ImageSaveOptions(saveFormat);

            // Any code not listed, including 0 and negative values, is rejected here rather than
            // falling back to a default format.
            default:
                throw new IllegalArgumentException("Invalid save format requested.");
        }
    }

    /**
     * Creates a save options object based on file extension.
     */
    public static SaveOptions createSaveOptions(String fileName)
            throws Exception
    {
        // Only the file extension is used. A detected code that is not in the switch above makes
        // the call throw IllegalArgumentException.
        int format = FileFormatUtil.extensionToSaveFormat(PathUtil.getExtension(fileName));
        return createSaveOptions(format);
    }

///#endregion

}
