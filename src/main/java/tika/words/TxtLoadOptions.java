package tika.words;

/**
 * Allows you to specify additional options when an existing plain text is loaded into a Document object.
 */
public class TxtLoadOptions extends LoadOptions
{
    /**
     * Initializes a new instance of the TxtLoadOptions class.
     */
    public TxtLoadOptions()
    {
    }

    /**
     * Starts from the settings of an existing LoadOptions; the text-specific fields keep their
     * defaults.
     */
    TxtLoadOptions(LoadOptions loadOptions)
    {
        super(loadOptions);
    }

    /**
     * Gets the value indicating if numbered list items with numbers separated by whitespaces are detected.
     */
    public boolean getDetectNumberingWithWhitespaces()
    {
        return mDetectNumberingWithWhitespaces;
    }

    /**
     * Sets the value indicating if numbered list items with numbers separated by whitespaces are detected.
     */
    public void setDetectNumberingWithWhitespaces(boolean value)
    {
        mDetectNumberingWithWhitespaces = value;
    }

    /**
     * Gets the value indicating the way how trailing spaces are handled during reading.
     */
    public int getTrailingSpacesOptions()
    {
        return mTrailingSpacesOptions;
    }

    /**
     * Sets the value indicating the way how trailing spaces are handled during reading.
     */
    public void setTrailingSpacesOptions(int value)
    {
        // Takes a TxtTrailingSpacesOptions value. No range check is made here.
        mTrailingSpacesOptions = value;
    }

    /**
     * Gets the value indicating the way how leading spaces are handled during reading.
     */
    public int getLeadingSpacesOptions()
    {
        return mLeadingSpacesOptions;
    }

    /**
     * Sets the value indicating the way how leading spaces are handled during reading.
     */
    public void setLeadingSpacesOptions(int value)
    {
        // Takes a TxtLeadingSpacesOptions value. No range check is made here.
        mLeadingSpacesOptions = value;
    }

    /**
     * Gets the value indicating the default direction of the document.
     */
    public int getDocumentDirection()
    {
        return mDocumentDirection;
    }

    /**
     * Sets the value indicating the default direction of the document.
     */
    public void setDocumentDirection(int value)
    {
        // Stored as given, without a range check.
        mDocumentDirection = value;
    }

    /**
     * By default, numbering detection is on, leading spaces become an indent, and trailing spaces
     * are trimmed.
     */
    private boolean mDetectNumberingWithWhitespaces = true;

    private int mLeadingSpacesOptions = TxtLeadingSpacesOptions.CONVERT_TO_INDENT;

    private int mTrailingSpacesOptions = TxtTrailingSpacesOptions.TRIM;

    private int mDocumentDirection = 0;
}
