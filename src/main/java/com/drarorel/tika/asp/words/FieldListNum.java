/*
 * Exposes a list-number field's list name and its level and start switches, plus internal numeric
 * forms of those switches. The display range is delegated to the auto-number helper. parseNumber
 * turns switch text into an int, using -1 for text that is absent, does not start with a digit, or
 * fails to parse.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.IntParser;
import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.StringUtil2;

public class FieldListNum extends Field implements SwitchedField
{
	@Override
	final CursorRange getDisplayRange() throws Exception
	{
		return AutoNumHelper.resolveValue(this);
	}
	
	public String getListName() throws Exception {
		
		return this.getFieldCodeInfo().resolveName(0);
	}
	
	public void setListName(String name) throws Exception {
		
		this.getFieldCodeInfo().setArgumentAt(0, name);
	}
	
	public boolean hasListName() throws Exception {
		
		return this.getFieldCodeInfo().hasArgumentAt(0);
	}
	
	public String getListLevel() throws Exception {
		
		return this.getFieldCodeInfo().getText("\\l", false);
	}
	
	public void setListLevel(String listLevel) throws Exception {
		
		this.getFieldCodeInfo().setIntegerSwitch("\\l", listLevel);
	}
	
	final int getListLevelIndex() throws Exception {
		
		int listLevel;
		
        // The level text is 1-based, so "3" becomes index 2. A parse failure (-1) and "0" are
        // returned unchanged rather than decremented.
        if ((listLevel = parseNumber(getListLevel())) <= 0)
            return listLevel;
  
        return listLevel - 1;
	}
	 
	public String getStartingNumber() throws Exception {
		
		return this.getFieldCodeInfo().getText("\\s", false);
	}
	
	public void setStartingNumber(String startingNumber) throws Exception {
		
		this.getFieldCodeInfo().setIntegerSwitch("\\s", startingNumber);
	}
	
	final int getStartingNumberValue() throws Exception {
		
        int number;
        
        // Drop trailing digits until the number has at most four digits.
        for (number = parseNumber(getStartingNumber()); number > 9999; number /= 10);
        
        return number;
	}
	
	@Override
	@ReservedForInternalUse
	@Deprecated
	public int getSwitchType(String switchName)
    {
        switch (switchNames.indexOf(switchName))
        {
        // Both switches carry an argument and give 2; any other name gives 0.
        case 0: case 1: 
            return 2;
        default: 
        	return 0;
        }
    }
	
	private static int parseNumber(String text)
    {
		String str;
		int number;
		
		// Only a digit is accepted as the first character, so " 5" and "-5" both give -1 before
		// any parsing.
		if (MessageFormatter.isNullOrEmpty(text) || !Character.isDigit(text.charAt(0)))
            return -1;
		
        // Integer.MIN_VALUE from the parser is treated as failure and mapped to -1, like the other
        // rejected inputs.
        if ((number = IntParser.parseInt(str = MessageFormatter.trim(text))) != Integer.MIN_VALUE)
            return number;
        else
        	return -1;
    }
	
	private static final KeywordTable switchNames = new KeywordTable(
		"\\l", "\\s");
}
