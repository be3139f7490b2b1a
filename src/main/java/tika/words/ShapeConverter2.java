/*
 * Converts a shape backed by a DML typed shape into a new Shape that carries copies of its
 * attributes, run properties and children. applyStyles then chooses between two paths. Presets
 * that BwModeParser does not support are written as a recorded custom path with width and height
 * multipliers. Supported presets get a layout order, adjust values from PRESET_ADJUSTS scaled to
 * the output's proportions and written to attributes 327 onward, and a hidden flag for some
 * presets. The output field is shared by all helpers, so convertShape must create it before
 * applyStyles runs.
 */
package tika.words;

import tika.words.internal.FloatArrayMap;
import tika.words.internal.MathUtil;
import tika.words.internal.ObjectUtil;
import tika.words.internal.RoundingUtil;
import tika.words.internal.ShapeWrapper;
import tika.words.internal.StrokeStyle;

final class ShapeConverter2
{
	/**
	 * Maps a preset index to its default adjust values; it is filled only in the static block, and
	 * presets without an entry receive no adjust attributes.
	 */
	private static FloatArrayMap<int[]> PRESET_ADJUSTS = new FloatArrayMap<int[]>();
	/**
	 * Set by each call to convertShape and written to by every helper, so one instance must not
	 * convert two shapes at once.
	 */
	private Shape output;

	static
	{
		PRESET_ADJUSTS.put(52, new int[]{
				-1800, 0, -3600, 0, -3600, 0, -1800
		});

		PRESET_ADJUSTS.put(46, new int[]{
				-1800, 0, -3600, 0, -3600, 0, -1800
		});

		PRESET_ADJUSTS.put(190, new int[]{
				1350
		});

		PRESET_ADJUSTS.put(192, new int[]{
				1350
		});

		PRESET_ADJUSTS.put(200, new int[]{
				1350
		});

		PRESET_ADJUSTS.put(197, new int[]{
				1350
		});

		PRESET_ADJUSTS.put(49, new int[]{
				-1800, 0, -3600, 0, -3600, 0, -1800
		});

		PRESET_ADJUSTS.put(43, new int[]{
				-1800, 0, -3600, 0, -3600, 0, -1800
		});

		PRESET_ADJUSTS.put(55, new int[]{
				10800
		});

		PRESET_ADJUSTS.put(106, new int[]{
				6300, 24300
		});

		PRESET_ADJUSTS.put(38, new int[]{
				10800
		});

		PRESET_ADJUSTS.put(39, new int[]{
				10800, 10800
		});

		PRESET_ADJUSTS.put(40, new int[]{
				10800, 10800, 10800
		});

		PRESET_ADJUSTS.put(105, new int[]{
				10800, 18900, 16200
		});

		PRESET_ADJUSTS.put(103, new int[]{
				10800, 18900, 5400
		});

		PRESET_ADJUSTS.put(102, new int[]{
				10800, 18900, 16200
		});

		PRESET_ADJUSTS.put(104, new int[]{
				10800, 18900, 5400
		});

		PRESET_ADJUSTS.put(188, new int[]{
				1350
		});

		PRESET_ADJUSTS.put(67, new int[]{
				10800
		});

		PRESET_ADJUSTS.put(80, new int[]{
				14035, 0, 16200
		});

		PRESET_ADJUSTS.put(65, new int[]{
				18000
		});

		PRESET_ADJUSTS.put(15, new int[]{
				10800
		});

		PRESET_ADJUSTS.put(66, new int[]{
				10800
		});

		PRESET_ADJUSTS.put(77, new int[]{
				7565, 0, 5400
		});

		PRESET_ADJUSTS.put(69, new int[]{
				10800
		});

		PRESET_ADJUSTS.put(81, new int[]{
				5603, 0, 5400
		});

		PRESET_ADJUSTS.put(57, new int[]{
				4050
		});

		PRESET_ADJUSTS.put(94, new int[]{
				10800
		});

		PRESET_ADJUSTS.put(53, new int[]{
				0, 3600
		});

		PRESET_ADJUSTS.put(54, new int[]{
				0, 18000
		});

		PRESET_ADJUSTS.put(13, new int[]{
				10800
		});

		PRESET_ADJUSTS.put(78, new int[]{
				14035, 0, 16200
		});

		PRESET_ADJUSTS.put(58, new int[]{
				2700
		});

		PRESET_ADJUSTS.put(93, new int[]{
				10800
		});

		PRESET_ADJUSTS.put(68, new int[]{
				10800
		});

		PRESET_ADJUSTS.put(79, new int[]{
				7565, 0, 5400
		});

		PRESET_ADJUSTS.put(70, new int[]{
				0, 10800
		});

		PRESET_ADJUSTS.put(82, new int[]{
				5603, 0, 5400
		});

		PRESET_ADJUSTS.put(64, new int[]{
				2700
		});

		PRESET_ADJUSTS.put(63, new int[]{
				6300, 24300
		});

		PRESET_ADJUSTS.put(61, new int[]{
				6300, 24300
		});

		PRESET_ADJUSTS.put(62, new int[]{
				6300, 24300
		});
	}

