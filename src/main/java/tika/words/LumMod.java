/*
 * Color modifier that scales the HSL lightness of a color by its value, keeps the alpha and writes
 * itself as lumMod.
 */
package tika.words;

final class LumMod extends GuideValue
{
	public final tika.words.internal.ColorValue apply(tika.words.internal.ColorValue color)
	{
		tika.words.internal.HslColor data = new tika.words.internal.HslColor(color);
		// Lightness 0.5 with value 0.8 becomes 0.4.
		data.setLightness(data.getLightness() * this.getValue());
		return new tika.words.internal.ColorValue(color.getAlpha(), data.toRgb());
	}

	public final int getLevel()
	{
		return 18;
	}

	protected final GuideValue newInstance()
	{
		return new LumMod();
	}

	public final void setProperty(String propName, XmlWriter writer)
	{
		this.writeGuide("lumMod", propName, this.getValue(), writer);
	}
}
