/*
 * Exposes eight boolean character-style flags of a type-4 math object as getter and setter pairs,
 * each pair reading and writing one numeric property key through the inherited property store.
 */
package tika.words;

final class MathCharacterStyle extends MathObjectBase
{
	@Override final int getMathObjectType() { return 4; }
	
	final boolean isBold()
	{
		// The cast unboxes the stored value, so a null property throws NullPointerException and a
		// non-Boolean one throws ClassCastException instead of reading as false.
		return (boolean) getProperty(15050);
	}

	final void setBold(boolean bold)
	{
		setProperty(15050, bold, bold);
	}

	final boolean isItalic()
	{
		return (boolean) getProperty(15060);
	}

	final void setItalic(boolean italic)
	{
		setProperty(15060, italic, italic);
	}

	final boolean isUnderlined()
	{
		return (boolean) getProperty(15070);	}

	final void setUnderlined(boolean underline)
	{
		setProperty(15070, underline, underline);
	}

	final boolean isStruckThrough()
	{
		return (boolean) getProperty(15080);	}

	final void setStruckThrough(boolean strikeThrough)
	{
		setProperty(15080, strikeThrough, strikeThrough);
	}

	final boolean isDoubleStruck()
	{
		return (boolean) getProperty(15090);	}

	final void setDoubleStruck(boolean doubleStrike)
	{
		setProperty(15090, doubleStrike, doubleStrike);
	}

	final boolean isFraktur()
	{
		return (boolean) getProperty(15100);	
	}

	final void setFraktur(boolean fraktur)
	{
		setProperty(15100, fraktur, fraktur);
	}

	final boolean isSansSerif()
	{
		return (boolean) getProperty(15120);	}

	final void setSansSerif(boolean sansSerif)
	{
		setProperty(15120, sansSerif, sansSerif);
	}

	/**
	 * Monospace uses key 15110, below sans-serif's 15120, so keys do not follow declaration order;
	 * match accessors by key, not position.
	 */
	final boolean isMonospace()
	{
		return (boolean) getProperty(15110);
	}

	final void setMonospace(boolean monospace)
	{
		setProperty(15110, monospace, monospace);
	}
}
