/*
 * Turns a colour into gray as the weighted sum 0.299 red + 0.587 green + 0.114 blue, keeps alpha,
 * and writes itself as an empty gray element.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Color2;
import com.drarorel.tika.asp.words.internal.MessageFormatter;

final class GrayscaleEffect
	extends TransformBase
{
	@Override
	public final Color2 convertText(final Color2 c)
	{
		// The cast truncates; pure red (255,0,0) gives 76.245, so every channel becomes 76.
		final double n = (0.299 * c.getRed()) + (0.587 * c.getGreen()) + (0.114 * c.getBlue());
		return new Color2(c.getAlpha(), (int)n, (int)n, (int)n);
	}
	
	@Override
	public final int getLevel() {return 8;}
	
	@Override
	public final ElementContext getParentContext()
	{return new GrayscaleEffect();}
	
	@Override
	public final void writeAttribute(final String namespace,
			final XmlWriter writer)
	{writer.writeEmptyElement(MessageFormatter.format("{0}:gray", namespace));}
}