	/**
	 * Expects exactly 2*count measurer entries and evaluates the second half; for count 3 it needs
	 * 6 entries and reads indexes 3, 4 and 5. Placeholder entries stay 0, and a size mismatch
	 * returns an empty array, which makes applyAdjustments fall back to the table defaults.
	 */
	private static int[] readAdjustValues(int count, Measurer measurer)
	{
		if (measurer.getEntries().size() != count << 1)
			return new int[0];

		int[] values = new int[count];

		for (int i = 0; i < count; i++)
		{
			if (count + i > measurer.getEntries().size())
				break;

			AdjustValue entry = (AdjustValue)measurer.getEntries().get(count + i);
			if (!entry.isPlaceholder())
				values[i] = (int)entry.getFormula().evaluate(measurer);
		}

		return values;
	}

	/**
	 * Scales numerator/denominator by 21600, so width 300 and height 100 give 64800; a zero
	 * denominator yields plain 21600 instead of dividing.
	 */
	private static double scaledRatio(double numerator, double denominator)
	{
		if (MathUtil.isZero(denominator))
			return FULL_ANGLE;

		return FULL_ANGLE * (numerator / denominator);
	}

	private static int FULL_ANGLE = 21600;

	final Shape convertShape(Shape shape, boolean keepWrapper) throws Exception
	{
		if (shape.getTextBoxLink().getKind() != 0 && shape.getTextBoxLink().getKind() != 1)
			shape.getTextBoxLink().getKind();

		PropertySource attrs = shape.getShapeAttrs();
		PropertySource copy = (PropertySource)attrs.copy();
		this.output = new Shape(shape.getDocument());
		output.setShapeAttrs(copy);
		output.setRunAttrs((RunProperties2)shape.getRunAttrs().copy());

		// When the border's node starts with a node of type 18, that shape applies property 781
		// using the copied attributes.
		BorderComplexAttr borderAttr = output.getRunAttrs().getBorderComplexAttr();
		if (borderAttr != null && borderAttr.getNode() != null)
		{
			Node firstChild = borderAttr.getNode().getFirstChild();
			if (firstChild != null && firstChild.getNodeType() == 18)
			{
				Shape borderShape = (Shape)firstChild;
				borderShape.getShapeAttrs().applyPropertyValue(copy, 781);
			}
		}

		// Styles run after the output shape exists and before the children are appended, because
		// applyStyles writes straight into output.
		applyStyles(shape);

		for (Node child : (NodeCollection<Node>)shape.getChildNodes())
			output.appendChild(child.deepClone(true));

		// The visitor runs over the output only after the deep-cloned children are attached, so it
		// reaches them as well.
		output.accept(new FieldPropertyStripper());
		if (shape.getImageData().getImageBytes() != null)
		{
			// The image bytes go to attribute 4102 when the text box link is an ImageFillHolder,
			// and to 4110 otherwise.
			int type = shape.getTextBoxLink() instanceof ImageFillHolder ? 4102 : 4110;
			output.setShapeAttr(type, shape.getImageData().getImageBytes());
		}

		return output;
	}

