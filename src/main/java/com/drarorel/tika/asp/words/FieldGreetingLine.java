package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.EndMarkerMap;
import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.StringUtil2;

/** 
<para>Represents a GREETINGLINE field.</para>

<para>A GREETINGLINE field can have MERGEFIELDs nested inside them, a result composed by the GREETINGLINE field evaluation and the MERGEFIELDs.</para>

<para>The following is the syntax for this field:</para>

<para>{ GREETINGLINE [ greeting language switch ] [ name format switch ] [ alternate text switch ] [ optional argument switches ] [ nicknames switches ] }</para>

<para>Switches and arguments are represented as properties.</para>

*/
public class FieldGreetingLine extends Field implements NestedMergeField, SwitchedField
{
	/** 
	 Creates the result of the field.
	 
	 @return The result of the field
	 
	*/
	@Override
	final FieldCommand createResult() throws Exception
	{
		// With no data reader for this field, a placeholder is shown instead of merged text.
		DataSource dataReader = (DataSource)getFieldContext().getFieldValue(this);
		if (dataReader == null)
            return new TextFieldCommand(this, "\u00abGreetingLine\u00bb");
                 
		// The buffer is reused across calls. It must be cleared before getJoinedValues, because
		// getPlaceholderValue appends to it while values are joined.
		if (greetingBuffer == null)
			greetingBuffer = new StringBuilder();
		else
			greetingBuffer.setLength(0);
                 
		MailMergeValueResolver resolver = new MailMergeValueResolver(this, dataReader);
		String greetingLine = resolver.getJoinedValues();
		// The alternate text (\e) is used when the joined text is empty or the placeholder
		// sequence is not a known pattern.
		if (!StringUtil2.isNotEmpty(greetingLine) || !matchesKnownPattern())
			greetingLine = getAlternateText();

		FieldUtil.processNestedFields(this);

		// textBefore and textAfter are set by the BEFORE and AFTER placeholders during
		// getJoinedValues, so this line must run after it. They are not cleared in this method.
		return new TextFieldCommand(this, MessageFormatter.format("{0} {1}{2}", new Object[]{textBefore, greetingLine, textAfter}));
	}

	/**
	 * Exact comparison of the recorded placeholder sequence with each known pattern. Order
	 * matters.
	 */
	private boolean matchesKnownPattern()
	{
		String greeting = greetingBuffer.toString();

		for (Object item : knownPatterns)
		{
			String pattern = (String)item;
			if (MessageFormatter.areEqual(greeting, pattern)) return true;

		}

		return false;
	}

	/** 
	<para>Gets the alternate text of the field. This is text that is used only if there is no matching person in the data source.</para>

	 
	*/
	public String getAlternateText() throws Exception
	{
				return getFieldCodeInfo().getText("\\e", false);
	}
	/** 
	<para>Sets the alternate text of the field. This is text that is used only if there is no matching person in the data source.</para>

	 
	*/
	public void setAlternateText(String value) throws Exception
	{
				getFieldCodeInfo().setText("\\e", value);
	}

	/** 
	<para>Gets a string specifying the format of how the recipient&apos;s name is displayed.</para>

	 
	*/
	public String getNameFormat() throws Exception
	{
				return getFieldCodeInfo().getText("\\f", false);
	}
	/** 
	<para>Sets a string specifying the format of how the recipient&apos;s name is displayed.</para>

	 
	*/
	public void setNameFormat(String value) throws Exception
	{
				getFieldCodeInfo().setText("\\f", value);
	}

	/** 
	<para>Gets the language used for the text of the greeting line (if other than what is used for the document).</para>

	 
	*/
	public String getLanguageId() throws Exception
	{
				return getFieldCodeInfo().getText("\\l", false);
	}
	/** 
	<para>Sets the language used for the text of the greeting line (if other than what is used for the document).</para>

	 
	*/
	public void setLanguageId(String value) throws Exception
	{
				getFieldCodeInfo().setText("\\l", value);
	}

	///<summary>
	///Gets an array of nested MERGEFIELD names in the GREETINGLINE field.
	///</summary>
	@Override
	public String[] getFieldNames() throws Exception
	{
		MailMergeValueResolver resolver = new MailMergeValueResolver(this, null);
		return resolver.getFieldNames();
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
		// \e, \f and \l (indices 0 to 2) map to type 2; every other name maps to 0.
		switch (switches.indexOf(switchName))
		{
			case 0 : case 1 : case 2 : 
				return 2;
			default : 
				return 0;
		}
	}

	///<summary>
	///Gets the document of the field.
	///</summary>
	/** @hide */
	@Override
	@ReservedForInternalUse
	@Deprecated
	public Document iFormattableMergeField_FetchDocument()
	{
				return getStart().getMainDocument();
	}

