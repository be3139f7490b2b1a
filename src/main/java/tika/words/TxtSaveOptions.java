package tika.words;

/**
 * Allows to modify additional options when saving a document into plain text format.
 */
public class TxtSaveOptions extends TxtSaveOptionsBase
{
    /**
     * Specifies the file format in which the document is saved.
     */
    @Override
    public int getSaveFormat()
    {
        // This options type always reports format 70.
        return 70;
    }

    /**
     * Specifies the file format in which the document is saved.
     */
    @Override
    public void setSaveFormat(int value)
    {
        // Only 70 is accepted, and accepting it changes nothing; any other value throws.
        if (value != 70)
            throw new IllegalArgumentException("An invalid SaveFormat for this options type was chosen.");
    }

    /**
     * Allows to save lists in simplified form (without numbering labels).
     *
     * 'false' by default.
     */
    public boolean getSimplifyListLabels()
    {
        return mSimplifyListLabels;
    }

    /**
     * Allows to save lists in simplified form (without numbering labels).
     *
     * 'false' by default.
     */
    public void setSimplifyListLabels(boolean value)
    {
        mSimplifyListLabels = value;
    }

    /**
     * Adds Unicode bidirectional control characters into the output stream.
     */
    public boolean getAddBidiMarks()
    {
        return mAddBidiMarks;
    }

    /**
     * Adds Unicode bidirectional control characters into the output stream.
     */
    public void setAddBidiMarks(boolean value)
    {
        mAddBidiMarks = value;
    }

    /**
     * Gets the list indentation settings.
     */
    public TxtListIndentation getListIndentation()
    {
        // There is no setter, so indentation is changed through the returned object.
        return mListIndentation;
    }

    /**
     * Saves tables as they are displayed, with spaces used for alignment.
     */
    public boolean getPreserveTableLayout()
    {
        return mPreserveTableLayout;
    }

    /**
     * Saves tables as they are displayed, with spaces used for alignment.
     */
    public void setPreserveTableLayout(boolean value)
    {
        mPreserveTableLayout = value;
    }

    private boolean mPreserveTableLayout;
    private boolean mSimplifyListLabels;
    private boolean mAddBidiMarks;

    /**
     * Each options instance gets its own indentation settings.
     */
    private TxtListIndentation mListIndentation = new TxtListIndentation();
}
