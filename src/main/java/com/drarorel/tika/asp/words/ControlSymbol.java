/*
 * Holds one RTF control symbol as a character, a string value and a flag, all set only in the
 * constructor and read through getters.
 */
package com.drarorel.tika.asp.words;

/** 
 Represents a standard RTF control symbol.
*/
final class ControlSymbol
{

		ControlSymbol(char symbol, String value, boolean isFlag)
		{
			this.symbol = symbol;
			this.value = value;
			this.flag = isFlag;
		}

		final char getSymbol()
		{
			return symbol;
		}

		final String getValue()
		{
			return value;
		}

		final boolean isFlag()
		{
			return flag;
		}

		private char symbol;

		private String value;

		private boolean flag;
}
