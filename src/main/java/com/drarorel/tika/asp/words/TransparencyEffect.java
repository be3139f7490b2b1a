package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Color2;
import com.drarorel.tika.asp.words.internal.DoubleUtil;
import com.drarorel.tika.asp.words.internal.ImageShape;
import com.drarorel.tika.asp.words.internal.ShapeNode;
import com.drarorel.tika.asp.words.internal.ValueNode3;

final class TransparencyEffect extends AbstractEffect
{
	public TransparencyEffect(NumericAttribute alpha, ColorContext context)
	{
		super(context);

		malpha = alpha;
	}

	private NumericAttribute malpha;

	@Override
	public final void writeRow(ImageShape shape, int length, ElementContext context)
	{
		// The shape type (grayscale) effect is written first, then the threshold is set on the same attributes.
		new ColorTransformEffect(resources).writeRow(shape, length, context);

		// The threshold ends up 0.01 below the attribute value, e.g. 0.5 gives 0.49.
		shape.getAttributes().setThreshold((float) malpha.getValue() - 0.01F);
	}

	@Override
	public final void writeCell(ShapeNode shape, ElementContext context)
	{
		new ColorTransformEffect(resources).writeCell(shape, context);
		super.writeCell(shape, context);
	}

	@Override
	protected final ValueNode3 transformColor(ValueNode3 color, ElementContext context)
	{
		// Scales the value onto 0-255, e.g. 0.4 gives 102.
		int threshold = DoubleUtil.roundToInt(0xFF * malpha.getValue());

		Color2 source = color.getValue();
		int right;

		// Colours below the threshold turn black, all others white.
		if (source.getLuminance() < threshold)
			right = 0;
		else
			right = 0xFF;

		// The source alpha is kept. The result is always pure black or pure white.
		return new ValueNode3(new Color2(source.getAlpha(), right, right, right));
	}

	@Override
	public final int getDepth()
	{
		return 1;
	}
}
