package tika.words;

import tika.words.internal.KeywordTable;
import tika.words.internal.MessageFormatter;
import tika.words.internal.NumberParser;
import tika.words.internal.StringUtil;

/** 
 *  Represents the LISTNUM field.
 */
public class FieldListNum extends Field implements SwitchedField
{
    /**
     * The result range comes from AutoNumHelper rather than from the field's own stored result.
     */
    @Override
    final FieldRange getResultRange() throws Exception
    {
        return AutoNumHelper.getFieldResult(this);
    }			

    /** Returns the name of a predefined list. */
    public String getListName() throws Exception { return getFieldCodeInfo().lookupName(0); }		
    /** Specifies the name of a predefined list. */
    public void setListName(String value) throws Exception { getFieldCodeInfo().setArgument(0, value); }		
    
    /**
     * Tells an absent list-name argument apart from one that is present.
     */
    public boolean hasListName() throws Exception { return getFieldCodeInfo().hasArgument(0); }			

    /** Specifies the level to use to find the sequence identifier. */
    public String getListLevel() throws Exception { return getFieldCodeInfo().getSwitchValue("\\l", false); }		
    /** Specifies the level to use to find the sequence identifier. */
    public void setListLevel(String value) throws Exception { getFieldCodeInfo().setIntSwitchValue("\\l", value); }		

    final int getListLevelIndex() throws Exception
    {    	
    	int value = parseNumber(getListLevel());
    	// Converts the 1-based "\l" value to 0-based, for example "3" gives 2. 0 and the -1
    	// failure value pass through unchanged.
    	return value <= 0 ? value : (value - 1);
    }

    
    
    /** Specifies the starting number for the list */
    public String getStartingNumber() throws Exception { return getFieldCodeInfo().getSwitchValue("\\s", false); }
    
    /** Specifies the starting number for the list */
    public void setStartingNumber(String value) throws Exception { getFieldCodeInfo().setIntSwitchValue("\\s", value); }

    final int getStartingNumberValue() throws Exception
    {    	
    	int value = parseNumber(getStartingNumber());
    	// Drops trailing digits until the value fits in four digits, for example 123456 gives
    	// 1234. -1 is left as is.
    	while (value > 9999)
    		value /= 10;
    			    	
    	return value;
    }
 
    @Override
    @ReservedForInternalUse
    @Deprecated
    public int getSwitchType(String switchName)
    {
        // Both "\l" and "\s" carry values, so both report type 2.
        switch (SWITCHES.indexOf(switchName))
        {
            case 0:
            case 1: 
                return 2;

            default: 
                return 0;
        }
    }  

	/**
	 * Returns -1 when the text is null, empty or does not start with a digit.
	 */
	private static int parseNumber(String source)
	{
		if (MessageFormatter.isNullOrEmpty(source) ||
			!Character.isDigit(source.charAt(0)))
		{
			return -1;
		}
 	
	    int value;
	    String value2 = StringUtil.extractDigits(source);
	    // Integer.MIN_VALUE from tryParseInt is treated as a failed parse and also maps to -1.
	    if ((value = NumberParser.tryParseInt(value2)) != Integer.MIN_VALUE)
	        return value;

	    return -1;
	}

    private static final KeywordTable SWITCHES = new KeywordTable("\\l", "\\s");	
}
