/*
 * Converts the ten text-anchor constants, numbered 0 through 9 in declaration order, between int
 * values, upper-case names and mixed-case strings. TextBox.setVerticalAnchor stores only TOP,
 * MIDDLE or BOTTOM and writes TOP for any other value, including the centered and baseline ones
 * here. getVerticalAnchor returns whatever the shape properties hold. The class is stateless and
 * cannot be instantiated.
 */
package tika.words;

/** 	<p>Specifies the vertical alignment of text within a textbox.</p> */
public final class TextBoxAnchor 
{
	public final static int TOP = 0x00000000;
	public final static int MIDDLE = 0x00000001;
	public final static int BOTTOM = 0x00000002;
	public final static int TOP_CENTERED = 0x00000003;
	public final static int MIDDLE_CENTERED = 0x00000004;
	public final static int BOTTOM_CENTERED = 0x00000005;
	public final static int TOP_BASELINE = 0x00000006;
	public final static int BOTTOM_BASELINE = 0x00000007;
	public final static int TOP_CENTERED_BASELINE = 0x00000008;
	public final static int BOTTOM_CENTERED_BASELINE = 0x00000009;

	/**
	 * Equals getValues().length, and because values run from 0 to 9 without gaps, a valid value is
	 * any v with 0 <= v < length.
	 */
	public final static int length = 10;/* count: 10 */

	private TextBoxAnchor() 
	{
	}

	public static String getName(int textBoxAnchor)
	{
	// Out-of-range input such as -1 or 10 gets the unknown-value text, not an exception.
	switch (textBoxAnchor)
	{
	case TOP:
		return "TOP";
	case MIDDLE:
		return "MIDDLE";
	case BOTTOM:
		return "BOTTOM";
	case TOP_CENTERED:
		return "TOP_CENTERED";
	case MIDDLE_CENTERED:
		return "MIDDLE_CENTERED";
	case BOTTOM_CENTERED:
		return "BOTTOM_CENTERED";
	case TOP_BASELINE:
		return "TOP_BASELINE";
	case BOTTOM_BASELINE:
		return "BOTTOM_BASELINE";
	case TOP_CENTERED_BASELINE:
		return "TOP_CENTERED_BASELINE";
	case BOTTOM_CENTERED_BASELINE:
		return "BOTTOM_CENTERED_BASELINE";
	default:
		return "Unknown TextBoxAnchor value.";
	}
	}

	public static String toString(int textBoxAnchor)
	{
	// Same matching as getName, returning the mixed-case spelling, for example TopCenteredBaseline
	// for 8.
	switch (textBoxAnchor)
	{
	case TOP:
		return "Top";
	case MIDDLE:
		return "Middle";
	case BOTTOM:
		return "Bottom";
	case TOP_CENTERED:
		return "TopCentered";
	case MIDDLE_CENTERED:
		return "MiddleCentered";
	case BOTTOM_CENTERED:
		return "BottomCentered";
	case TOP_BASELINE:
		return "TopBaseline";
	case BOTTOM_BASELINE:
		return "BottomBaseline";
	case TOP_CENTERED_BASELINE:
		return "TopCenteredBaseline";
	case BOTTOM_CENTERED_BASELINE:
		return "BottomCenteredBaseline";
	default:
		return "Unknown TextBoxAnchor value.";
	}
	}

	public static int fromName(String textBoxAnchorName)
{
		// Matching is exact and case-sensitive, so null or an unmatched name falls through to the
		// exception.
		if ("TOP".equals(textBoxAnchorName)) return TOP;
		if ("MIDDLE".equals(textBoxAnchorName)) return MIDDLE;
		if ("BOTTOM".equals(textBoxAnchorName)) return BOTTOM;
		if ("TOP_CENTERED".equals(textBoxAnchorName)) return TOP_CENTERED;
		if ("MIDDLE_CENTERED".equals(textBoxAnchorName)) return MIDDLE_CENTERED;
		if ("BOTTOM_CENTERED".equals(textBoxAnchorName)) return BOTTOM_CENTERED;
		if ("TOP_BASELINE".equals(textBoxAnchorName)) return TOP_BASELINE;
		if ("BOTTOM_BASELINE".equals(textBoxAnchorName)) return BOTTOM_BASELINE;
		if ("TOP_CENTERED_BASELINE".equals(textBoxAnchorName)) return TOP_CENTERED_BASELINE;
		if ("BOTTOM_CENTERED_BASELINE".equals(textBoxAnchorName)) return BOTTOM_CENTERED_BASELINE;
		throw new IllegalArgumentException("Unknown TextBoxAnchor name.");
	}
	public static int[] getValues()
	{
		// Returns a fresh array on each call, ordered so that getValues()[v] == v.
		return new int[] { TOP, MIDDLE, BOTTOM, TOP_CENTERED, MIDDLE_CENTERED, BOTTOM_CENTERED, TOP_BASELINE, BOTTOM_BASELINE, TOP_CENTERED_BASELINE, BOTTOM_CENTERED_BASELINE};
	}
}