	private void applyStyles(Shape shape) throws Exception
	{
		// Precondition: the shape's text box link must be a DmlTypedShape, or this cast throws
		// ClassCastException.
		DmlTypedShape typed = (DmlTypedShape)shape.getTextBoxLink();
		DocumentContext docContext = new DocumentContext(shape.getDocument(), new ShapeRenderSettings());
		StyleRefs margins = typed.getMargins();
		// A missing margins object is replaced with an empty StyleRefs, so the item context always
		// receives a non-null value.
		if (margins == null)
			margins = new StyleRefs();

		PlotItemContext itemContext = new PlotItemContext(typed, docContext, margins);
		int presetIndex = BwModeParser.presetIndex(typed.getHeader().getPresetCode());

		// An offset-positioned shape with preset 1 is handled as preset 202.
		if (shape.isOffsetPositioned() && presetIndex == 1)
			presetIndex = 202;

		if (!BwModeParser.isSupported(presetIndex))
		{
			double widthMultiplier = FULL_ANGLE;
			double heightMultiplier = FULL_ANGLE;
			// Presets 0 and 100 keep both multipliers at 21600; any other preset stretches the
			// longer side. For width 300 and height 100, ratio 64800 becomes the width multiplier.
			// For width 100 and height 300, ratio 7200 is smaller, so the height multiplier
			// becomes scaledRatio(300, 100), which is 64800. Equal sides leave both at 21600.
			if (presetIndex != 0 && presetIndex != 100)
			{
				double ratio = scaledRatio(typed.getWidthInt(), typed.getHeightInt());
				if (!MathUtil.nearlyEqual(ratio, FULL_ANGLE))
				{
					if (ratio > FULL_ANGLE)
						widthMultiplier = ratio;
					else
						heightMultiplier = scaledRatio(typed.getHeightInt(), typed.getWidthInt());
				}
			}

			ShapeRenderContext context = new ShapeRenderContext(
					widthMultiplier,
					heightMultiplier,
					typed.getFrameProperties(),
					typed.getCharStyle(),
					itemContext,
					typed.getHeader().getHeaderFlag());

			// Shapes without a preset are written out as a custom path
			PathRecorder recorder = new PathRecorder(shape, context);
			output.setShapeAttr(326, recorder.getCommands());
			output.setShapeAttr(325, recorder.getPoints());
			// The multipliers are rounded to ints so the stored values match the scale used by the
			// recorder.
			output.setShapeAttr(4127, (int)RoundingUtil.roundValue(widthMultiplier));
			output.setShapeAttr(4128, (int)RoundingUtil.roundValue(heightMultiplier));
		}
		else
		{
			output.setLayoutOrder(presetIndex);
			applyPresetAdjusts(presetIndex, typed.getHeader().getHeaderFlag());
			applyHiddenFlag(presetIndex);
		}

		StrokeStyle stroke;
		// The stroke width is truncated to an int; attribute 448 is set only when the stroke fill
		// contains a ShapeWrapper.
		if (typed.getFrameProperties() != null && (stroke = typed.getFrameProperties().createShape(itemContext, false)) != null)
		{
			output.setShapeAttr(459, (int)stroke.getLineWidth());
			ShapeWrapper wrapper = ObjectUtil.findOfType(stroke.getFill(), ShapeWrapper.class);
			if (wrapper != null)
				output.setShapeAttr(448, wrapper.getSegment());
		}

		// A character style with fill type 0 is skipped, and the attribute stays as copied from
		// the source.
		if (typed.getCharStyle() != null && typed.getCharStyle().getFillType() != 0)
			output.setShapeAttr(385, typed.getCharStyle().evaluate(itemContext));
	}

	/**
	 * Presets missing from the table get no adjusts. 66, 67 and 69 use the symmetric rule, 102 to
	 * 105 use the guide-based rule, and every other preset uses the ratio rule.
	 */
	private void applyPresetAdjusts(int presetIndex, Measurer headerFlag)
	{
		int[] adjusts;
		if ((adjusts = PRESET_ADJUSTS.get(presetIndex)) == null)
			return;

		switch (presetIndex)
		{
			case 66:
			case 67:
			case 69:
				setSymmetricAdjusts(adjusts, presetIndex != 67);
				break;

			case 102:
			case 103:
			case 104:
			case 105:
				applyAdjustments(adjusts, headerFlag);
				break;

			default:
				applyRatioAdjusts(adjusts);
		}
	}

	// Adjust values go to consecutive shape attributes starting at 327
	private void setSymmetricAdjusts(int[] adjusts, boolean flag)
	{
		for (int i = 0; i < adjusts.length; i++)
		{
			// For preset 67 the table value is kept when the shape is wider than tall; for 66 and
			// 69 it is kept when it is not. For example, preset 66 at 200 by 100 subtracts
			// computeAdjustDelta from 10800.
			boolean wider = output.getWidth() > output.getHeight();
			boolean keepOriginal = flag ? !wider : wider;
			int value = keepOriginal
					? adjusts[i]
					: adjusts[i] - ShapePresets.computeAdjustDelta(output.getWidth(), output.getHeight(), adjusts[i]);

			output.setShapeAttr(i + 327, value);
		}
	}

	private void applyRatioAdjusts(int[] adjusts)
	{
		for (int i = 0; i < adjusts.length; i++)
		{
			// Zero entries are skipped, which leaves those attributes untouched; for example,
			// positions 1, 3 and 5 of the seven-value presets.
			if (adjusts[i] == 0)
				continue;

			// When the truncated height/width quotient is 1, as with a square, the table value is
			// kept; otherwise the value becomes 21600 minus the table value times height/width.
			int ratio = (int)(output.getHeight() / output.getWidth());
			int value;
			if (ratio != 1)
				value = (int)(FULL_ANGLE - adjusts[i] * (output.getHeight() / output.getWidth()));
			else
				value = adjusts[i] * ratio;

			output.setShapeAttr(i + 327, value);
		}
	}

