package tika.words;

final class MathAccent extends MathObjectBase
{
	@Override final int getMathObjectType() { return 15; }

	final char getCharacter()
	{
		return (char) getProperty(15280);
	}
	
	final void setCharacter(char character)
	{
		setProperty(15280, character, character != '\u23df');
	}

	final int getPosition()
	{
		return (int) getProperty(15290);
	}

	final void setPosition(int accent)
	{
		setProperty(15290, accent, accent != 1);
	}

	final int getOffset()
	{
		return (int) getProperty(15300);
	}

	final void setOffset(int offset)
	{
		setProperty(15300, offset, offset != 0);
	}
}
