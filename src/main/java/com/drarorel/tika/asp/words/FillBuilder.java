/*
 * Converts a shape's stored fill attributes into a GradientFillFormat. build creates one builder
 * per call. The constructor reads focus and the two integer values that define alpha. buildFill
 * then picks a path or line colour model, normalises focus and sets flipped, derives reversed from
 * flipped, and builds the stops. Last, it turns the fill angle into a direction. Stops are kept in
 * an IntKeyMap keyed by position in 65536ths, and collectStops walks them by index while attaching
 * AlphaEffect transforms through adjustStopPosition and copyStopColor.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Color2;
import com.drarorel.tika.asp.words.internal.DoubleUtil;
import com.drarorel.tika.asp.words.internal.IdMap2;
import com.drarorel.tika.asp.words.internal.IntKeyMap;
import com.drarorel.tika.asp.words.internal.MathUtil;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import java.util.ArrayList;

/**
 * Builds a GradientFillFormat from the fill attributes: geometry, colour stops with positions and alpha
 * effects, and a direction. The shape must be a Shape, because the constructor and buildFill cast
 * it.
 */
final class FillBuilder
{
	private ShapeBase shape;
	/**
	 * Keyed by position scaled so 0 is the start and 65536 the end; buildStops always sets both
	 * end keys before any other stop.
	 */
	private IntKeyMap<PositionedEntry> gradientStops;
	/**
	 * Raw values of attributes 386 and 388, used as fractions of 65536 (65536 is 1.0);
	 * getStartValue and getEndValue swap them when reversed is set.
	 */
	private int startColor;
	private int endColor;

	/**
	 * Percentage from the fill's texture alignment; computeFlipped folds it into 1..100, and a
	 * value below 100 adds a middle stop.
	 */
	private int focus;

	/**
	 * Values 5 and 6 are treated as path gradients and 7 as linear.
	 */
	private int fillType;

	/**
	 * Set by computeFlipped; swaps the start and end colours and mirrors stop keys.
	 */
	private boolean flipped;
	private boolean reversed;
	private boolean wordArt;

	/**
	 * wordArt must be assigned before buildFill runs, since buildFill, applyStops and
	 * computeReversed's caller all read it.
	 */
	static GradientFillFormat build(WordArtHolder holder, int fillType)
	{
		FillBuilder builder = new FillBuilder(holder.getShape(), fillType);
		builder.wordArt = holder.getShape().isWordArt();
		return builder.buildFill();
	}

	private FillBuilder(ShapeBase shape, int fillType)
	{
		this.shape = shape;
		this.fillType = fillType;
		flipped = false;
		reversed = false;
		focus = ((Shape) shape).getFill().getTextureAlignment();

		gradientStops = new IntKeyMap<PositionedEntry>();

		startColor = (Integer) this.shape.fetchShapeAttr(386);
		endColor = (Integer) this.shape.fetchShapeAttr(388);
	}

	/**
	 * Advances the running alpha value for one stop and may add an AlphaEffect to that stop,
	 * recording it under stopIndex so copyStopColor can reuse it.
	 */
	private double adjustStopPosition(double stopPosition, double startPosition, IdMap2<AlphaEffect> alphaEffects, int stopIndex)
	{
		// When both values are 65536, the incoming value is returned unchanged and no effect is
		// added.
		if (getStartValue() == 65536 && getEndValue() == 65536)
		{
			return startPosition;
		}

		double range = stopPosition - gradientStops.get(0).getPosition();
		PositionedEntry stop = gradientStops.getValueAt(stopIndex);
		double startStopPosition = stop.getPosition();
		// The span runs to the next stop's position; the last stop uses its own position, so its
		// span is zero.
		double endStopPosition = stopIndex < gradientStops.getCount() - 1 ? gradientStops.getValueAt(stopIndex + 1).getPosition() : startStopPosition;
		if (endStopPosition > stopPosition)
		{
			endStopPosition = stopPosition;
		}

		double a = Math.abs(endStopPosition - startStopPosition);
		double gradient = ((getEndValue() - getStartValue()) / (double) 65536);
		int startAlpha = getStartValue();
		// b is the constant alpha when both values match, otherwise the incoming running value.
		double b = getStartValue() == getEndValue() ? ((double) startAlpha / (double) 65536) : startPosition;
		// Example: start 0, end 65536, stops at 0 and 1.0, endPoint 1: the first stop gives a=1,
		// gradient=1, range=1, so 0 + 1*1/1 = 1.
		double newPosition = startPosition + (DoubleUtil.isZero(a) ? 0 : (gradient * a) / range);

		// A result outside 0..1 beyond the tolerance snaps to the end value over 65536.
		if ((newPosition < 0 && !DoubleUtil.isZero(newPosition)) || (newPosition > 1 && !DoubleUtil.areEqual(newPosition, 1)))
		{
			int endAlpha = getEndValue();
			newPosition = endAlpha / (double) 65536;
		}

		if (!DoubleUtil.areEqual(b, 1.0))
		{
			AlphaEffect alphaEffect = new AlphaEffect();
			alphaEffect.setValue(b);
			NodeUtils.addItem(stop.getShapeFormat().getTransforms(), alphaEffect);
			alphaEffects.set(stopIndex, alphaEffect);
		}

		return newPosition;
	}

