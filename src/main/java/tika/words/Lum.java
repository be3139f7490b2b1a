/*
 * Color modifier that replaces the HSL lightness of a color with this modifier's value, keeps the
 * original alpha and writes itself as a lum guide.
 */
package tika.words;

final class Lum extends GuideValue
{
	public final tika.words.internal.ColorValue apply(tika.words.internal.ColorValue color)
	{
		tika.words.internal.HslColor data = new tika.words.internal.HslColor(color);
		data.setLightness(this.getValue());
		return new tika.words.internal.ColorValue(color.getAlpha(), data.toRgb());
	}

	public final int getLevel()
	{
		return 17;
	}

	protected final GuideValue newInstance()
	{
		return new Lum();
	}

	public final void setProperty(String propName, XmlWriter writer)
	{
		this.writeGuide("lum", propName, this.getValue(), writer);
	}
}
