/*
 * A color transform that scales an HSL hue by its value and writes itself as a hueMod element.
 */
package tika.words;

final class HueModulation extends GuideValue
{
	@Override
	public final tika.words.internal.ColorValue apply(tika.words.internal.ColorValue colorValue)
	{
		tika.words.internal.HslConverter hsl;
		(hsl = new tika.words.internal.HslConverter(colorValue)).setHue(hsl.getHue() * getValue());
		return new tika.words.internal.ColorValue(colorValue.getAlpha(), hsl.toRgb());
	}


	@Override
	public final int getLevel()
	{
		return 13;
	}

	@Override
	protected final GuideValue newInstance()
	{
		return new HueModulation();
	}

	@Override
	public final void setProperty(String prefix, DocxPartWriter writer)
	{
		writeGuide("hueMod", prefix, getValue(), writer);
	}
}
