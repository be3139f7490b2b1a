package com.drarorel.tika.asp.words;

/**
 Contains advanced options that allow you to define the behavior of some features when loading a plain text document.
 
 <p>This class enable you to select additional options to use when loading of plain text formatted document.</p>
*/
public class TxtLoadOptions extends LoadOptions
{
    /** 
	 Initializes a new instance of this class.
	 
	 <p>Sets all properties to their defaults.</p>
	*/
	public TxtLoadOptions()
	{
	}

	/**
	 * Copies base settings through LoadOptions. The text-specific fields below still start at
	 * their declared defaults, since field initializers run after super.
	 */
	TxtLoadOptions(LoadOptions loadOptions)
	{
		super(loadOptions);
	}

	/** 
	 Detecting auto-numbered lists with whitespaces after the number.
	 
	 <p>Default is <c>true</c></p>
	*/
	public boolean getDetectNumberingWithWhitespaces() { return detectNumberingWithWhitespaces; }

	public void setDetectNumberingWithWhitespaces(boolean value){ detectNumberingWithWhitespaces = value; }

	private boolean detectNumberingWithWhitespaces = true;

	/** 
	 Determines how trailing spaces for each line are handled.
	 
	 <p>Default is {@link TxtTrailingSpacesOptions#TRIM}</p>
	*/
	public int getTrailingSpacesOptions() { return trailingSpacesOptions; }

	/**
	 * Stored as given with no range check; pass a TxtTrailingSpacesOptions value.
	 */
	public void setTrailingSpacesOptions(int value) { trailingSpacesOptions = value; }

	private int leadingSpacesOptions = TxtLeadingSpacesOptions.CONVERT_TO_INDENT;

	/** 
	 Determines how leading spaces for each paragraph are handled.
	 
	 <p>Default is {@link TxtLeadingSpacesOptions#CONVERT_TO_INDENT}</p>
	*/
	public int getLeadingSpacesOptions() { return leadingSpacesOptions; }

	/**
	 * Stored unchecked; expected to be a TxtLeadingSpacesOptions value.
	 */
	public void setLeadingSpacesOptions(int value) { leadingSpacesOptions = value; }

	private int trailingSpacesOptions = TxtTrailingSpacesOptions.TRIM;

	/** 
	 Gets or sets a value that determines the natural reading order for languages that contain both left-to-right and right-to-left text.
	 
	 <p>Default is 0.</p>
	*/
	public int getDocumentDirection() { return documentDirection; }

	public void setDocumentDirection(int value)
	{
		documentDirection = value;
	}

	/**
	 * Starts at 0; the setter accepts any int.
	 */
	private int documentDirection = 0;
}
