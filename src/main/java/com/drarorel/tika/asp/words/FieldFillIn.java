package com.drarorel.tika.asp.words;

/** 
<para>Represents a FILLIN field.</para>

<para>A FILLIN field is a form field that displays a dialog box when it is updated, prompting a reader to enter text that is then inserted into your document.</para>

<para>The following is the syntax for this field:</para>

<para>{ FILLIN [&quot;Prompt Text&quot;] [format-switch] [data-switch] }</para>

<para>Switches and arguments are represented as properties:</para>

<para>[format-switch] : \* Upper | Caps | First | Lower | MergeFormat</para>

*/
public class FieldFillIn extends Field implements SwitchedField
{
	/** 
	 Creates the result of the field.
	 
	 @return The result of the field
	 
	*/
	@Override
	final FieldCommand createResult() throws Exception
	{
		// The result is produced by the shared resolver; this class keeps no state of its own.
		return AskFieldHelper.resolve(this);
	}

	/** 
	 Gets type of field's switch argument: whether it may be followed by argument or does not take arguments.

	 @return Integer flag indicating switch's type.
	 
	*/
	@Override
	@ReservedForInternalUse
	@Deprecated
	public int getSwitchType(String switchName)
	{
		// Switch types come from the shared resolver, so this field has no switch table.
		return AskFieldHelper.getSwitchType(switchName);
	}

	/** 
	<para>Gets the text used as the prompt that appears in the Fill-in dialog box.</para>

	 
	*/
	public String getPromptText() throws Exception
	{
		// The prompt is the field's value argument. It is read and written through the same
		// resolver calls as setPromptText.
		return AskFieldHelper.getFieldValue(this);
	}
	/** 
	<para>Sets the text used as the prompt that appears in the Fill-in dialog box.</para>

	 
	*/
	public void setPromptText(String value) throws Exception
	{
		AskFieldHelper.setFieldValue(this, value);
	}

	/** 
	<para>Gets the value indicating whether a prompt to the reader is only inserted once, then reused on all records when a document is merged in a mail merge process.</para>

	 
	*/
	public boolean getPromptOnceOnMailMerge() throws Exception
	{
		// Prompt-once is kept as a format flag. The default response below is a separate data
		// switch, so the two never overwrite each other.
		return AskFieldHelper.isFormatFlagSet(this);
	}
	/** 
	<para>Sets the value indicating whether a prompt to the reader is only inserted once, then reused on all records when a document is merged in a mail merge process.</para>

	 
	*/
	public void setPromptOnceOnMailMerge(boolean value) throws Exception
	{
		AskFieldHelper.setFormatFlag(this, value);
	}

	/** 
	<para>Gets the text used as the default response in the Fill-in dialog box.</para>

	 
	*/
	public String getDefaultResponse() throws Exception
	{
		return AskFieldHelper.getDataSwitch(this);
	}
	/** 
	<para>Sets the text used as the default response in the Fill-in dialog box.</para>

	 
	*/
	public void setDefaultResponse(String value) throws Exception
	{
		AskFieldHelper.setDataSwitch(this, value);
	}
}
