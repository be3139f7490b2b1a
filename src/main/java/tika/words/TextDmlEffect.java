/*
 * Converts the six text-effect constants, numbered 0 through 5 in declaration order, between int
 * values, upper-case names and mixed-case strings. The class is stateless and cannot be
 * instantiated.
 */
package tika.words;

/** 	Specifies the DML effects that can be applied to the text. */
public final class TextDmlEffect 
{
	public final static int GLOW = 0x00000000;
	public final static int FILL = 0x00000001;
	public final static int SHADOW = 0x00000002;
	public final static int OUTLINE = 0x00000003;
	public final static int EFFECT_3_D = 0x00000004;
	public final static int REFLECTION = 0x00000005;

	public final static int length = 6;/* count: 6 */

	private TextDmlEffect() 
	{
	}

	public static String getName(int textDmlEffect)
	{
	// Values outside 0 to 5 return the unknown-value text instead of throwing.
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
		// The upper-case name EFFECT_3_D maps to Effect3D here, so names and strings do not follow
		// one underscore rule.
		return "Effect3D";
	case REFLECTION:
		return "Reflection";
	default:
		return "Unknown TextDmlEffect value.";
	}
	}

	public static int fromName(String textDmlEffectName)
{
		// Matching is exact and case-sensitive, so fromName accepts only the upper-case names and
		// not the strings that toString returns.
		if ("GLOW".equals(textDmlEffectName)) return GLOW;
		if ("FILL".equals(textDmlEffectName)) return FILL;
		if ("SHADOW".equals(textDmlEffectName)) return SHADOW;
		if ("OUTLINE".equals(textDmlEffectName)) return OUTLINE;
		if ("EFFECT_3_D".equals(textDmlEffectName)) return EFFECT_3_D;
		if ("REFLECTION".equals(textDmlEffectName)) return REFLECTION;
		throw new IllegalArgumentException("Unknown TextDmlEffect name.");
	}
	public static int[] getValues()
	{
		// Returns a new array on each call, with getValues()[v] == v.
		return new int[] { GLOW, FILL, SHADOW, OUTLINE, EFFECT_3_D, REFLECTION};
	}
}
