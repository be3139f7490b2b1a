/*
 * Delimiter math object, type 6. It stores open, close and separator characters, whose defaults
 * are '(', ')' and U+2502, plus a hidden flag and padding.
 */
package com.drarorel.tika.asp.words;

final class MathDelimiterProperties extends AbstractMathProperties
{
	@Override final int getMathObjectType() { return 6; }

	final char getOpenChar()
	{
		return (char) getValueOrDefault(15180);
	}
	
	final void setOpenChar(char open)
	{
		// Each character setter flags only a value that differs from its default, so passing '('
		// stores it unflagged.
		setOrRemove(15180, open, open != '(');
	}
	
	final char getCloseChar()
	{
		return (char) getValueOrDefault(15190);
	}
		
	final void setCloseChar(char close)
	{
		setOrRemove(15190, close, close != ')');
	}
	
	final char getSeparatorChar()
	{
		return (char) getValueOrDefault(15200);
	}
		
	final void setSeparatorChar(char separator)
	{
		setOrRemove(15200, separator, separator != '\u2502');
	}
		
	final boolean isHidden()
	{
		// When 15210 holds no value this reports true, although the registered default is false.
		Object value = getOwn(15210);
		// When 15210 holds a value, the result comes from getValueOrDefault.
		return value == null ? true : (boolean) getValueOrDefault(15210);
	}

	final void setHidden(boolean hidden)
	{
		// The flag here is set when hidden is false, the reverse of MathIntegral's setter for
		// 15210.
		setOrRemove(15210, hidden, hidden == false);
	}

	final void setPadding(int padding)
	{
		// Padding 0 is the unflagged default.
		setOrRemove(15220, padding, padding != 0);
	}

}
