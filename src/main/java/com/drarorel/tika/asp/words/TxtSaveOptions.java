package com.drarorel.tika.asp.words;

/**
 Contains advanced options that allow you to define the behavior of some features when saving a document to the TXT format.
*/
public class TxtSaveOptions extends TxtSaveOptionsBase
{
    /** Get a int specifying the format to save the document to. 
        @return A value from one of the constants specified in the list type. */

    @Override
    public int getSaveFormat()
    {
        // Fixed for this type; setSaveFormat accepts only this value.
        return SaveFormat.TEXT;
    }
    /** Set a int specifying the format to save the document to. 
        @param value Must be the value returned by {@link #getSaveFormat()}, otherwise an exception is thrown. */

    @Override
    public void setSaveFormat(int value)
    {
        // Stores nothing and only validates, since the format is implied by the options class.
        if (value != 70)
            throw new IllegalArgumentException("An invalid SaveFormat for this options type was chosen.");
    }

	/** 
	 Gets or sets whether list labels are simplified.
	 
	 <p>Default is <c>false</c>.</p>
	*/

	private boolean simplifyListLabels;

	public boolean getSimplifyListLabels()
	{
		return this.simplifyListLabels;
	}

	public void setSimplifyListLabels(boolean value)
	{
		this.simplifyListLabels = value;
	}

	/** 
	 Gets or sets a value indicating whether to add bidi marks while saving.
	 
	 <p>Default is <c>false</c>.</p>
	*/

	private boolean addBidiMarks;

	public boolean getAddBidiMarks()
	{
		return this.addBidiMarks;
	}

	public void setAddBidiMarks(boolean value)
	{
		this.addBidiMarks = value;
	}

	/** 
	 Represents the list indentation levels used when saving to plain text.
	 
	 <p>{@link TxtListIndentation#buildIndent(int)} is used for indenting, default character is '\0' and default count is 0.</p>
	*/

	private TxtListIndentation listIndentation = new TxtListIndentation();

	/**
	 * There is no setter: callers change indentation through the returned object, which is this
	 * instance's own, so edits apply to these options directly.
	 */
	public TxtListIndentation getListIndentation()
	{
		return this.listIndentation;
	}

	/** 
	 Gets or sets a value indicating whether to preserve table row and cell alignment.
	 
	 <p>Default is <c>false</c>.</p>
	*/

	private boolean preserveTableLayout;

	public boolean getPreserveTableLayout()
	{
		return this.preserveTableLayout;
	}

	public void setPreserveTableLayout(boolean value)
	{
		this.preserveTableLayout = value;
	}


}
