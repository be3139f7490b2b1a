/*
 * A transform written as an empty '<prefix>:invGamma' element at level 16; getParentContext
 * returns a fresh instance of it.
 */
package com.drarorel.tika.asp.words;

final class InverseGammaEffect extends TransformBase
{
@Override	public final ElementContext getParentContext()
	{
		return new InverseGammaEffect();
	}

@Override	public final void writeAttribute(String name, XmlWriter writer)
	{
		writer.writeEmptyElement(com.drarorel.tika.asp.words.internal.MessageFormatter.format("{0}:invGamma", name));
	}

@Override	public final int getLevel()
	{
		return 16;
	}
}
