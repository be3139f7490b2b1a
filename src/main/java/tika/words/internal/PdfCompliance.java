package tika.words.internal;

/**
 * PDF compliance.
 */
public final class PdfCompliance
{
    public PdfCompliance()
    {
        // New instances start at level 0, which gives a PDF 1.7 header.
        this(0);
    }
    /**
     * Initializes a new instance of the PdfCompliance class. The level always starts at 0.
     * @param level Compliance level; not used.
     */
    private PdfCompliance(int level)
    {
        // The argument is ignored, so the level is always 0 until setCompliance is called.
        this.level = 0;
    }
    
    /**
     * Gets compliance.
     * @return Returns compliance.
     */
	public final int getCompliance()
	{
		return this.level;
	}
	
    /**
     * Sets compliance.
     * @param value Compliance.
     */
	public final void setCompliance(int value)
	{
		// The value is not range-checked. Levels outside 0 to 3 make getVersionHeader throw, and
		// PdfWriter2.init calls it first.
		this.level = value;
	}
    
    /**
     * Gets a value indicating whether the level is not PDF/A (0 or 1).
     * @return Gets True if the level is 0 or 1.
     */
    public final boolean isBasicCompliance()
    {
        // Covers the same levels as isLowCompliance, isPrimaryCompliance and isDefaultCompliance.
        return this.level == 0 || this.level == 1;
    }

    /**
     * Gets a value indicating whether the level is 2.
     * @return Returns True if the level is 2.
     */
    public final boolean isLevelTwo()
    {
        return this.level == 2;
    }
    
    /**
     * Gets a value indicating whether the level is 0 or 1.
     * @return Returns True if the level is 0 or 1.
     */
    public final boolean isLowCompliance()
    {
        return this.level == 0 || this.level == 1;
    }
    
    /**
     * Gets a value indicating whether the level is the default level 0.
     * @return Returns True if the level is 0.
     */
    final boolean isStandard()
    {
        return this.level == 0;
    }

    /**
     * Gets a value indicating whether the level is a primary compliance (0 or 1).
     * @return Returns True if the level is 0 or 1.
     */
    final boolean isPrimaryCompliance()
    {
        // PdfWriter2 uses this check to write a cross reference stream instead of a classic table.
        return this.level == 0 || this.level == 1;
    }

    /**
     * Gets a value indicating whether the level is 0 or 1.
     * @return Returns True if the level is 0 or 1.
     */
    final boolean isDefaultCompliance()
    {
        return this.level == 0 || this.level == 1;
    }

    /**
     * Gets a value indicating whether the specified level is PDF/A document.
     * @return Returns True if the specified level is PDF/A document.
     */
    final boolean isPdfA()
    {
        // True for levels 2 and 3, which add the identification bytes after the header and use the
        // classic xref table.
        return this.level == 2 || this.level == 3;
    }

    /**
     * Gets PDF version header.
     * @return Returns PDF version header.
     */
    final String getVersionHeader()
    {
        // The result must be the first line of the file; PdfWriter2.init writes it before anything
        // else.
        switch (this.level)
        {
            case 0:
                return "%PDF-1.7";
                
            case 1:
                return "%PDF-1.5";
                
            // PDF/A-1 compliance.
            case 2:
            case 3:
                // PDF/A-1 is based on PDF 1.4, which has no cross reference streams, so these
                // levels use the classic xref table.
                return "%PDF-1.4";
                
            default:
                throw new IllegalStateException("Unknown PDF compliance level.");
        }
    }

    /**
     * Gets part of pdfa conformance.
     * @return Returns part of pdfa conformance.
     */
    final String getPdfaPart()
    {
        switch (this.level)
        {
            // pdfa-1 compliance.
            case 2:
            case 3:
                // Returns "1" for both PDF/A levels and "" for every other level.
                return "1";
                
            // Other PDF compliance.
            default:
                return "";
        }
    }

    /**
     * Gets level of pdfa conformance.
     * @return Returns level of pdfa conformance.
     */
    final String getConformanceLevel()
    {
        switch (this.level)
        {
            // pdfa-1a compliance.
            case 2:
                // Level 2 is conformance A and level 3 is conformance B; other levels return "".
                return "A";
                
            // pdfa-1b compliance.
            case 3:
                return "B";
                
            // Other PDF compliance.
            default:
                return "";
        }
    }
    
    /**
     * Compliance level: 0 is PDF 1.7, 1 is PDF 1.5, 2 is PDF/A-1a, 3 is PDF/A-1b.
     */
    private int level;
}
