/*
 * Color modifier that adds its value to the HSL lightness of a color, keeps the alpha and writes
 * itself as lumOff.
 */
package tika.words;

final class LumOffset extends GuideValue
{
	public final tika.words.internal.ColorValue apply(tika.words.internal.ColorValue color)
	{
		tika.words.internal.HslColor data = new tika.words.internal.HslColor(color);
		// Lightness 0.5 with value 0.2 becomes 0.7.
		data.setLightness(data.getLightness() + this.getValue());
		return new tika.words.internal.ColorValue(color.getAlpha(), data.toRgb());
	}

	public final int getLevel()
	{
		return 19;
	}

	protected final GuideValue newInstance()
	{
		return new LumOffset();
	}

	public final void setProperty(String propName, XmlWriter writer)
	{
		this.writeGuide("lumOff", propName, this.getValue(), writer);
	}
}
