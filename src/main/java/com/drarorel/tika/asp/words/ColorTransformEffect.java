package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Color2;
import com.drarorel.tika.asp.words.internal.GrayScaleEffect;
import com.drarorel.tika.asp.words.internal.ImageShape;
import com.drarorel.tika.asp.words.internal.ValueNode3;

/**
 * The grayscale effect. All three paths apply the same grayscale color matrix (GrayScaleEffect):
 * node colors, written effect rows and text colors. That keeps their results consistent.
 */
final class ColorTransformEffect
	extends AbstractEffect
{
	public ColorTransformEffect(final ColorContext colorContext)
	{super(colorContext);}
	
	@Override
	protected final ValueNode3 transformColor(final ValueNode3 c,
			final ElementContext elementContext)
	{return new ValueNode3(GRAYSCALE.transform(c.getValue()));}
	
	@Override
	public final int getDepth() {return 3;}
	
	@Override
	public final void writeRow(final ImageShape shapeParent, final int level,
			final ElementContext elementContext)
	{GRAYSCALE.visitStream(shapeParent);}
	
	@Override
	public final Color2 transformText(final Color2 c)
	{return GRAYSCALE.transform(c);}

	private static final GrayScaleEffect GRAYSCALE = new GrayScaleEffect();
}
