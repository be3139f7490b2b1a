/*
 * Mutable holder extending AbstractExtensible with five independent properties, a name string and
 * four object references, each read and written directly through its accessor pair with no
 * validation or cross-field rules; every field starts null.
 */
package tika.words;

final class NamedChartItem extends AbstractExtensible
{
	final String getName()
	{
		return name;
	}
	final void setName(String value)
	{
		name = value;
	}
	private String name;

	final Scene3D getRange()
	{
		return range;
	}
	final void setRange(Scene3D value)
	{
		range = value;
	}
	private Scene3D range;

	final EffectFormat getStyle()
	{
		return style;
	}
	final void setStyle(EffectFormat value)
	{
		style = value;
	}
	private EffectFormat style;

	final ShapeRefHolder getFill()
	{
		return fill;
	}
	final void setFill(ShapeRefHolder value)
	{
		fill = value;
	}
	private ShapeRefHolder fill;

	final StyleRefs getLayout()
	{
		return layout;
	}
	final void setLayout(StyleRefs value)
	{
		layout = value;
	}
	private StyleRefs layout;
}
