/*
 * A colour transform that inverts red, green and blue while keeping alpha, so red 200 becomes 55.
 * It writes itself as an empty '<prefix>:inv' element and reports level 15.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Color2;

final class InverseEffect extends TransformBase
{
@Override	public final Color2 convertText(Color2 color)
	{
		return new Color2(
		        color.getAlpha(), 255 - color.getRed(), 255 - color
		                .getGreen(), 255 - color.getBlue());
	}

@Override	public final ElementContext getParentContext()
	{
		return new InverseEffect();
	}

@Override	public final void writeAttribute(String name, XmlWriter writer)
	{
		writer.writeEmptyElement(com.drarorel.tika.asp.words.internal.MessageFormatter.format("{0}:inv", name));
	}

@Override	public final int getLevel()
	{
		return 15;
	}
}