	private void applyAdjustments(int[] adjusts, Measurer measurer)
	{
		boolean wider = output.getWidth() > output.getHeight();
		boolean isArrow102 = output.getShapeType() == 102;
		boolean isArrow103 = output.getShapeType() == 103;
		boolean isArrow104 = output.getShapeType() == 104;
		boolean isArrow105 = output.getShapeType() == 105;

		// ratio is the short side over the long side, and complement measures how far the shape is
		// from square; a square gives complement 0, so the table defaults stay unchanged.
		double ratio = wider ? output.getHeight() / output.getWidth() : output.getWidth() / output.getHeight();
		double complement = 1.0 - ratio;

		int[] computed = readAdjustValues(adjusts.length, measurer);
		// Measured guide values are used only when readAdjustValues returned one value per table
		// entry; the empty array on a mismatch selects the complement-scaled defaults.
		boolean useComputed = computed.length == adjusts.length;

		for (int i = 0; i < adjusts.length; i++)
		{
			double adjusted = useComputed
					? computeGuideValue(isArrow102, isArrow103, isArrow104, isArrow105, wider, i, computed, ratio)
					: computeAdjustedValue(isArrow102, isArrow103, isArrow104, isArrow105, adjusts, i, wider, complement);

			output.setShapeAttr(i + 327, (int)RoundingUtil.roundValue(adjusted));
		}
	}

	private static double computeAdjustedValue(
			boolean arrow102,
			boolean arrow103,
			boolean arrow104,
			boolean arrow105,
			int[] adjusts,
			int index,
			boolean wider,
			double complement)
	{
		double value = adjusts[index];
		// The arrow type and the orientation select which guide indexes are scaled. For example, a
		// wider 104 or 105 scales indexes 0 and 1, and a wider 103 negates index 2.
		boolean scalePrimary = wider && (arrow104 || arrow105) || !wider && (arrow102 || arrow103);
		boolean scaleSecondary = arrow105 && !wider || arrow102 && wider;
		boolean scaleTertiary = arrow104 && !wider || arrow103 && wider;

		double factor = computeGuideFactor(index, scalePrimary, scaleSecondary, scaleTertiary, complement);
		return value + value * factor;
	}

	/**
	 * Only the first matching branch applies. With complement 0.5 and index 0 primary, a table
	 * value of 10800 becomes 10800 + 10800*0.5 = 16200, and index 2 tertiary gives 10800 - 5400 =
	 * 5400.
	 */
	private static double computeGuideFactor(int index, boolean primary, boolean secondary, boolean tertiary, double complement)
	{
		double factor;
		if (index == 0 && primary)
			factor = 1.0;
		else if (index == 1 && primary)
			factor = 1.0 / 7;
		else if (index == 2 && secondary)
			factor = 0.3333333333333333;
		else if (index == 2 && tertiary)
			factor = -1.0;
		else
			factor = 0.0;

		return complement * factor;
	}

	private static double computeGuideValue(
			boolean arrow102,
			boolean arrow103,
			boolean arrow104,
			boolean arrow105,
			boolean wider,
			int index,
			int[] computed,
			double ratio)
	{
		double value = FULL_ANGLE;
		// unit converts measured values, scaled by 100000, into the 21600 scale: 0.216 per
		// measured unit.
		double unit = FULL_ANGLE / 100000.0;
		boolean scalePrimary = (arrow102 || arrow103) && wider || (arrow104 || arrow105) && !wider;

		switch (index)
		{
			case 0:
				// Example: computed[1] = 25000 with scalePrimary gives 21600 - 25000*0.216 =
				// 16200; without it, the subtraction is also multiplied by ratio.
				value -= computed[1] * unit * (scalePrimary ? 1.0 : ratio);
				return value;
			case 1:
				value += (computed[0] - computed[1]) * (unit / 2.0) * (scalePrimary ? 1.0 : ratio);
				return value;
			case 2:
			{
				double scaled = computed[2] * (scalePrimary ? ratio : 1.0) * unit;
				// For 102 and 105, index 2 is mirrored as 21600 minus the scaled value.
				if (arrow102 || arrow105)
					scaled = FULL_ANGLE - scaled;

				value = scaled;
				return value;
			}
			default:
				return value;
		}
	}

	private void applyHiddenFlag(int presetIndex)
	{
		switch (presetIndex)
		{
			case 85:
			case 86:
			case 87:
			case 88:
			case 185:
			case 186:
				// Presets 85 to 88, 185 and 186 get attribute 443 set to TRUE; any other preset
				// leaves it unset.
				output.setShapeAttr(443, Boolean.TRUE);
				return;
		}
	}
}
