package com.drarorel.tika.asp.words;

/** 
 Specifies effects applied to text run.
*/
public final class TextEffect
{
	private TextEffect() {}
	
	/**
	 * Returns the constant's Java name. An unknown value yields a message string instead of
	 * throwing.
	 */
	public static String getName(int textEffect)
	{
		switch (textEffect)
		{
			case NONE:
				return "NONE";
			case LAS_VEGAS_LIGHTS:
				return "LAS_VEGAS_LIGHTS";
			case BLINKING_BACKGROUND:
				return "BLINKING_BACKGROUND";
			case SPARKLE_TEXT:
				return "SPARKLE_TEXT";
			case MARCHING_BLACK_ANTS:
				return "MARCHING_BLACK_ANTS";
			case MARCHING_RED_ANTS:
				return "MARCHING_RED_ANTS";
			case SHIMMER:
				return "SHIMMER";
			default:
				return "Unknown TextEffect value.";
		}
	}
	/**
	 * Returns a readable form, e.g. LAS_VEGAS_LIGHTS gives "LasVegasLights". fromName does not
	 * accept these forms.
	 */
	public static String toString(int textEffect)
	{
		switch (textEffect)
		{
			case NONE:
				return "None";
			case LAS_VEGAS_LIGHTS:
				return "LasVegasLights";
			case BLINKING_BACKGROUND:
				return "BlinkingBackground";
			case SPARKLE_TEXT:
				return "SparkleText";
			case MARCHING_BLACK_ANTS:
				return "MarchingBlackAnts";
			case MARCHING_RED_ANTS:
				return "MarchingRedAnts";
			case SHIMMER:
				return "Shimmer";
			default:
				return "Unknown TextEffect value.";
		}
	}
	/**
	 * Matching is exact and case-sensitive against the getName forms. A null or unrecognised name
	 * throws IllegalArgumentException.
	 */
	public static int fromName(String textEffectName)
	{
		if ("NONE".equals(textEffectName))
			return NONE;
		if ("LAS_VEGAS_LIGHTS".equals(textEffectName))
			return LAS_VEGAS_LIGHTS;
		if ("BLINKING_BACKGROUND".equals(textEffectName))
			return BLINKING_BACKGROUND;
		if ("SPARKLE_TEXT".equals(textEffectName))
			return SPARKLE_TEXT;
		if ("MARCHING_BLACK_ANTS".equals(textEffectName))
			return MARCHING_BLACK_ANTS;
		if ("MARCHING_RED_ANTS".equals(textEffectName))
			return MARCHING_RED_ANTS;
		if ("SHIMMER".equals(textEffectName))
			return SHIMMER;
		throw new IllegalArgumentException("Unknown TextEffect name.");
	}
	/**
	 * The values run contiguously from 0 to 6, in numeric order, and length 7 equals the array
	 * size. Each call returns a fresh array.
	 */
	public static int[] getValues() { return new int[] { NONE, LAS_VEGAS_LIGHTS, BLINKING_BACKGROUND, SPARKLE_TEXT, MARCHING_BLACK_ANTS, MARCHING_RED_ANTS, SHIMMER }; }
	
	/** 
	 No text effect.
	*/
	public static final int NONE = 0;
	/** 
	 Lights around the text run.
	*/
	public static final int LAS_VEGAS_LIGHTS = 1;
	/** 
	 Specifies that the run background is shown blinking.
	*/
	public static final int BLINKING_BACKGROUND = 2;
	/** 
	 Specifies that a sparkle effect has been applied to this text.
	*/
	public static final int SPARKLE_TEXT = 3;
	/** 
	 Specifies that the marching black ants effect has been applied to this text.
	*/
	public static final int MARCHING_BLACK_ANTS = 4;
	/** 
	 Specifies that the marching red ants effect has been applied to this text.
	*/
	public static final int MARCHING_RED_ANTS = 5;
	/** 
	 Specifies that a shimmer (glittering) effect has been applied to this text.
	*/
	public static final int SHIMMER = 6;
	/** 
 int Count to get the number of elements in this enumeration.
	*/
	public static final int length = 7;
}