	///<summary>
	///Gets the value of a mail merge field.
	///</summary>
	///<param name="context">The context used to look up the value of the placeholder.</param>
	///<param name="placeholder">The placeholder to get the value for.</param>
	///<returns>The value that is inserted using the mail merge field.</returns>
	/** @hide */
	@Override
	@ReservedForInternalUse
	@Deprecated
	public String getPlaceholderValue(NameResolver context, NameWithAffixes placeholder) throws Exception
	{
		// Names are upper-cased before lookup, so the match ignores case. BEFORE and AFTER produce
		// no text; they only capture the text after them, with trailing whitespace trimmed.
		switch (switches.indexOf(placeholder.getName().toUpperCase()))
		{
			case 3 : 
				textBefore = MessageFormatter.trimEnd(placeholder.getTextAfter());
				return "";
			case 4 : 
				textAfter = MessageFormatter.trimEnd(placeholder.getTextAfter());
				return "";
		}
		 
		String value = context.resolve(placeholder.getName());
		// An empty value adds nothing to the buffer, which changes the pattern. For example,
		// TITLE0 and LAST0 with an empty title record only "<<_LAST0_>>", which matches no
		// pattern, so the alternate text is used.
		if (!StringUtil2.isNotEmpty(value)) return "";

		switch (switches.indexOf(placeholder.getName().toUpperCase()))
		{
			// TITLE1 and FIRST1 (indices 5 and 6) get "and " before their value and an "and"
			// marker in the buffer.
			case 5 : case 6 : 
				NodeUtils.appendFormat(greetingBuffer, "<<and _{0}_>>", new Object[]{placeholder.getName()});
				value = MessageFormatter.format("and {0}", value);
				break;
			default : 
				NodeUtils.appendFormat(greetingBuffer, "<<_{0}_>>", new Object[]{placeholder.getName()});
				break;
		}

		return value;
	}

	///<summary>
	///Gets the nested MERGEFIELD names and their equivalent names in the data source.
	///</summary>
	/** @hide */
	@Override
	@ReservedForInternalUse
	@Deprecated
	public EndMarkerMap<String> getPlaceholdersToFieldsMap()
	{
				return placeholderMap;
	}

	///<summary>
	///Gets the format of the merged name.
	///</summary>
	/** @hide */
	@Override
	@ReservedForInternalUse
	@Deprecated
	public String getMergeFormat() throws Exception
	{
				return getNameFormat();
	}

	/**
	 * Maps placeholder names to data source column names. It is static and shared by every
	 * instance.
	 */
	private static EndMarkerMap<String> placeholderMap = new EndMarkerMap<String>(false);

	private static String[] knownPatterns = 
	{
		"<<_TITLE0_>><<_LAST0_>>",
		"<<_TITLE0_>><<and _TITLE1_>><<_LAST0_>>",
		"<<_TITLE0_>><<_FIRST0_>><<_LAST0_>><<_SUFFIX0_>>",
		"<<_TITLE0_>><<_NICK0_>><<_LAST0_>><<_SUFFIX0_>>",
		"<<_FIRST0_>><<_LAST0_>><<_SUFFIX0_>>",
		"<<_NICK0_>><<_LAST0_>><<_SUFFIX0_>>",
		"<<_FIRST0_>><<and _FIRST1_>><<_LAST0_>>",
		"<<_NICK0_>><<and _FIRST1_>><<_LAST0_>>",
		"<<_FIRST0_>>",
		"<<_NICK0_>>",
		"<<_FIRST0_>><<and _FIRST1_>>",
		"<<_NICK0_>><<and _FIRST1_>>",
		"<<Mr. and Mrs. _LAST0_>>"
	};

	private String textBefore;
	private String textAfter;
	private StringBuilder greetingBuffer;

	static
	{
		placeholderMap.put("TITLE0", "Courtesy Title");
		placeholderMap.put("NICK0", "Nickname");
		placeholderMap.put("FIRST0", "First Name");
		placeholderMap.put("LAST0", "Last Name");
		placeholderMap.put("SUFFIX0", "Suffix");
		placeholderMap.put("TITLE1", "Spouse Courtesy Title");
		placeholderMap.put("NICK1", "Spouse Nickname");
		placeholderMap.put("FIRST1", "Spouse First Name");
		placeholderMap.put("LAST1", "Spouse Last Name");
	}

	/**
	 * Index order is relied on. 0 to 2 are switches with arguments, 3 and 4 are affix
	 * placeholders, and 5 and 6 are the "and" names.
	 */
	private static final KeywordTable switches = new KeywordTable("\\e", "\\f", "\\l", "BEFORE", "AFTER", "TITLE1", "FIRST1");
}
