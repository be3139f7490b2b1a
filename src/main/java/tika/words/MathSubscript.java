package tika.words;

final class MathSubscript extends MathObjectBase
{
	@Override final int getMathObjectType() { return 3; }

	final int getPosition()
	{
		return (int) getProperty(15030);
	}

	final void setPosition(int position)
	{
		// Position 1 is the registered default and is not flagged.
		setProperty(15030, position, position != 1);
	}
}
