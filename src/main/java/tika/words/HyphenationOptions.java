package tika.words;

/**
 Determines how hyphenation is performed during layout.
 */
public class HyphenationOptions implements Cloneable
{
	/**
	 * Shallow copy via clone; every field is a primitive, so the copy shares no state with the
	 * original.
	 */
	final HyphenationOptions copy()
	{
		return (HyphenationOptions)memberwiseClone();
	}

	/**
	 * Skips the range check that setConsecutiveHyphenLimit applies, so any int is stored.
	 */
	final void assignConsecutiveHyphenLimit(int value)
	{
		mConsecutiveHyphenLimit = value;
	}

	/**
	 * Skips the range check that setHyphenationZone applies, so zero or negative values can be
	 * stored.
	 */
	final void assignHyphenationZone(int value)
	{
		mHyphenationZone = value;
	}

	private static boolean isValidConsecutiveHyphenLimit(int value)
	{	
		// Zero is accepted; the upper bound is inclusive.
		return value >= 0 && value <= 32767;
	}

	private static boolean isValidHyphenationZone(int value)
	{		
		// Zero is rejected here, unlike the hyphen limit; 31680 itself is accepted.
		return value > 0 && value <= 31680;
	}

	public HyphenationOptions()
	{
	}

	/// <summary>
	/// Determines how text is hyphenated automatically during layout.
	/// Default value is false.
	/// </summary>
	public boolean getAutoHyphenation()
	{
		return mAutoHyphenation;
	}
	public void setAutoHyphenation(boolean value)
	{
		mAutoHyphenation = value;
	}

	/// <summary>
	/// Specifies the maximum number of successive hyphenated lines at the end of any page or column.
	/// </summary>
	public int getConsecutiveHyphenLimit()
	{
		return mConsecutiveHyphenLimit;
	}
	public void setConsecutiveHyphenLimit(int value)
	{
		if (!isValidConsecutiveHyphenLimit(value))
			throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\n" + "Parameter name: value");

		mConsecutiveHyphenLimit = value;
	}

	/// <summary>
	/// The recommended word length for hyphenation.
	/// </summary>
	public int getHyphenationZone()
	{
		return mHyphenationZone;
	}
	public void setHyphenationZone(int value)
	{
		if (!isValidHyphenationZone(value))
			throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\n" + "Parameter name: value");

		mHyphenationZone = value;
	}

	/**
	 Determines whether words in all capital letters should be hyphenated when AutoHyphenation is in effect.
	 The default is true.
	*/
	public boolean getHyphenateCaps()
	{
		return mHyphenateCaps;
	}
	public void setHyphenateCaps(boolean value)
	{
		mHyphenateCaps = value;
	}

	private boolean mAutoHyphenation;
	private int mConsecutiveHyphenLimit = 0;
	private int mHyphenationZone = 360; //=0.25"
	private boolean mHyphenateCaps = true;

	/**
	 * The class implements Cloneable, so the catch is not expected to run; it rethrows unchecked.
	 */
	protected Object memberwiseClone()
	{
		try {
			return clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}
}
