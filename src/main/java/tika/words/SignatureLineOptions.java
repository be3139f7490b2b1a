package tika.words;

/**
* Specifies information about a signature line shape.
*/
public class SignatureLineOptions
{
	/** Gets the name of the individual who is expected to sign this signature line.
	*/
	public String getSigner()
	{
		return signer;
	}

	/** Sets the name of the individual who is expected to sign this signature line.
	*/
	public void setSigner(String value)
	{
		signer = value;
	}


	/** Gets the title of the individual who is expected to sign this signature line.
	*/
	public String getSignerTitle()
	{
		return signerTitle;
	}

	/** Sets the title of the individual who is expected to sign this signature line.
	*/
	public void setSignerTitle(String value)
	{
		signerTitle = value;
	}


	/** Gets the e-mail address of the individual who is expected to sign this signature line.
	*/
	public String getEmail()
	{
		return email;
	}

	/** Sets the e-mail address of the individual who is expected to sign this signature line.
	*/
	public void setEmail(String value)
	{
		email = value;
	}


	/** Gets the default set of signing instructions.
	*/
	public boolean getDefaultInstructions()
	{
		return defaultInstructions;
	}

	/** Sets the default set of signing instructions.
	*/
	public void setDefaultInstructions(boolean value)
	{
		// Turning defaults on clears the custom text, mirroring SignatureLine; turning them off
		// keeps it.
		defaultInstructions = value;

		if (value)
		{
			instructions = "";
		}
	}


	/** A custom set of signing instructions.
	*/
	public String getInstructions()
	{
		return instructions;
	}

	/** Sets the custom set of signing instructions.
	*/
	public void setInstructions(String value)
	{
		// This leaves defaultInstructions unchanged. applyOptions applies defaultInstructions
		// before instructions, so non-empty text set after this is still written to the shape.
		instructions = value;
	}

	/** Permits or prohibits comments from the signer in the Sign dialog box.
	*/
	public boolean getAllowComments()
	{
		return allowComments;
	}

		/** Permits or prohibits comments from the signer in the Sign dialog box.
		*/
	public void setAllowComments(boolean value)
	{
		allowComments = value;
	}


	/** Permits or prohibits the inclusion of the date which the valid signature was signed, on the signature line.
	*/
	public boolean getShowDate()
	{
		return showDate;
	}

		/** Permits or prohibits the inclusion of the date which the valid signature was signed, on the signature line.
		*/
	public void setShowDate(boolean value)
	{
		showDate = value;
	}

	/**
	 * Defaults are empty strings, default instructions on, comments off and date shown.
	 * SignatureLine treats a null string the same as an empty one and removes the attribute.
	 */
	private String signer = "";
	private String signerTitle = "";
	private String email = "";
	private boolean defaultInstructions = true;
	private String instructions = "";
	private boolean allowComments = false;
	private boolean showDate = true;
}
