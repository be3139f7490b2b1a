package tika.words;

final class MathDelimiter extends MathObjectBase
{
	@Override final int getMathObjectType() { return 6; }

	final char getOpenChar()
	{
		return (char) getProperty(15180);
	}
	
	final void setOpenChar(char open)
	{
		setProperty(15180, open, open != '(');
	}
	
	final char getCloseChar()
	{
		return (char) getProperty(15190);
	}
		
	final void setCloseChar(char close)
	{
		setProperty(15190, close, close != ')');
	}
	
	final char getSeparatorChar()
	{
		return (char) getProperty(15200);
	}
		
	final void setSeparatorChar(char separator)
	{
		setProperty(15200, separator, separator != '\u2502');
	}
		
	final boolean isHidden()
	{
		// When 15210 holds no value this reports true, although the registered default is false.
		Object value = peekProperty(15210);
		return value == null ? true : (boolean) getProperty(15210);
	}

	final void setHidden(boolean hidden)
	{
		// The flag here is set when hidden is false, the reverse of MathIntegral's setter for
		// 15210.
		setProperty(15210, hidden, hidden == false);
	}

	final void setPadding(int padding)
	{
		setProperty(15220, padding, padding != 0);
	}

}
