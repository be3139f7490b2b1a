package com.drarorel.tika.asp.words;

/**
 * Allows to specify additional options when saving a file into one of the DOCX, OOXML, Flat OPC document formats.
 */
public class OoxmlSaveOptions extends SaveOptions
{
    /**
     * Initializes a new instance of the OoxmlSaveOptions class with the default values.
     */
    public OoxmlSaveOptions()
    {
        // 20 is the first save format accepted by setSaveFormatChecked.
        this(20);
    }

    /**
     * Initializes a new instance of the OoxmlSaveOptions class with the default values for the specified save format.
     *
     * @param saveFormat The save format.
     */
    public OoxmlSaveOptions(int saveFormat)
    {
        // The same check as the setter, so an unsupported format throws at construction.
        setSaveFormatChecked(saveFormat);
    }

    /**
     * Gets information on how the document should be saved.
     */
    @Override
    public int getSaveFormat() { return saveFormat; }

    /**
     * Sets information on how the document should be saved.
     */
    @Override
    public void setSaveFormat(int value) { setSaveFormatChecked(value); }

    private int saveFormat;

    private void setSaveFormatChecked(int value)
    {
        // Only 20 to 27 are accepted; anything else throws and leaves the previous format
        // unchanged.
        switch (value)
        {
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
                saveFormat = value;
                return;
            default:
                throw new IllegalArgumentException("An invalid SaveFormat for this options type was chosen.");
        }
    }

    /**
     * Specifies the password to be used to encrypt the document.
     */
    public String getPassword() { return password; }

    public void setPassword(String value)
    {
        password = value;
    }

    private String password;

    /**
     * Gets the standard that Microsoft Word uses to create the document, and the version of the standard.
     */
    public int getCompliance()
    {
        // The stored code maps one to one onto the OoxmlCompliance constants; any other stored
        // value throws.
        switch (compliance)
        {
            case 0:
                return OoxmlCompliance.ECMA_376_2006;
            case 1:
                return OoxmlCompliance.ISO_29500_2008_TRANSITIONAL;
            case 2:
                return OoxmlCompliance.ISO_29500_2008_STRICT;
            default:
                throw new IllegalStateException("Unknown OOXML version value.");
        }
    }

    /**
     * Sets the standard that Microsoft Word uses to create the document, and the version of the standard.
     */
    public void setCompliance(int value)
    {
        // An unknown value throws IllegalStateException and leaves compliance unchanged. Valid
        // values are marked explicit.
        switch (value)
        {
            case OoxmlCompliance.ECMA_376_2006:
                setComplianceValue(0);
                break;
            case OoxmlCompliance.ISO_29500_2008_TRANSITIONAL:
                setComplianceValue(1);
                break;
            case OoxmlCompliance.ISO_29500_2008_STRICT:
                setComplianceValue(2);
                break;
            default:
                throw new IllegalStateException("Unknown OOXML version value.");
        }
    }

    /**
     * Whether SaveOptions preserve text that can affect space counting and line breaking in documents created in older versions of Word.
     */
    public boolean getKeepLegacyControlChars() { return keepLegacyControlCharsFlag; }

    public void setKeepLegacyControlChars(boolean value)
    {
        keepLegacyControlCharsFlag = value;
    }


    /**
     * Compression level of the saved package. Defaults is 0.
     */
    public int getCompressionLevel() { return compressionLevel; }

    public void setCompressionLevel(int value)
    {
        compressionLevel = value;
    }

    /**
     * Not range-checked by this class.
     */
    private int compressionLevel = 0;

    /**
     * The default 0 counts as not explicit until setCompliance is called, even with the same
     * value.
     */
    private int compliance = 0;
    private boolean keepLegacyControlCharsFlag = false;

    /**
     * Gets the standard and version of the ECMA 376 document format that will be used by the OoxmlSaveOptions class.
     */
    final int getComplianceValue() { return compliance; }

    private void setComplianceValue(int value)
    {
        compliance = value;
        complianceExplicit = true;
    }

    /**
     * These start true and have no setters in this class.
     */
    private boolean fontEmbedding = true;
    private boolean headerFooterExport = true;
    private boolean documentPropertiesExport = true;
    private boolean customXmlExport = true;

    final boolean isFontEmbeddingEnabled() { return fontEmbedding; }

    final boolean isHeaderFooterExportEnabled() { return headerFooterExport; }

    final boolean isDocumentPropertiesExportEnabled() { return documentPropertiesExport; }

    final boolean isCustomXmlExportEnabled() { return customXmlExport; }


    /**
     * Set only through setCompliance, so a default can be told apart from a chosen value.
     */
    private boolean complianceExplicit;

    final boolean isComplianceExplicit() { return complianceExplicit; }

    /**
     * True when the output follows ISO/IEC 29500:2008 Transitional.
     */
    final boolean isTransitional() { return compliance == 1; }

    /**
     * Word 2010 extensions (the w14 namespace, such as paragraph ids) exist only in ISO/IEC 29500
     * output, not in ECMA-376 1st edition output.
     */
    final boolean isWord14Enabled() { return compliance != 0; }

    /**
     * Whether the main document part starts with a comment naming the program that wrote it.
     * Off unless set.
     */
    final boolean shouldWriteGeneratorComment() { return generatorComment; }

    final void setWriteGeneratorComment(boolean value) { generatorComment = value; }

    private boolean generatorComment;


}
