/*
 * A mutable holder of rendering settings, read through LayoutContext3: two effect modes that start
 * at 0, a text printer, a shape frame and a map from shapes to glyphs. The map is created once and
 * returned as the same instance, so every caller shares it.
 */
package tika.words;

import java.util.HashMap;
import java.util.Map;
import tika.words.internal.DefaultProfile;
import tika.words.internal.Glyph2;
import tika.words.internal.TextPrinter;

final class ShapeRenderSettings implements LayoutContext3
{
	@Override
	public final int getDmlEffectsRenderingMode()
	{
		return dmlEffectsRenderingMode;
	}
	public final void setDmlEffectsRenderingMode(int value)
	{
		dmlEffectsRenderingMode = value;
	}
	private int dmlEffectsRenderingMode = 0;

	@Override
	public final TextPrinter getSettings()
	{
		// A null printer, whether never set or set to null, is replaced on first read by
		// DefaultProfile.DEFAULT and then kept.
		if (colorScheme == null)
		{
			colorScheme = DefaultProfile.DEFAULT;
		}
		return colorScheme;
	}	
	private TextPrinter colorScheme;
	public final void setColorScheme(TextPrinter value)
	{
		colorScheme = value;
	}
	@Override
	public final ShapeFrame2 getLayout()
	{
		return textStyle;
	}
	private ShapeFrame2 textStyle;
	public final void setTextStyle(ShapeFrame2 value)
	{
		textStyle = value;
	}
	@Override
	public final Map<ShapeBase, Glyph2> getShapeMap()
	{
		return shapeStyles;
	}
	private HashMap<ShapeBase, Glyph2> shapeStyles = new HashMap<ShapeBase, Glyph2>();
	@Override
	public final int getDml3DEffectsRenderingMode()
	{
		return dml3DEffectsRenderingMode;
	}
	public final void setDml3DEffectsRenderingMode(int value)
	{
		dml3DEffectsRenderingMode = value;
	}
	private int dml3DEffectsRenderingMode = 0;
}
