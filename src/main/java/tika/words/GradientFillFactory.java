/*
 * Turns a shape's fill settings into a GradientFill made of a template (ShapeGeometry or
 * LinearGradientProps), an ordered list of colour stops and a rotation angle. build makes a fresh
 * factory for each call, because one pass fills the stop map and the swapped, reversed and offset
 * fields. buildFill calls normalizeOffset, then updateReversed, then buildStops. buildStops seeds
 * the stops, merges the extra stops from attribute 407 through applyStops and hands them to
 * collectStops. collectStops attaches AlphaEffect transforms derived from startColor and endColor.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.ColorValue;
import tika.words.internal.FloatArrayMap;
import tika.words.internal.MathUtil;
import tika.words.internal.MathUtil2;
import tika.words.internal.SparseArray;

import java.util.ArrayList;

final class GradientFillFactory
{
	static GradientFill build(ShapeWrapper5 shapeWrapper, int fillType)
	{
		GradientFillFactory i = new GradientFillFactory(shapeWrapper
				.getShapeBase(), fillType);
		i.wordArt = shapeWrapper.getShapeBase().isWordArt();
		return i.buildFill();
	}

	private GradientFillFactory(ShapeBase value, int fillType)
	{
		shape = value;
		this.fillType = fillType;
		swapped = false;
		reversed = false;
		offset = (((Shape)shape).getFill())
				.getFlip();
		stops = new SparseArray<GradientStop2>();
		startColor = ((Integer)shape
				.fetchShapeAttr(386))
				.intValue();
		endColor = ((Integer)shape
				.fetchShapeAttr(388))
				.intValue();
	}

	/**
	 * Advances prevPos by the share of the first-to-second colour range (in 1/65536 units) that
	 * lies between this stop and the next one, capped at position and divided by the distance from
	 * the first stop to position. A result outside [0, 1] snaps to the second colour. Unless the
	 * alpha is about 1, the stop also gets an AlphaEffect, recorded under currentIndex. Example
	 * with colours 0 and 65536, stops at 0, 0.5 and 1, and position 0.5: at index 0 the span is
	 * 0.5, so prevPos goes from 0 to 1.0 and the stop gets alpha 0.
	 */
	private double adjustStop(double position, double prevPos,
			FloatArrayMap<AlphaEffect> alphaTable, int currentIndex)
	{
		// When both colours are 65536, no alpha is added and prevPos passes through unchanged.
		if ((getFirstColor() == 65536)
				&& (getSecondColor() == 65536))
			return prevPos;
		double end = ((GradientStop2)stops.get(0))
				.getPosition();
		double diff = position - end;
		GradientStop2 currentStop = (GradientStop2)stops
				.valueAt(currentIndex);
		double start;
		if (currentIndex < stops.getCount() - 1)
			start = (stops.valueAt(currentIndex
					+ 1)).getPosition();
		else
			start = currentStop.getPosition();
		double stopPosition;
		if (start > position)
			stopPosition = position;
		else
			stopPosition = start;
		double masterDiff = Math.abs(stopPosition - currentStop
				.getPosition());
		int range = getSecondColor() - getFirstColor();
		double step = range / 65536.0;
		double alpha;
		if (getFirstColor() == getSecondColor())
			alpha = getFirstColor() / 65536.0;
		else
			alpha = prevPos;
		double fixedPosition;
		if (MathUtil.isNearZero(masterDiff))
			fixedPosition = 0.0;
		else
			fixedPosition = masterDiff * step / diff;
		prevPos += fixedPosition;
		if (((prevPos < 0.0) && (!MathUtil.isNearZero(
				prevPos)))
				|| ((prevPos > 1.0) && (!MathUtil.approxEquals(
						prevPos, 1.0))))
			prevPos = getSecondColor() / 65536.0;
		if (!MathUtil.approxEquals(alpha, 1.0))
		{
			AlphaEffect v = new AlphaEffect();
			v.setValue(alpha);
			CollectionUtil.add(currentStop.getColor()
					.getTransforms(), v);
			alphaTable.set(currentIndex, v);
		}
		return prevPos;
	}

	private GradientFill buildFill()
	{
		GradientFill gradientFill = new GradientFill();
		Fill fill = ((Shape)shape).getFill();
		boolean isLinear = (fillType == 5)
				|| (fillType == 6);
		boolean rotateWithShape = ((Boolean)shape.fetchShapeAttr(442))
				.booleanValue();
		gradientFill.setRotateWithShape(wordArt ? false
				: rotateWithShape);
		// A ShapeGeometry template is used unless the fill type is 7, or the shape is WordArt with
		// a non-linear type; those cases get LinearGradientProps.
		if ((fillType != 7) && ((isLinear) || (!wordArt)))
		{
			ShapeGeometry geometry = new ShapeGeometry();
			Object gradientShapeType = shape.getShapeAttrs().get(412);
			boolean gradientShapeAvailable = gradientShapeType != null;
			boolean isShape = (gradientShapeAvailable)
					&& (!isDefaultGradient(shape))
					&& (((Integer)gradientShapeType).intValue() == 1073741835);

			isShape |= fillType == 5;
			geometry.setPathType((isShape || wordArt) ? 2 : 0);
			double left = fill.getOffsetX();
			double top = fill.getOffsetY();
			geometry.setFillRect(new Matrix(left, top, 1.0 - left,
					1.0 - top));
			gradientFill.setTemplate(geometry);
		}
		else
		{
			LinearGradientProps props = new LinearGradientProps();
			props.setScaled(fillType == 7);
			gradientFill.setTemplate(props);
		}
		ColorValue c1 = fill.getForegroundColor();
		ColorValue c2 = NodeUtils.resolveColor(fill.getBackgroundColor(),
				(Shape)shape);
		// Order matters: normalizeOffset sets swapped and offset, updateReversed reads swapped,
		// and buildStops reads all three.
		normalizeOffset();
		updateReversed();
		ArrayList<GradientStop2> gradientStops = buildStops(c1, c2);
		gradientFill.setStops(gradientStops);
		double angle = fill.getRotation();
		if (Math.abs(angle) > 360.0)
			angle %= 360.0;
		// rotateWithShape is the raw attribute here, not the value forced to false for WordArt.
		double rotationAngle1 = !rotateWithShape ? shape.getRotation()
				: 0.0;
		double result;
		// With zero shape rotation, 45 gives 45. 135 gives -45 and so 360-45 = 315. -45 gives 45 >
		// 0 and so 315. -135 gives -45 and so 135-90 = 45.
		if ((angle > 0.0) || (MathUtil.isNearZero(angle)))
		{
			result = 90.0 - angle - rotationAngle1;
			if ((result < 0.0)
					&& (!MathUtil.isNearZero(result)))
				result = 360.0 - (angle - 90.0) - rotationAngle1;
		}
		else
		{
			result = angle + 90.0 - rotationAngle1;
			if ((result > 0.0)
					&& (!MathUtil.isNearZero(result)))
				result = 360.0 - (angle + 90.0) - rotationAngle1;
			else
				result = Math.abs(angle) - 90.0 - rotationAngle1;
		}
		result = MathUtil.normalizeAngle(result);
		gradientFill.setRotation(result);
		return gradientFill;
	}

	/**
	 * Brings offset into (0, 100], toggling swapped once per 100 added. -30 becomes 70 with
	 * swapped set, and 0 becomes 100 with swapped set. -100 becomes 100 with swapped cleared
	 * again. Values beyond ±100 become 100 with no toggle.
	 */
	private void normalizeOffset()
	{
		swapped = false;
		Fill fill = ((Shape)shape).getFill();
		if ((offset < -100) || (offset > 100))
			offset = 100;
		while (offset <= 0)
		{
			offset += 100;
			swapped = !swapped;
		}
		if ((offset < 100) && (fill.getRotation() < 0.0)
				&& (!MathUtil.isNearZero(
						fill.getRotation())))
			swapped = !swapped;
	}

	/**
	 * reversed starts true only when attribute 412 is present and 0. It is flipped if swapped is
	 * set, and flipped again for a non-default gradient unless the fill type is 5 or 7. This
	 * decides which of startColor and endColor getFirstColor returns.
	 */
	private void updateReversed()
	{
		Object gradientGeometry = shape.getShapeAttrs().get(412);
		reversed = gradientGeometry != null ? ((Integer)gradientGeometry)
				.intValue() == 0 : false;
		reversed = reversed ? !swapped : swapped;
		if ((!isDefaultGradient(shape)) && (fillType != 5)
				&& (fillType != 7))
			reversed = !reversed;
	}

	private static boolean isDefaultGradient(ShapeBase s)
	{
		int angle = ((Integer)s
				.fetchShapeAttr(397))
				.intValue();
		int focus = ((Integer)s
				.fetchShapeAttr(398))
				.intValue();
		return 32768 == angle ? 32768 == focus : false;
	}

	/**
	 * With offset below 100, the gradient runs from c1 to c2 at offset/100 and back to c1. For
	 * example, offset 50 gives c1 at key 0, c2 at 32768 and c1 at 65536. The key of the middle
	 * stop (65536 when there is none) lets collectStops recognise it.
	 */
	private ArrayList<GradientStop2> buildStops(ColorValue result1, ColorValue result2)
	{
		BindingPair[] gradientProps = (BindingPair[])shape
				.fetchShapeAttr(407);

		ColorValue c1 = swapped ? result2 : result1;
		ColorValue c2 = swapped ? result1 : result2;
		ColorValue end = offset < 100 ? c1 : c2;
		// stops are keyed by their position in 1/65536 units
		stops.set(0, new GradientStop2(0.0, AbstractColor.fromColor(c1)));
		stops.set(65536, new GradientStop2(1.0, AbstractColor.fromColor(end)));
		int index = 65536;
		if (offset < 100)
		{
			double position = offset / 100.0;
			index = MathUtil.round(position * 65536.0);
			stops.set(index, new GradientStop2(position, AbstractColor.fromColor(c2)));
		}
		if (gradientProps != null)
			applyStops(gradientProps);
		ArrayList<GradientStop2> list = collectStops(index);
		return list;
	}

	/**
	 * With a partial offset, each stop is scaled into the first segment and mirrored into the
	 * second. For example, offset 50 and index 16384 give start 8192 and end 32768 + 24576 =
	 * 57344, that is 0.125 and 0.875. With a full offset, the index is used directly, or 65536 -
	 * index when swapped. A stop landing on an occupied key replaces the stop there.
	 */
	private void applyStops(BindingPair[] list)
	{
		double increment = offset / 100.0;
		int threshold = (int)MathUtil2.roundValue(increment * 65536.0);
		for (BindingPair p : list)
		{
			AbstractColor ac = AbstractColor.fromColor(p.binding);
			if (offset < 100)
			{
				int absolutePosition = (int)MathUtil2.roundValue(p.index
						* increment);
				int start = swapped ? threshold - absolutePosition
						: absolutePosition;
				int reminder = (int)MathUtil2.roundValue((threshold - start)
						* (1.0 - increment) / increment);
				int end = reminder + threshold > 65536 ? 65536 : reminder + threshold;
				GradientStop2 endStop = new GradientStop2(end / 65536.0,
						ac);
				// The start stop takes its own copy of the colour, because later steps add
				// transforms to each stop's colour separately.
				GradientStop2 startStop = new GradientStop2(start / 65536.0,
						ac.copy());
				stops.set(start, startStop);
				stops.set(end, endStop);
			}
			else
			{
				int pos = swapped ? 65536 - p.index : p.index;
				stops.set(pos, new GradientStop2(pos / 65536.0, ac));
			}
		}
		// WordArt keeps at most ten stops
		if ((wordArt) && (offset < 100) && (stops.getCount() > 10))
			for (int i = stops.getCount() - 1; i > 9; i--)
				stops.removeAt(i);
	}

	/**
	 * Once prevPos reaches the second colour, every later stop except the middle one (when the
	 * colours differ) reuses the alpha of an earlier stop, with alphaIndex counting down, so the
	 * second half mirrors the first. In the offset-50 example, index 2 reuses the alpha 0 recorded
	 * at index 0.
	 */
	private ArrayList<GradientStop2> collectStops(int pos)
	{
		ArrayList<GradientStop2> list = new ArrayList<GradientStop2>();
		FloatArrayMap<AlphaEffect> alphaTable = new FloatArrayMap<AlphaEffect>();
		double prevPos = getFirstColor() / 65536.0;
		double position = pos / 65536.0;
		int alphaIndex = -1;
		for (int index = 0; index < stops.getCount(); index++)
		{
			GradientStop2 gradientStop = stops.valueAt(index);
			if ((MathUtil.approxEquals(
					prevPos, getSecondColor() / 65536.0))
					&& (!CollectionUtil.isEqual(gradientStop, stops.get(pos)))
					&& (endColor != startColor))
			{
				alphaIndex--;
				applyStopColor(gradientStop, alphaTable, alphaIndex);
			}
			else
			{
				prevPos = adjustStop(position, prevPos, alphaTable, index);
				alphaIndex = index;
			}
			CollectionUtil.add(list, gradientStop);
		}
		return list;
	}

	/**
	 * Does nothing once alphaIndex has dropped below 0, or when no alpha was recorded for that
	 * index.
	 */
	private static void applyStopColor(GradientStop2 gradientStop,
			FloatArrayMap<AlphaEffect> alphaTable, int alphaIndex)
	{
		if (alphaIndex < 0)
			return;
		if (alphaTable.containsKey(alphaIndex))
		{
			AlphaEffect alphaEffect = (AlphaEffect)alphaTable
					.get(alphaIndex);
			CollectionUtil.add(gradientStop.getColor()
					.getTransforms(), alphaEffect
					.getEffect());
		}
	}

	private int getFirstColor()
	{
		return reversed ? endColor : startColor;
	}

	private int getSecondColor()
	{
		return reversed ? startColor : endColor;
	}

	private boolean wordArt;

	/**
	 * Percentage for the middle stop; after normalizeOffset it lies in (0, 100], and 100 means
	 * there is no middle stop.
	 */
	private int offset;

	private boolean swapped;

	private boolean reversed;

	private int startColor;

	private int endColor;

	private int fillType;

	private ShapeBase shape;

	private SparseArray<GradientStop2> stops;
}
