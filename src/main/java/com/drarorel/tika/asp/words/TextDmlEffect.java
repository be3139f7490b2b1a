package com.drarorel.tika.asp.words;

/** 
 Represents the text effect type in DrawingML.
*/
public final class TextDmlEffect
{
	private TextDmlEffect() {}
	
	/**
	 * Returns the constant's Java name. An unknown value yields a message string, so a failed
	 * lookup does not throw.
	 */
	public static String getName(int textDmlEffect)
	{
		switch (textDmlEffect)
		{
			case GLOW:
				return "GLOW";
			case FILL:
				return "FILL";
			case SHADOW:
				return "SHADOW";
			case OUTLINE:
				return "OUTLINE";
			case EFFECT_3_D:
				return "EFFECT_3_D";
			case REFLECTION:
				return "REFLECTION";
			default:
				return "Unknown TextDmlEffect value.";
		}
	}
	/**
	 * Returns a readable form, e.g. EFFECT_3_D gives "Effect3D". fromName does not accept these
	 * forms.
	 */
	public static String toString(int textDmlEffect)
	{
		switch (textDmlEffect)
		{
			case GLOW:
				return "Glow";
			case FILL:
				return "Fill";
			case SHADOW:
				return "Shadow";
			case OUTLINE:
				return "Outline";
			case EFFECT_3_D:
				return "Effect3D";
			case REFLECTION:
				return "Reflection";
			default:
				return "Unknown TextDmlEffect value.";
		}
	}
	/**
	 * Matching is exact and case-sensitive. A null or unrecognised name throws
	 * IllegalArgumentException.
	 */
	public static int fromName(String textDmlEffectName)
	{
		if ("GLOW".equals(textDmlEffectName))
			return GLOW;
		if ("FILL".equals(textDmlEffectName))
			return FILL;
		if ("SHADOW".equals(textDmlEffectName))
			return SHADOW;
		if ("OUTLINE".equals(textDmlEffectName))
			return OUTLINE;
		if ("EFFECT_3_D".equals(textDmlEffectName))
			return EFFECT_3_D;
		if ("REFLECTION".equals(textDmlEffectName))
			return REFLECTION;
		throw new IllegalArgumentException("Unknown TextDmlEffect name.");
	}
	/**
	 * The values run contiguously from 0 to 5, and length 6 equals the array size. Each call
	 * returns a fresh array.
	 */
	public static int[] getValues() { return new int[] { GLOW, FILL, SHADOW, OUTLINE, EFFECT_3_D, REFLECTION }; }
	
	/** 
	 The text has a glow effect.
	*/
	public static final int GLOW = 0;
	/** 
	 The text filled with some color or gradient.
	*/
	public static final int FILL = 1;
	/** 
	 The text has some drop shadow effect.
	*/
	public static final int SHADOW = 2;
	/** 
	 The text has a colored border around it.
	*/
	public static final int OUTLINE = 3;
	/** 
	 The text has some 3D-effect
	*/
	public static final int EFFECT_3_D = 4;
	/** 
	 The text has a reflection effect.
	*/
	public static final int REFLECTION = 5;
	/** 
 int Count to get the number of elements in this enumeration.
	*/
	public static final int length = 6;
}
