package tika.words;

import tika.words.internal.KeywordTable;

/**
 * Field whose code holds three positional arguments, the program ID, source file and source item
 * at indexes 0 to 2, plus seven flag switches that carry no value. A flag counts as on when it
 * appears in the field code.
 */
public class FieldDdeAuto extends Field implements SwitchedField
{
    /**
     * Gets the program ID of the application.
     */
    public String getProgId() throws Exception
    {
        return getFieldCodeParser().getArgument(0);
    }

    /**
     * Sets the program ID of the application.
     */
    public void setProgId(String value) throws Exception
    {
        getFieldCodeParser().setArgument(0, value);
    }

    /**
     * Gets the full name of the source file.
     */
    public String getSourceFullName() throws Exception
    {
        return getFieldCodeParser().getArgument(1);
    }

    /**
     * Sets the full name of the source file.
     */
    public void setSourceFullName(String value) throws Exception
    {
        getFieldCodeParser().setArgument(1, value);
    }

    /**
     * Gets the item in the source to use as the data source.
     */
    public String getSourceItem() throws Exception
    {
        return getFieldCodeParser().getArgument(2);
    }

    /**
     * Sets the item in the source to use as the data source.
     */
    public void setSourceItem(String value) throws Exception
    {
        getFieldCodeParser().setArgument(2, value);
    }

    /**
     * Gets a Boolean value that determines whether the contents of the source document that are copied to the destination
     * document are inserted as a bitmap.
     */
    public boolean getInsertAsBitmap() throws Exception
    {
        // Flag switch: only its presence is read, and no value follows it.
        return getFieldCodeParser().hasSwitch("\\b");
    }

    /**
     * Sets a Boolean value that determines whether the contents of the source document that are copied to the destination
     * document are inserted as a bitmap.
     */
    public void setInsertAsBitmap(boolean value) throws Exception
    {
        getFieldCodeParser().setSwitch("\\b", value);
    }

    /**
     * Gets a Boolean value that determines whether the copied material remains linked to the source file.
     */
    public boolean isLinked() throws Exception
    {
        return getFieldCodeParser().hasSwitch("\\d");
    }

    /**
     * Sets a Boolean value that determines whether the copied material remains linked to the source file.
     */
    public void isLinked(boolean value) throws Exception
    {
        // Overload of isLinked that takes the new state; it writes \d, the same switch the getter
        // reads.
        getFieldCodeParser().setSwitch("\\d", value);
    }

    /**
     * Gets a Boolean value that determines whether the contents of the source document that are copied to the destination
     * document are inserted as HTML.
     */
    public boolean getInsertAsHtml() throws Exception
    {
        return getFieldCodeParser().hasSwitch("\\h");
    }

    /**
     * Sets a Boolean value that determines whether the contents of the source document that are copied to the destination
     * document are inserted as HTML.
     */
    public void setInsertAsHtml(boolean value) throws Exception
    {
        getFieldCodeParser().setSwitch("\\h", value);
    }

    /**
     * Gets a Boolean value that determines whether the contents of the source document that are copied to the destination
     * document are inserted as a picture.
     */
    public boolean getInsertAsPicture() throws Exception
    {
        return getFieldCodeParser().hasSwitch("\\p");
    }

    /**
     * Sets a Boolean value that determines whether the contents of the source document that are copied to the destination
     * document are inserted as a picture.
     */
    public void setInsertAsPicture(boolean value) throws Exception
    {
        getFieldCodeParser().setSwitch("\\p", value);
    }

    /**
     * Gets a Boolean value that determines whether the contents of the source document that are copied to the destination
     * document are inserted as RTF.
     */
    public boolean getInsertAsRtf() throws Exception
    {
        return getFieldCodeParser().hasSwitch("\\r");
    }

    /**
     * Sets a Boolean value that determines whether the contents of the source document that are copied to the destination
     * document are inserted as RTF.
     */
    public void setInsertAsRtf(boolean value) throws Exception
    {
        getFieldCodeParser().setSwitch("\\r", value);
    }

    /**
     * Gets a Boolean value that determines whether the contents of the source document that are copied to the destination
     * document are inserted as text.
     */
    public boolean getInsertAsText() throws Exception
    {
        return getFieldCodeParser().hasSwitch("\\t");
    }

    /**
     * Sets a Boolean value that determines whether the contents of the source document that are copied to the destination
     * document are inserted as text.
     */
    public void setInsertAsText(boolean value) throws Exception
    {
        getFieldCodeParser().setSwitch("\\t", value);
    }

    /**
     * Gets a Boolean value that determines whether the contents of the source document that are copied to the destination
     * document are inserted as Unicode.
     */
    public boolean getInsertAsUnicode() throws Exception
    {
        return getFieldCodeParser().hasSwitch("\\u");
    }

    /**
     * Sets a Boolean value that determines whether the contents of the source document that are copied to the destination
     * document are inserted as Unicode.
     */
    public void setInsertAsUnicode(boolean value) throws Exception
    {
        getFieldCodeParser().setSwitch("\\u", value);
    }

	@Override
	@ReservedForInternalUse
	@Deprecated
	public int getSwitchType(String switchName)
	{
		// The index is the switch's position in switchNames. A name absent from the table matches
		// no case and falls through to 0. All seven flags share one type.
		switch (switchNames.indexOf(switchName))
		{
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
				// Cases 0 to 6 must cover every entry in switchNames. A keyword appended to the
				// table without a matching case would return 0.
				return 2;

		}

		return 0;
	}

	/**
	 * Switch names are kept with their backslash, the same strings the accessors pass to the
	 * parser. The order only has to agree with the cases in getSwitchType.
	 */
	private static final KeywordTable switchNames =
		new KeywordTable("\\b", "\\d", "\\h", "\\p", "\\r", "\\t", "\\u");

}
