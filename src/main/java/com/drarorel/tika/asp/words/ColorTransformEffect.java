package com.drarorel.tika.asp.words;

import static com.drarorel.tika.asp.words.internal.CommonUtil.defaultColorMatrix;

import com.drarorel.tika.asp.words.internal.Color2;
import com.drarorel.tika.asp.words.internal.ColorMatrix;
import com.drarorel.tika.asp.words.internal.ImageShape;
import com.drarorel.tika.asp.words.internal.ValueNode3;

/**
 * All three paths apply the same default color matrix: node colors, written effect rows and text
 * colors. That keeps their results consistent.
 */
final class ColorTransformEffect
	extends AbstractEffect
{
	public ColorTransformEffect(final ColorContext colorContext)
	{super(colorContext);}
	
	@Override
	protected final ValueNode3 transformColor(final ValueNode3 c,
			final ElementContext elementContext)
	{return new ValueNode3(ColorMatrix.transform(c.getValue(), defaultColorMatrix()));}
	
	@Override
	public final int getDepth() {return 3;}
	
	@Override
	public final void writeRow(final ImageShape shapeParent, final int level,
			final ElementContext elementContext)
	{shapeParent.getAttributes().setColorMatrix(defaultColorMatrix());}
	
	@Override
	public final Color2 transformText(final Color2 c)
	{return ColorMatrix.transform(c, defaultColorMatrix());}
}
