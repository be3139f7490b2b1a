/*
 * Each method takes the Font to change as its first argument. One call applies name and size
 * together, eight apply one named style each, and applyFlag takes an explicit boolean value.
 */
package tika.words;

/**
* Applies formatting to a font.
**/
interface FontApplier
{
	public abstract void applyNameAndSize(Font applyTo, String name, int size) throws Exception;
	public abstract void applyBold(Font applyTo) throws Exception;
	public abstract void applyItalic(Font applyTo) throws Exception;
	public abstract void applyUnderline(Font applyTo) throws Exception;
	public abstract void applyStrike(Font applyTo) throws Exception;
	public abstract void applyDoubleStrike(Font applyTo) throws Exception;
	public abstract void applySmallCaps(Font applyTo) throws Exception;
	public abstract void applyAllCaps(Font applyTo) throws Exception;
	public abstract void applyHidden(Font applyTo) throws Exception;
	public abstract void applyFlag(Font applyTo, boolean val) throws Exception;
}