	private GradientFillFormat buildFill()
	{
		GradientFillFormat fill = new GradientFillFormat();

		Fill shapeFill = ((Shape) shape).getFill();

		// isPathGradient is true only when fillType is 5 or 6.
		boolean isPathGradient = fillType == 5 || fillType == 6;

		boolean reverse = (Boolean) shape.fetchShapeAttr(442);
		fill.setReversed(!wordArt && reverse);

		// Path gradients use path geometry; other non-linear fills only when the shape is not word art.
		if (fillType != 7 && (isPathGradient || !wordArt))
		{
			PathGeometry path = new PathGeometry();
			Object pt = shape.getShapeAttrs().get(412);
			boolean hasPathProperty = pt != null && !isDefaultColors(shape);
			boolean convertToPathType = hasPathProperty && (Integer) pt == 0x40000000 + 11;
			// The non-short-circuit ORs pick path type 2 if attribute 412 matches the flag
			// constant, fillType is 5, or the shape is word art; otherwise 0.
			path.setPathType(convertToPathType | fillType == 5 | wordArt ? 2 : 0);
			// The guide rectangle uses the gradient angle and offset, and one minus each of them.
			path.setGuides(new RectTransform(shapeFill.getGradientAngle(), shapeFill.getGradientOffset(), 1 - shapeFill.getGradientAngle(), 1 - shapeFill.getGradientOffset()));
			fill.setColorModel(path);
		}
		else
		{
			LineConnection line = new LineConnection();
			boolean isLinear = fillType == 7;
			line.setScaled(isLinear);
			fill.setColorModel(line);
		}

		Color2 firstColor = shapeFill.getForeColorInternal();
		Color2 lastColor = ShapeColorResolver.resolveColor(shapeFill.getBackColorInternal(), (Shape) shape);

		// Order matters: computeReversed reads flipped, and buildStops reads flipped and the
		// normalised focus.
		computeFlipped();
		computeReversed();
		ArrayList<PositionedEntry> stops = buildStops(firstColor, lastColor);
		fill.setStops(stops);

		double angle = shapeFill.getScaleX();
		if (Math.abs(angle) > 360)
		{
			// The remainder keeps its sign, so -450 becomes -90.
			angle %= 360;
		}

		// Converts the fill angle into the gradient direction, compensating for the shape rotation.
		double rot = reverse ? 0 : shape.getRotation();
		double direction;
		// Examples with rot 0: angle 30 gives check 60 and direction 60; angle -45 gives check 45,
		// so 360-45 = 315; angle 120 gives check -30, so 360-30 = 330.
		if (!(angle > 0) && !DoubleUtil.isZero(angle))
		{
			double check = angle + 90 - rot;
			direction = check > 0 && !DoubleUtil.isZero(check) ? 360 - (angle + 90) - rot : Math.abs(angle) - 90 - rot;
		}
		else
		{
			double check = 90 - angle - rot;
			direction = check < 0 && !DoubleUtil.isZero(check) ? 360 - (angle - 90) - rot : 90 - angle - rot;
		}

		fill.setOpacity2(DoubleUtil.roundToInt(direction));
		return fill;
	}

	/**
	 * Examples: focus -30 becomes 70 with flipped set; 0 becomes 100 with flipped set; -100 passes
	 * zero twice and ends at 100 unflipped; 150 is reset to 100.
	 */
	private void computeFlipped()
	{
		flipped = false;
		Fill kFill = ((Shape) shape).getFill();
		if (focus < -100 || focus > 100)
		{
			focus = 100;
		}

		while (focus <= 0)
		{
			focus += 100;
			flipped = !flipped;
		}

		// A negative scale toggles flipped only when focus stays below 100.
		if (focus < 100 && kFill.getScaleX() < 0 && !DoubleUtil.isZero(kFill.getScaleX()))
		{
			flipped = !flipped;
		}
	}

	/**
	 * Starts from flipped, inverts it when attribute 412 is present and 0, and inverts again for
	 * non-default colours unless fillType is 5 or 7.
	 */
	private void computeReversed()
	{
		Object graphic = shape.getShapeAttrs().get(412);

		boolean hasPathProperty = (graphic != null && (Integer) graphic == 0);
		reversed = hasPathProperty ? !flipped : flipped;
		if (!isDefaultColors(shape) && fillType != 5 && fillType != 7)
		{
			reversed = !reversed;
		}
	}

	private static boolean isDefaultColors(ShapeBase shape)
	{
		int v1 = (Integer) shape.fetchShapeAttr(397);
		int v2 = (Integer) shape.fetchShapeAttr(398);
		return 0x8000 == v1 && 0x8000 == v2;
	}

