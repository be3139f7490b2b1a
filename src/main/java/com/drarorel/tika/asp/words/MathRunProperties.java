/*
 * Stores the border-box flags of a math object as keyed attributes, one setter per side or strike
 * line, with every key read the same way by the base class.
 */
package com.drarorel.tika.asp.words;

/**
 * Properties of a border box (m:borderBox, math object type 4): which sides are hidden and which
 * strike lines are drawn. Every flag defaults to false, so each setter stores only true values.
 * The setters keep the names their callers give them; the keys are those the RTF math writer
 * names: 15050 hideBot, 15060 hideTop, 15070 hideLeft, 15080 hideRight, 15090 strikeBLTR,
 * 15100 strikeH, 15110 strikeTLBR, 15120 strikeV.
 */
final class MathRunProperties extends AbstractMathProperties
{
	/**
	 * The type the base class reports for the math object these properties belong to.
	 */
	@Override final int getMathObjectType() { return 4; }

	/** Hides the bottom side (hideBot). */
	final void setPlain(boolean value)
	{
		// The condition argument repeats the value: true stores true, while false removes the key
		// so the default false applies. For example, setPlain(false) after setPlain(true) leaves
		// no 15050 entry at all.
		setOrRemove(15050, value, value);
	}

	/** Hides the left side (hideLeft). */
	final void setItalic(boolean value)
	{
		setOrRemove(15070, value, value);
	}

	/** Hides the right side (hideRight). */
	final void setUnderlined(boolean value)
	{
		setOrRemove(15080, value, value);
	}

	/** Hides the top side (hideTop). */
	final void setBold(boolean value)
	{
		setOrRemove(15060, value, value);
	}

	/** Draws the diagonal strike from bottom left to top right (strikeBLTR). */
	final void setStrikethrough(boolean value)
	{
		setOrRemove(15090, value, value);
	}

	/** Draws the horizontal strike (strikeH). */
	final void setDoubleStrikethrough(boolean value)
	{
		setOrRemove(15100, value, value);
	}

	/** Draws the diagonal strike from top left to bottom right (strikeTLBR). */
	final void setCapitals(boolean value)
	{
		setOrRemove(15110, value, value);
	}

	/** Draws the vertical strike (strikeV). */
	final void setSmallCaps(boolean value)
	{
		setOrRemove(15120, value, value);
	}
}
