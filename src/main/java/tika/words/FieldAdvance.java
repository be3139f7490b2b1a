/*
 * Reads and writes the six offset and position switches of an ADVANCE field as strings through the
 * field's code info, so every getter and setter triggers code-info parsing on first use.
 * getSwitchType reports the kind of each of these switches from a keyword table.
 */
package tika.words;

/**  
Represents an ADVANCE field.
*/
public class FieldAdvance extends Field implements SwitchedField
{
	public String getDownOffset() throws Exception
	{
		return getCodeInfo().getSwitchValue("\\d", false);
	}
	
	public void setDownOffset(String value) throws Exception
	{	
		// Reads use getSwitchValue, but writes go through setDoubleSwitchValue; the other setters
		// follow the same pattern.
		getCodeInfo().setDoubleSwitchValue("\\d", value);
	}
	
	public String getLeftOffset() throws Exception
	{
		return getCodeInfo().getSwitchValue("\\l", false);
	}

	public void setLeftOffset(String value) throws Exception
	{	
		getCodeInfo().setDoubleSwitchValue("\\l", value);
	}

	public String getRightOffset() throws Exception
	{
		return getCodeInfo().getSwitchValue("\\r", false);
	}

	public void setRightOffset(String value) throws Exception
	{	
		getCodeInfo().setDoubleSwitchValue("\\r", value);
	}

	public String getUpOffset() throws Exception
	{
		return getCodeInfo().getSwitchValue("\\u", false);
	}

	public void setUpOffset(String value)  throws Exception
	{	
		getCodeInfo().setDoubleSwitchValue("\\u", value);
	}

	public String getHorizontalPosition() throws Exception
	{
		return getCodeInfo().getSwitchValue("\\x", false);
	}

	public void setHorizontalPosition(String value) throws Exception
	{	
		getCodeInfo().setDoubleSwitchValue("\\x", value);
	}

	public String getVerticalPosition() throws Exception
	{
		return getCodeInfo().getSwitchValue("\\y", false);
	}

	public void setVerticalPosition(String value) throws Exception
	{	
		getCodeInfo().setDoubleSwitchValue("\\y", value);
	}
	
	@Override
	@ReservedForInternalUse
	@Deprecated
	public int getSwitchType(String switchName)
	{
		// The index is the switch's position in keywordTable; "\\x" has index 4 and gives 2, while
		// an unlisted name such as "\\z" falls to the default and gives 0.
		switch (keywordTable.indexOf(switchName))
		{
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
				return 2;

			default:
				return 0;
		}
	}
	
	/**
	 * A switch added here also needs its index listed in getSwitchType, or it will report 0.
	 */
	private final static tika.words.internal.KeywordTable keywordTable = new tika.words.internal.KeywordTable(
		"\\d",
		"\\l",
		"\\r",
		"\\u",
		"\\x",
		"\\y"
		);
}