	/**
	 * Example: focus 50 puts the start colour at keys 0 and 65536 and the end colour at key 32768
	 * (0.5); with focus 100 only the two end stops exist.
	 */
	private ArrayList<PositionedEntry> buildStops(Color2 start, Color2 end)
	{
		ResourceRef[] stops = (ResourceRef[]) shape.fetchShapeAttr(407);
		Color2 startColor = flipped ? end : start;
		Color2 endColor = flipped ? start : end;
		Color2 endStopColor = focus < 100 ? startColor : endColor;

		int endIndex = 65536;
		gradientStops.set(0, new PositionedEntry(0.0, com.drarorel.tika.asp.words.DmlColor.fromSolid(startColor)));
		gradientStops.set(65536, new PositionedEntry(1.0, com.drarorel.tika.asp.words.DmlColor.fromSolid(endStopColor)));

		if (focus < 100)
		{
			endIndex = DoubleUtil.roundToInt((focus / 100.0) * (double) 65536);
			gradientStops.set(endIndex, new PositionedEntry(focus / 100.0, com.drarorel.tika.asp.words.DmlColor.fromSolid(endColor)));
		}

		if (stops != null)
		{
			applyStops(stops);
		}

		return collectStops(endIndex);
	}

	/**
	 * Each ResourceRef supplies a colour (style) and a position in 65536ths (styleId).
	 */
	private void applyStops(ResourceRef[] stops)
	{
		double ratio = focus / 100.0;
		int focusPoint = (int) MathUtil.round(ratio * 65536);

		for (ResourceRef stop : stops)
		{
			com.drarorel.tika.asp.words.DmlColor color = com.drarorel.tika.asp.words.DmlColor.fromSolid(stop.style);
			if (focus < 100)
			{
				int startIndex = (int) MathUtil.round(stop.styleId * ratio);
				if (flipped)
				{
					startIndex = focusPoint - startIndex;
				}

				// The stop is mirrored about the focus point: with focus 50, styleId 0 yields keys
				// 0 and 65536, while styleId 65536 yields 32768 for both.
				int endIndex = focusPoint + (int) MathUtil.round(((focusPoint - startIndex) * (1 - ratio)) / ratio);
				if (endIndex > 65536)
				{
					endIndex = 65536;
				}

				PositionedEntry endStop = new PositionedEntry(endIndex / (double) 65536, color);
				PositionedEntry startStop = new PositionedEntry(startIndex / (double) 65536, color.copy());
				gradientStops.set(startIndex, startStop);
				gradientStops.set(endIndex, endStop);
			}
			else
			{
				// Without a focus split, one stop is placed, mirrored from the end when flipped.
				int index = flipped ? (65536 - stop.styleId) : stop.styleId;
				gradientStops.set(index, new PositionedEntry(index / (double) 65536, color));
			}
		}

		// For word art with a focus split, only stops at indexes 0 to 9 are kept.
		if (wordArt && focus < 100 && gradientStops.getCount() > 10)
		{
			for (int i = gradientStops.getCount() - 1; i > 9; i--)
			{
				gradientStops.removeAt(i);
			}
		}
	}

	/**
	 * When the running alpha already equals the end value, the entry is not the stop at endIndex,
	 * and the two values differ, the entry reuses an earlier effect; otherwise adjustStopPosition
	 * advances the running alpha.
	 */
	private ArrayList<PositionedEntry> collectStops(int endIndex)
	{
		ArrayList<PositionedEntry> gradientStops2 = new ArrayList<PositionedEntry>();
		IdMap2<AlphaEffect> stopAlphaEffects = new IdMap2<AlphaEffect>();

		int startAlpha = getStartValue();
		double prevAlpha = startAlpha / (double) 65536;
		int lastCopiedIndex = -1;
		double endPoint = endIndex / (double) 65536;

		for (int i = 0; i < gradientStops.getCount(); i++)
		{
			PositionedEntry entry = gradientStops.getValueAt(i);
			int endAlpha = getEndValue();
			if (DoubleUtil.areEqual(prevAlpha, endAlpha / (double) 65536) && !NodeUtils.areSame(entry, gradientStops.get(endIndex)) && endColor != startColor)
			{
				copyStopColor(entry, stopAlphaEffects, --lastCopiedIndex);
			}
			else
			{
				prevAlpha = adjustStopPosition(endPoint, prevAlpha, stopAlphaEffects, i);
				lastCopiedIndex = i;
			}

			NodeUtils.addItem(gradientStops2, entry);
		}

		return gradientStops2;
	}

	/**
	 * Does nothing for a negative index or an index with no recorded effect.
	 */
	private static void copyStopColor(PositionedEntry entry, IdMap2<AlphaEffect> alphaEffects, int previousStopIndex)
	{
		if (previousStopIndex < 0)
		{
			return;
		}

		if (alphaEffects.containsKey(previousStopIndex))
		{
			AlphaEffect ae = alphaEffects.get(previousStopIndex);
			NodeUtils.addItem(entry.getShapeFormat().getTransforms(), ae.getParentContext());
		}
	}

	private int getStartValue()
	{
		return reversed ? endColor : startColor;
	}

	private int getEndValue()
	{
		return reversed ? startColor : endColor;
	}
}
