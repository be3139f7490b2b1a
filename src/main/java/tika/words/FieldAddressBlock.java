package tika.words;

/**
 * The result is built from mail merge data. Placeholder names are mapped to the labels in
 * placeholderLabels.
 */
public class FieldAddressBlock extends Field implements MergeFieldSource, SwitchedField
{
	//maps placeholder names to the labels of the corresponding fields
	private static tika.words.internal.ExtensionList<String> placeholderLabels;

	static
	{
		// Keys are placeholder names and values are field labels. getPlaceholdersToFieldsMap
		// returns this same instance to every caller.
		placeholderLabels = new tika.words.internal.ExtensionList<String>(false);
		
		placeholderLabels.put("TITLE0", "Courtesy Title");
		placeholderLabels.put("NICK0", "Nickname");
		placeholderLabels.put("FIRST0", "First Name");
		placeholderLabels.put("MIDDLE0", "Middle Name");
		placeholderLabels.put("LAST0", "Last Name");
		placeholderLabels.put("SUFFIX0", "Suffix");
		placeholderLabels.put("TITLE1", "Spouse Courtesy Title");
		placeholderLabels.put("NICK1", "Spouse Nickname");
		placeholderLabels.put("FIRST1", "Spouse First Name");
		placeholderLabels.put("MIDDLE1", "Spouse Middle Name");
		placeholderLabels.put("LAST1", "Spouse Last Name");
		placeholderLabels.put("SUFFIX1", "Spouse Suffix");
		placeholderLabels.put("COMPANY", "Company");
		placeholderLabels.put("STREET1", "Address 1");
		placeholderLabels.put("STREET2", "Address 2");
		placeholderLabels.put("CITY", "City");
		placeholderLabels.put("STATE", "State");
		placeholderLabels.put("POSTAL", "Postal Code");
		placeholderLabels.put("COUNTRY", "Country or Region");
	}
	
	/** Indicates that format address fields according to the country or region.*/
	public boolean getFormatAddressOnCountryOrRegion() throws Exception
	{
		return getCodeInfo().isKnown("\\d");
	}
	/** Indicates that format address fields according to the country or region.*/
	public void setFormatAddressOnCountryOrRegion(boolean value) throws Exception
	{
		getCodeInfo().setSwitch("\\d", value);
	}
	/** Specifies the name of the country or region to be used as an included country or region.*/
	public String getIncludeCountryOrRegionName() throws Exception
	{ 
		return getCodeInfo().getSwitchValue("\\c", false);
	}
	/** Specifies the name of the country or region to be used as an included country or region.*/
	public void setIncludeCountryOrRegionName(String value) throws Exception
	{
		getCodeInfo().setSwitchValue("\\c", value);
	}
	/** Specifies the name of the country or region to be used as an excluded country or region.*/
	public String getExcludedCountryOrRegionName() throws Exception
	{
		return getCodeInfo().getSwitchValue("\\e", false);
	}

	public void setExcludedCountryOrRegionName(String value) throws Exception
	{
		getCodeInfo().setSwitchValue("\\e", value);
	}
	/** Specifies the format for the name and address. */
	public String getNameAndAddressFormat() throws Exception
	{
		return getCodeInfo().getSwitchValue("\\f", false);
	}
	/** Specifies the format for the name and address. */
	public void setNameAndAddressFormat(String value) throws Exception
	{
		getCodeInfo().setSwitchValue("\\f", value);
	}
	/** Specifies the language id. */
	public String getLanguageId() throws Exception
	{
		return getCodeInfo().getSwitchValue("\\l", false);
	}
	/** Specifies the language id. */
	public void setLanguageId(String value) throws Exception
	{
		getCodeInfo().setSwitchValue("\\l", value);
	}

	/** Gets an array of all field names.*/
	@Override
	public String[] getFieldNames() throws Exception
	{
		// The resolver gets no data here, so only names are produced.
		MailMergeResolver resolver = new MailMergeResolver(this, null);
		
		return resolver.getFieldNames();
	}

	@Override
	@ReservedForInternalUse
	@Deprecated
	public int getSwitchType(String switchName) 
	{
		// Indices follow keywordTable order: "\\d" gives 1, "\\c", "\\e", "\\f" and "\\l" give 2,
		// and unknown switches give 0. Reordering the table changes these results.
		switch (keywordTable.indexOf(switchName))
		{
			case 0:
				return 1;

			case 1:
			case 2:
			case 3:
			case 4:
				return 2;
				
			default:
				return 0;
		}
	}
	
	private final static tika.words.internal.KeywordTable keywordTable = new tika.words.internal.KeywordTable(
		"\\d",
		"\\c",
		"\\e",
		"\\f",
		"\\l"
		);
	
	@Override
	final FieldResult createResult() throws Exception
	{
		TableReader3 data = (TableReader3)getUpdater().getFieldTree().lookupMergeData(this);

		// Without merge data the result is the literal placeholder text «AddressBlock».
		if (data == null)
			return NodeUtils.createTextResult(this, "\u00abAddressBlock\u00bb");
		 
		NodeUtils.prepare(this);

		MailMergeResolver resolver = new MailMergeResolver(this, data);
		
		return new StaticFieldResult(this, resolver.getMergedText());
	}

	@Override
	@ReservedForInternalUse
	@Deprecated
	public Document iFormattableMergeField_FetchDocument()
	{
		return this.getStart().getMainDocument(); 
	}

	/// <summary>Returns the value to place in the field according to the specified column. </summary>
	/// <param name="context"> The name mapping collection containing mappings for all column.</param>
	/// <param name="placeholder"> Placeholder parsed from the field argument.</param>
	/// <returns> The value to be used in the merge field; can be an empty string.</returns>
	@Override
	@ReservedForInternalUse
	@Deprecated
    public String getPlaceholderValue(NameMapper context, MergeMarker placeholder) throws Exception
    {
	    // A mapped column is wrapped in the placeholder's surrounding text. For example, "Dear " +
	    // "First" + "," gives "Dear First,". An unmapped name yields "" with no surrounding text.
	    String columnName = context.mapName(placeholder.getName());
	    if (tika.words.internal.StringUtil.hasText(columnName))
	    {
			columnName = tika.words.internal.MessageFormatter.format("{0}{1}{2}", placeholder.getTextBefore(), columnName, placeholder.getTextAfter());
	    }
	    else
	    {
		    columnName = "";
	    }

		return columnName;
    }

	/// <summary>Returns a default merge format. </summary>
	@Override
	@ReservedForInternalUse
	@Deprecated
    public String getMergeFormat() throws Exception
	{
		// The default merge format is the "\\f" switch value.
		return this.getNameAndAddressFormat();
	}

	/// <summary>Returns the list of default mappings to use for merge fields with no names in the source data. </summary>
	@Override
	@ReservedForInternalUse
	@Deprecated
    public tika.words.internal.ExtensionList<String> getPlaceholdersToFieldsMap()
    {
			return placeholderLabels;
    }
}
