package tika.words;

/**  
Represents an ASK field.
*/
public class FieldAsk extends Field implements SwitchedField
{
	/**
	 * Result creation is handed to AskFieldHelper.
	 */
	@Override
	final FieldResult createResult() throws Exception
	{
		return AskFieldHelper.resolveField(this);
	}
	
	@Override
	@ReservedForInternalUse
	@Deprecated
	public int getSwitchType(String switchName)
	{
		return AskFieldHelper.getSwitchType(switchName);
	}

	/**  
	Gets the bookmark name.
	*/
	public String getBookmarkName() throws Exception
	{
		// Argument 0 holds the bookmark name. setBookmarkName writes the same position.
		return getCodeInfo().lookupName(0);
	}

	/**
	 Sets the bookmark name.
	*/
	public void setBookmarkName(String value) throws Exception
	{
		getCodeInfo().setArgument(0, value);
	}
	
	/**  
	Gets the ASK field prompt box text.
	*/
	public String getPromptText() throws Exception
	{
		// The prompt text is kept through AskFieldHelper, not in argument 0.
		return AskFieldHelper.getResultText(this);
	}
	
	/**  
	Sets the ASK field prompt box text.
	*/
	public void setPromptText(String value) throws Exception
	{
		AskFieldHelper.setResultText(this, value);
	}

	/**  
	Gets the ASK field prompt default response.
	*/
	public String getDefaultResponse() throws Exception
	{
		return AskFieldHelper.getDefaultAnswer(this);
	}

	/**
	 Sets the ASK field prompt default response.
	*/
	public void setDefaultResponse(String value) throws Exception
	{
		AskFieldHelper.setDefaultAnswer(this, value);
	}

	/**
	 Gets a value indicating if the value is prompted once for the first record when the output is performed in the mail merge.
	 */
	public boolean getPromptOnceOnMailMerge() throws Exception 
	{
		return AskFieldHelper.isMailMerged(this);
	}

	/**  
	Sets a value indicating if the value is prompted once for the first record when the output is performed in the mail merge.
	*/
    public void setPromptOnceOnMailMerge (boolean value) throws Exception
	{
		AskFieldHelper.setMailMerged(this, value);
	}
}
