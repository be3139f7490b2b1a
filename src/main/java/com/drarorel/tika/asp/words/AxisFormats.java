/*
 * Helps lay out and draw chart parts. Text sizes come from one scaled font: the data source's
 * first font is overwritten with the text-body base style, then the build context resolves it.
 * Strokes and fills come from a line or fill format when it has content, else from the render
 * state's defaults. Spreadsheet-style number and date codes become java.text.DecimalFormat or date
 * patterns, with a culture read from any [$-...] locale token. Title text is split into single-run
 * paragraphs, unescaped, and shortened with "..." to fit. Layout rectangles, bar widths, totals
 * and interpolation read the chart size packed in the context's size bits.
 */
package com.drarorel.tika.asp.words;

import java.util.ArrayList;

import com.drarorel.tika.asp.words.internal.AbstractShape;
import com.drarorel.tika.asp.words.internal.ArrayUtil;
import com.drarorel.tika.asp.words.internal.Color2;
import com.drarorel.tika.asp.words.internal.ColorValue;
import com.drarorel.tika.asp.words.internal.DateValue;
import com.drarorel.tika.asp.words.internal.DoubleUtil;
import com.drarorel.tika.asp.words.internal.DrawCanvas;
import com.drarorel.tika.asp.words.internal.FillFormat2;
import com.drarorel.tika.asp.words.internal.FixedPoint;
import com.drarorel.tika.asp.words.internal.FloatUtil;
import com.drarorel.tika.asp.words.internal.GradientStop;
import com.drarorel.tika.asp.words.internal.ImageNode;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.RectF;
import com.drarorel.tika.asp.words.internal.RegexMatcher;
import com.drarorel.tika.asp.words.internal.RegexPattern;

import com.drarorel.tika.asp.words.internal.Drawable;
import com.drarorel.tika.asp.words.internal.ScaledFont;
import com.drarorel.tika.asp.words.internal.ShapeNode;
import com.drarorel.tika.asp.words.internal.SplitFlags;
import com.drarorel.tika.asp.words.internal.StringUtil2;
import com.drarorel.tika.asp.words.internal.StrokeStyle;
import com.drarorel.tika.asp.words.internal.ValueNode3;

/** 图表渲染辅助方法：字体度量、线条与填充样式、数字与日期格式、标题文本处理等 */
final class AxisFormats
{
	/**
	 * Each measurement goes through scaledFont, so it copies the base text style into the source's
	 * first font again before asking the context for a font.
	 */
	static float lineHeight(ChartDataSource source, ChartBuildContext context) throws Exception
	{
		return scaledFont(source, context).getSize();
	}

	static float ascent(ChartDataSource source, ChartBuildContext context) throws Exception
	{
		return scaledFont(source, context).getAscentPoints();
	}

	static float descent(ChartDataSource source, ChartBuildContext context) throws Exception
	{
		return scaledFont(source, context).getDescentPoints();
	}

	static float textHeight(ChartDataSource source, ChartBuildContext context) throws Exception
	{
		return scaledFont(source, context).getHeightPoints();
	}

	static float textWidth(String text, ChartDataSource source, ChartBuildContext context) throws Exception
	{
		return scaledFont(source, context).getTextWidthPoints(text);
	}

	/**
	 * 91440 EMU over 12700 EMU per point is 7.2 points, added once on each side, so a word 50
	 * points wide measures 64.4.
	 */
	static float paddedTextWidth(String text, ChartDataSource source, ChartBuildContext context) throws Exception
	{
		final float padding = 91440.0F / 12700.0F;
		return textWidth(text, source, context) + padding + padding;
	}

	static ScaledFont scaledFont(ChartDataSource source, ChartBuildContext context) throws Exception
	{
		return resolveFont(source, context.getMetrics().getTextBodyStyle().getBaseText(), context);
	}

	/**
	 * The source's first font is assigned from fontKey in place, not copied, so the returned font
	 * reflects fontKey as assigned and any earlier settings on that shared font are replaced.
	 */
	private static ScaledFont resolveFont(ChartDataSource source, RunProperties fontKey, ChartBuildContext context)
			throws Exception
	{
		source.getFirstFont().assignFrom(fontKey);
		return context.getScaledFont(source.getFirstFont());
	}

	/**
	 * Unlike the other measurements, this takes the run properties directly and wraps any checked
	 * exception from the context in a RuntimeException, so callers need not declare Exception.
	 */
	static float lineSpacingOf(RunProperties fontKey, ChartBuildContext context)
	{
		try
		{
			return context.getScaledFont(fontKey).getLineSpacingPoints();
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	static float lineSpacing(ChartDataSource source, ChartBuildContext context) throws Exception
	{
		return scaledFont(source, context).getLineSpacingPoints();
	}

	/**
	 * Border strokes get no cap or join defaults; lineStroke below takes the same path with them.
	 */
	static StrokeStyle borderStroke(ChartShapeProperties properties, RenderState shape, int index) throws Exception
	{
		LineFormat lineFormat = properties.getLineFormat();
		return resolveStroke(lineFormat, shape, index, false);
	}

	static StrokeStyle lineStroke(LineFormat lineFormat, RenderState shape, int index) throws Exception
	{
		return resolveStroke(lineFormat, shape, index, true);
	}

	private static StrokeStyle resolveStroke(LineFormat lineFormat, RenderState shape, int index,
			boolean applyDefaults) throws Exception
	{
		return buildStroke(lineFormat, shape, index, applyDefaults, false);
	}

	/**
	 * adjusted is handed to the line format's createStroke and is true only for the chart-type-8
	 * weight change in applyPointStroke.
	 */
	private static StrokeStyle buildStroke(LineFormat lineFormat, RenderState shape, int index,
			boolean applyDefaults, boolean adjusted) throws Exception
	{
		StrokeStyle stroke;
		// A missing format, or one with no properties set, falls back to the render state's own
		// line for this index.
		if (lineFormat == null || lineFormat.getPropertyCount() <= 0)
			stroke = shape.buildLine(index);
		else
		{
			shape.applyLineStyle(lineFormat, index);
			// Label info on the shared renderer is cleared before the format builds the stroke
			// from that renderer.
			shape.getShapeRenderer().setLabelInfo(null);
			stroke = lineFormat.createStroke(shape.getShapeRenderer(), adjusted);
		}

		// A null stroke becomes an empty-colour, zero-width stroke, so callers can always read its
		// width and fill.
		if (stroke == null)
			stroke = new StrokeStyle(Color2.EMPTY, 0.0F);

		if (applyDefaults)
			applyStrokeDefaults(lineFormat, stroke);

		return stroke;
	}

	/**
	 * Property 3 gates the three caps and property 6 the join; whatever the format sets explicitly
	 * is left as the format built it, and only the rest is set to style 2.
	 */
	private static void applyStrokeDefaults(LineFormat lineFormat, StrokeStyle stroke)
	{
		if (lineFormat == null || !lineFormat.hasProperty(3))
		{
			stroke.setEndCap(2);
			stroke.setStartCap(2);
			stroke.setDashCap(2);
		}

		if (lineFormat == null || !lineFormat.hasProperty(6))
			stroke.setLineJoin(2);

	}

	static FillFormat2 borderFill(ChartShapeProperties properties, RenderState shape, int index, Drawable node)
			throws Exception
	{
		FormatSource fillFormat = properties.getFillFormat();
		return buildFill(fillFormat, shape, index, node);
	}

	private static FillFormat2 buildFill(FormatSource fillFormat, RenderState shape, int index, Drawable node)
			throws Exception
	{
		// The render state's fill is built first and kept only when the format's fill type is 6;
		// any other type replaces it with the format's own fill.
		FillFormat2 fill = shape.buildFill(index, node);
		if (fillFormat.getFillType() != 6)
		{
			shape.getShapeRenderer().setLabelInfo(null);
			fill = fillFormat.createFill(shape.getShapeRenderer());
		}

		// The transform step runs on both paths, whichever fill was kept.
		applyRectTransform(fill, shape.getShapeRenderer().getBounds());
		return fill;
	}

	/**
	 * Only fill type 2, cast to ImageNode, is touched: its transform is scaled by the bounds'
	 * width and height, so 120×80 bounds scale it by 120 and 80.
	 */
	private static void applyRectTransform(FillFormat2 fill, RectF bounds)
	{
		if (fill != null && fill.getFillType() == 2)
		{
			ImageNode image = (ImageNode)fill;
			image.getTransform().scale(bounds.getWidth(), bounds.getHeight(), 1);
		}

	}

	/**
	 * A stroke whose fill is empty borrows the shape's fill and switches to line join 1; with no
	 * stroke, or no shape fill, nothing changes.
	 */
	static void ensureFill(ShapeNode node)
	{
		if (node.getStroke() != null && node.getStroke().getFill().isEmpty())
		{
			if (node.getFill() == null)
				return;

			node.getStroke().setFill(node.getFill());
			node.getStroke().setLineJoin(1);
		}

	}

	static void applyPointStroke(ShapeNode node, ChartDataPoint point, RenderState shape, int index)
			throws Exception
	{
		// The fill format first passes through applyLabelStyle with the point's extension, so a
		// picture fill may be set to tile or stretch, on a copy.
		node.setFill(buildFill(applyLabelStyle(point.getFormat().getFillFormat(), point.getExtension()), shape, index, node));
		LineFormat lineFormat = point.getFormat().getLineFormat();
		int chartType = point.getChart().getChartType();
		// For chart type 8 the line weight is scaled on a copy, so the point's own format keeps
		// its weight. Explosion 0 gives 0.35 of the weight; explosion 25 gives 0.3661·e^(-0.1) ≈
		// 0.331. The factor falls as explosion grows.
		if (chartType == 8)
		{
			lineFormat = point.getFormat().getLineFormat().copy();
			lineFormat.setWeight(lineFormat.getWeight() * (point.getExplosion() == 0 ? 0.35F
					: 0.3661F * Math.exp(-0.004 * (float)point.getExplosion())));
			node.setStroke(buildStroke(lineFormat, shape, index, true, true));
		}
		else
			node.setStroke(resolveStroke(lineFormat, shape, index, true));
	}

	static void applyAxisStroke(ShapeNode node, ChartShapeProperties properties, LabelOptions options,
			RenderState shape, int index) throws Exception
	{
		// The fill takes label styling from options, while the stroke gets no cap or join
		// defaults.
		node.setFill(buildFill(applyLabelStyle(properties.getFillFormat(), options), shape, index, node));
		LineFormat lineFormat = properties.getLineFormat();
		node.setStroke(resolveStroke(lineFormat, shape, index, false));
	}

	static void applyPointEffects(ShapeNode node, DrawCanvas canvas, ChartDataPoint point, RenderState shape,
			int index) throws Exception
	{
		applyPointStroke(node, point, shape, index);
		// Effects run after stroke and fill are set, because applyEffects checks them for
		// transparency.
		applyEffects(node, canvas, point.getFormat(), shape);
	}

	/**
	 * For a line (an open path of a line series): the stroke from the point's line format, with
	 * the cap and join defaults, then the effects; the path gets no fill.
	 */
	static void applyLineFormat(ShapeNode node, DrawCanvas canvas, ChartDataPoint point, RenderState shape,
			int index) throws Exception
	{
		node.setStroke(resolveStroke(point.getFormat().getLineFormat(), shape, index, true));
		applyEffects(node, canvas, point.getFormat(), shape);
	}

	/** The width of the stroke the properties' line format gives. */
	static float resolveLineWidth(ChartShapeProperties properties, RenderState shape, int index) throws Exception
	{
		return borderStroke(properties, shape, index).getWidth();
	}

	static void applyEffects(ShapeNode node, DrawCanvas canvas, ChartShapeProperties properties, RenderState shape)
			throws Exception
	{
		// With no effects, the node is appended to the canvas as is. Otherwise it is handed to
		// EffectRenderer with 12700 (EMU per point) and a flag for whether any fill is
		// translucent.
		EffectList effects = pickEffectList(properties, shape);
		if (effects != null && effects.getCount() != 0)
		{
			boolean transparent = hasTransparency(node);
			EffectRenderer.renderShape(effects, node, canvas, shape.getContext().getLayoutContext(), 12700,
					null, transparent);
		}
		else
			canvas.append(node);

	}

	private static EffectList pickEffectList(ChartShapeProperties properties, RenderState shape) throws Exception
	{
		// The properties' own list wins when it has entries; otherwise the render state's effect
		// list is used, which may be null.
		EffectList own = properties.getTabList();
		EffectList inherited = shape.getEffect() != null ? shape.getEffect().getEffectList() : null;
		return own == null || own.getCount() == 0 ? inherited : own;
	}

	private static boolean hasTransparency(ShapeNode node)
	{
		// The stroke's fill is checked first; a node with no stroke depends only on its fill.
		if (node.getStroke() != null && hasTransparentStop(node.getStroke().getFill()))
			return true;
		else
			return hasTransparentStop(node.getFill());
	}

	private static boolean hasTransparentStop(FillFormat2 fill)
	{
		// A null fill counts as transparent, so a node without a fill is treated as translucent.
		if (fill == null)
			return true;
		else
			switch (fill.getFillType())
			{
			// Type 0 is read as a single colour value; alpha below 255 means partly transparent.
			case 0:
				if (((ValueNode3)fill).getValue().getAlpha() < 255)
					return true;
				else
					return false;
			case 1:
			case 2:
			// Types 1, 2 and any unknown type count as opaque.
			default:
				break;
			// Types 3 and 4 are read as gradients; any one stop with alpha below 255 is enough.
			case 3:
			case 4:
				AbstractShape gradient = (AbstractShape)fill;
				GradientStop[] stops;
				int count = (stops = gradient.getSegments()).length;

				for (int i = 0; i < count; ++i)
				{
					GradientStop stop = stops[i];
					if (stop.getColor().getAlpha() < 255)
						return true;
				}
			}

		return false;
	}

	static boolean hasVisibleStyle(ShapeNode node)
	{
		// True when the fill or the stroke's fill is non-null and non-empty.
		return !isFilled(node.getFill()) && !hasLineFill(node.getStroke()) ? false : true;
	}

	private static boolean isFilled(FillFormat2 fill)
	{
		return fill != null && !fill.isEmpty();
	}

	private static boolean hasLineFill(StrokeStyle stroke)
	{
		return stroke != null && isFilled(stroke.getFill());
	}

	/**
	 * Works on a copy, so the source format is never changed. Without options, or when the copy is
	 * not a DecorationFormat, the original is returned.
	 */
	private static FormatSource applyLabelStyle(FormatSource fillFormat, LabelOptions options)
	{
		if (options == null)
			return fillFormat;
		else
		{
			DecorationFormat decoration = NodeUtils.safeCast(fillFormat.copy(),
					DecorationFormat.class);
			if (decoration == null)
				return fillFormat;
			else
			{
				// Picture formats 0 (stack) and 1 (stackScale) tile the picture; every other value
				// (stretch) stretches it.
				switch (options.getPrecision())
				{
				case 0:
				case 1:
					decoration.setStretch(new DecorationStyleA());
					break;
				default:
					decoration.setStretch(new DecorationStyleB());
				}

				return decoration;
			}
		}
	}

	/**
	 * Indexes come in (start, length) pairs: {0, 3, 5, 2} gives points 0–2 and points 5–6 as two
	 * arrays. An odd count throws.
	 */
	static ArrayList<long[]> splitSegments(long[] points, int[] segmentIndexes)
	{
		int i;
		if ((i = segmentIndexes.length % 2) > 0)
			throw new IllegalArgumentException("Length of segment indexes array must be even.");
		else
		{
			ArrayList segments = new ArrayList();

			for (i = 0; i < segmentIndexes.length; i += 2)
			{
				int start = segmentIndexes[i];
				int length = segmentIndexes[i + 1];
				long[] segment = new long[length];
				ArrayUtil.copy(points, start, segment, 0, length);
				NodeUtils.addItem(segments, segment);
			}

			return segments;
		}
	}

	/**
	 * For each point index, sums absolute values across all series in the group, with NaN points
	 * adding 0. Each zero total is then set to 1, so dividing by it never divides by zero. Values
	 * 3 and -5 at index 0 give 8.
	 */
	static double[] absoluteTotals(ChartGroupBase group)
	{
		double[] totals = new double[group.getMaxPointCount()];

		for (ChartSeries series : group.getSeries())
		{
			for (int i = 0; i < totals.length; ++i)
			{
				ChartValuePoint cell = series.getFormatSource().getPoint(i);
				totals[i] += Math.abs(ChartValuePoint.isNaNPoint(cell) ? 0.0D : cell.getValue());
			}
		}

		for (int i = 0; i < totals.length; ++i)
			if (DoubleUtil.isZero(totals[i]))
				totals[i] = 1.0D;

		return totals;
	}

	static int lineCount(float size, ChartDataSource source, ChartBuildContext context) throws Exception
	{
		return lineCountFor(size, scaledFont(source, context).getAscentPoints());
	}

	/**
	 * A size at least equal to the ascent gives 1; otherwise ascent over size plus one, truncated.
	 * Size 4 and ascent 10 give (int)3.5 = 3.
	 */
	static int lineCountFor(float size, float ascent)
	{
		return size >= ascent ? 1 : (int)(ascent / size + 1.0F);
	}

	private static String normalizeDateFormat(String format)
	{
		// Every m becomes M first; the two lowercaseToken passes then lower again the M that
		// follows an hour or precedes seconds. "h:mm AM/PM" becomes "h:MM AM/PM", then "h:mm",
		// then "h:mm tt".
		format = MessageFormatter.replace(format, 'm', 'M');
		format = lowercaseToken(format, true);
		format = lowercaseToken(format, false);
		format = format.replace("AM/PM", "tt");
		// A [$-F800] or [$-F400] token anywhere replaces the whole format with the single pattern
		// D or T.
		if (DATE_LOCALE_PATTERN.isMatch(format))
			return "D";
		else if (TIME_LOCALE_PATTERN.isMatch(format))
			return "T";
		else
		{
			format = format.replace("g", "");
			// Without tt the hour switches to H, so "hh:mm" ends as "HH:mm".
			if (!format.contains("tt"))
				format = MessageFormatter.replace(format, 'h', 'H');

			format = stripLocale(format);
			return format;
		}
	}

	/**
	 * Removes every [$-...] locale token, every [$] and every ;@ from the format.
	 */
	private static String stripLocale(String format)
	{
		format = LOCALE_PATTERN.replace(format, "");
		format = format.replace("[$]", "");
		format = format.replace(";@", "");
		return format;
	}

	/**
	 * When the format is general or force is set, a null preferred returns fallback and otherwise
	 * preferred is returned. Any other format comes back as given.
	 */
	static String chooseFormat(String format, boolean force, String preferred, String fallback)
	{
		if (FormatCodeHelper.isGeneralFormat(format) || force)
			if (preferred == null)
				return fallback;
			else
				format = preferred;

		return format;
	}

	private static ColorValue parseColor(String format)
	{
		// Starts from FormatterFactory's current value and changes it only for the first locale
		// token, and only when its id passes isValidLcid.
		ColorValue value = com.drarorel.tika.asp.words.internal.FormatterFactory.getCurrent();
		RegexMatcher match;
		if ((match = LOCALE_PATTERN.match(format)).getLength() != 0)
		{
			// The token is rewritten to a hex string before parsing; for example, "[$-409]"
			// becomes "0x409". Ids that isValidLcid rejects leave the default value.
			int localeId = NodeUtils.parseInt(RegexPattern.replaceAll(match.getValue(),
					"\\[\\$(\\w*)-", "0x").replace("]", ""), 16);
			if (NodeUtils.isValidLcid(localeId))
				value = ColorValue.forName(BooleanParser.formatLocaleId(localeId, true));
		}

		return value;
	}

	static String formatDate(DateValue date, String format)
	{
		ColorValue value = parseColor(format);
		String pattern = normalizeDateFormat(format);
		return date.format(pattern, value.getLocale());
	}

	/**
	 * Serials under 61 move forward one day, and under 1 two days, before conversion: 10.5 becomes
	 * 11.5 and 0.25 becomes 2.25. Results outside DateValue's range are clamped to MIN_VALUE or
	 * MAX_VALUE instead of failing.
	 */
	static DateValue dateFromSerial(double serial)
	{
		double adjusted = serial;
		if (serial < 61.0D)
			adjusted = serial + (serial < 1.0D ? 2.0D : 1.0D);

		if (adjusted <= DateValue.MIN_VALUE.toOADate())
			return DateValue.MIN_VALUE;
		else
			return adjusted >= DateValue.MAX_VALUE.toOADate()
					? DateValue.MAX_VALUE
					: DateValue.fromOADate(adjusted);
	}

	/**
	 * Chooses a section of a semicolon-separated format: section 0 for positive numbers, 1 for
	 * negative, 2 for zero. Without a zero section, zero uses section 0; without a negative
	 * section, a negative number uses the whole format string. NaN is
	 * neither above nor below zero, so it takes the zero branch.
	 */
	static String formatNumber(double number, String format)
	{
		// The culture is read from the locale token before stripLocale removes it, and the
		// sections are split from the stripped format.
		ColorValue value = parseColor(format);
		format = stripLocale(format);
		String[] sections = MessageFormatter.split(format, ';');
		String section;
		pickSection:
		{
			if (number > 0.0D)
				section = sections[0];
			else
			{
				if (!(number < 0.0D))
				{
					section = sections.length > 2 ? sections[2] : sections[0];
					break pickSection;
				}

				section = sections.length > 1 ? sections[1] : format;
			}

			// With a negative section, the value is made positive because that section supplies
			// its own sign text, so "0;(0)" formats -5 as "(5)". Without one, the sign stays and
			// DecimalFormat prints the minus.
			if (number < 0.0D && sections.length > 1)
				number = Math.abs(number);
		}

		// An empty chosen section gives an empty string without any formatting.
		return MessageFormatter.isNullOrEmpty(section) ? ""
				: formatSection(number, section, value);
	}

	/**
	 * Formats a number with one section of a number format in the culture's symbols. Digit
	 * placeholders (0, # and ? as #), the decimal point, grouping, percent and exponent (E+00)
	 * work as in java.text.DecimalFormat; quoted text and backslash-escaped characters are
	 * literal; [colour] and [condition] codes are dropped, "_x" leaves a space for x and "*x" fills
	 * with nothing. Each comma that ends the integer part divides the number by 1000 ("0," gives
	 * thousands).
	 */
	static String formatSection(double number, String section, ColorValue culture)
	{
		StringBuilder pattern = new StringBuilder(section.length() + 8);
		// Literal text waits here until a placeholder follows, so that it goes into the pattern
		// as one quoted run; all of it is also kept for a section without placeholders.
		StringBuilder literal = new StringBuilder();
		StringBuilder allLiteral = new StringBuilder();
		boolean hasDigits = false;
		int scaleCommas = 0;
		for (int i = 0; i < section.length(); i++)
		{
			char c = section.charAt(i);
			String text = null;
			String code = null;
			switch (c)
			{
				// Quoted text is literal; an unclosed quote takes the rest of the section.
				case '"':
				{
					int end = section.indexOf('"', i + 1);
					if (end < 0)
						end = section.length();
					text = section.substring(i + 1, end);
					i = end;
					break;
				}
				// A trailing backslash with nothing after it is dropped.
				case '\\':
					if (i + 1 < section.length())
						text = String.valueOf(section.charAt(++i));
					break;
				// Colour and condition codes are skipped up to ']', or to the end of the section
				// if it never closes.
				case '[':
				{
					int end = section.indexOf(']', i + 1);
					i = end < 0 ? section.length() : end;
					break;
				}
				case '_':
					i++;
					text = " ";
					break;
				case '*':
					i++;
					break;
				// In "#,##0.0," the first comma sees # after it and groups, while the last sees
				// nothing and scales, so 12345678 prints "12,345.7". The lookahead stops at '.',
				// so "0,.00" also scales.
				case ',':
				{
					// A comma followed by no more digit placeholders scales instead of grouping.
					boolean digitFollows = false;
					for (int j = i + 1; j < section.length() && !digitFollows; j++)
					{
						char d = section.charAt(j);
						if (d == '.')
							break;
						digitFollows = d == '0' || d == '#' || d == '?';
					}
					if (digitFollows)
						code = ",";
					else
						scaleCommas++;
					break;
				}
				case '?':
					code = "#";
					break;
				case '0':
				case '#':
				case '.':
				case '%':
					code = String.valueOf(c);
					break;
				case 'E':
				case 'e':
				{
					// E+00 and E-00: the exponent digits follow; DecimalFormat shows the minus sign
					// only.
					int j = i + 1;
					if (j < section.length() && (section.charAt(j) == '+' || section.charAt(j) == '-'))
						j++;
					// E becomes an exponent only after a digit placeholder and with at least one 0
					// following, so "0.0E+00" gives code E00. An E anywhere else stays literal
					// text.
					if (hasDigits && j < section.length() && section.charAt(j) == '0')
					{
						StringBuilder exponent = new StringBuilder("E");
						while (j < section.length() && section.charAt(j) == '0')
						{
							exponent.append('0');
							j++;
						}
						code = exponent.toString();
						i = j - 1;
					}
					else
						text = String.valueOf(c);
					break;
				}
				default:
					text = String.valueOf(c);
					break;
			}

			// Text goes into both buffers; a code first flushes the pending text as one quoted
			// run, then appends itself.
			if (text != null)
			{
				literal.append(text);
				allLiteral.append(text);
			}
			if (code != null)
			{
				flushLiteral(pattern, literal);
				pattern.append(code);
				// Percent and grouping codes are not placeholders, so a section made only of them
				// takes the literal path.
				hasDigits |= code.charAt(0) != '%' && code.charAt(0) != ',';
			}
		}

		// A section without placeholders, such as "\"N/A\"", returns its literal text N/A and
		// ignores the number.
		if (!hasDigits)
			return allLiteral.toString();
		flushLiteral(pattern, literal);

		// Each scaling comma divides by 1000; the culture's symbols replace the decimal and
		// grouping marks, and HALF_UP rounds 2.25 at one decimal to 2.3.
		double value = number / Math.pow(1000, scaleCommas);
		java.text.DecimalFormat format = new java.text.DecimalFormat(pattern.toString(),
				java.text.DecimalFormatSymbols.getInstance(culture.getLocale()));
		format.setRoundingMode(java.math.RoundingMode.HALF_UP);
		return format.format(value);
	}

	// Pending literal text goes into a DecimalFormat pattern as one quoted run; a quote itself is
	// doubled.
	private static void flushLiteral(StringBuilder pattern, StringBuilder literal)
	{
		// Pending text it's becomes 'it''s' in the pattern, and the buffer is emptied for the next
		// run.
		if (literal.length() == 0)
			return;
		pattern.append('\'').append(literal.toString().replace("'", "''")).append('\'');
		literal.setLength(0);
	}

	// 将紧邻小时或秒的 M 改为小写，使其表示分钟
	private static String lowercaseToken(String format, boolean afterHour)
	{
		// TIME_FORMAT_PATTERN's group 5 is the M run after an hour, and MINUTE_FORMAT_PATTERN's
		// group 1 is the M run before seconds. Only the first match is lowered, but every copy of
		// its text in the format is replaced.
		RegexPattern pattern = afterHour ? TIME_FORMAT_PATTERN : MINUTE_FORMAT_PATTERN;
		int group = afterHour ? 5 : 1;
		RegexMatcher match;
		if (StringUtil2.isNotEmpty((match = pattern.match(format)).getValue()))
		{
			String token = match.getGroups().getGroup(group).getValue();
			String replaced = match.getValue().replace(token,
					token.toLowerCase());
			format = format.replace(match.getValue(), replaced);
		}

		return format;
	}

	static boolean isDateFormat(String format)
	{
		if (FormatCodeHelper.isGeneralFormat(format))
			return false;
		else
		{
			// Quoted text and escaped characters are removed first, so "\"day\"" alone is not a
			// date, while any single date token left, such as d, makes it one.
			format = ESCAPED_TOKEN_PATTERN.replace(format, "");
			return DATE_TOKEN_PATTERN.isMatch(format);
		}
	}

	static DateValue applyDateShift(DateValue date, int mode)
	{
		// Modes 2 and 3 both give 1 January of the date's year. Mode 2 steps back dayOfYear − 1
		// days (day 45 steps back 44), and mode 3 builds the date from the year. Other modes
		// return the date unchanged.
		switch (mode)
		{
		case 2:
			return date.addDays(-date.getDayOfYear() + 1);
		case 3:
			return new DateValue(date.getYear(), 1, 1);
		default:
			return date;
		}
	}

	static boolean isPercentFormat(String format)
	{
		if (FormatCodeHelper.isGeneralFormat(format))
			return false;
		else
		{
			// As in isDateFormat, a percent sign inside quotes or after a backslash is ignored.
			format = ESCAPED_TOKEN_PATTERN.replace(format, "");
			return PERCENT_PATTERN.isMatch(format);
		}
	}

	static RectF resolveRect(RectF fallback, ChartManualLayout bounds, ChartBuildContext context)
	{
		if (bounds != null && !bounds.isEmpty())
		{
			// The low 32 bits of the size bits hold the chart width as a float, and
			// FloatUtil.unpackY reads the height; the layout values are fractions of these.
			float left = (float)(Float.intBitsToFloat((int)context.getSizeBits()) * bounds.getLeft());
			float top = (float)(FloatUtil.unpackY(context.getSizeBits()) * bounds.getTop());
			float width = (float)(Float.intBitsToFloat((int)context.getSizeBits()) * bounds.getWidth());
			float height = (float)(FloatUtil.unpackY(context.getSizeBits()) * bounds.getHeight());

			// An inset of 0 reads width and height as far-edge positions: chart width 400, left
			// 0.1 and width 0.6 give left 40 and width 240 − 40 = 200.
			if (bounds.getRightInset() == 0)
				width -= left;

			if (bounds.getLeftInset() == 0)
				height -= top;

			// A size that ends up zero or negative stretches to the chart's right or bottom edge.
			if (width <= 0.0F)
				width = Float.intBitsToFloat((int)context.getSizeBits()) - left;

			if (height <= 0.0F)
				height = FloatUtil.unpackY(context.getSizeBits()) - top;

			return new RectF(left, top, width, height);
		}
		else
			return fallback;
	}

	/**
	 * The same for a manual layout held as a ChartRect: a width or height mode of 0 (edge) reads
	 * the stored value as the far edge, any other mode (factor) as the size.
	 */
	static RectF resolveRect(RectF fallback, ChartRect bounds, ChartBuildContext context)
	{
		if (bounds == null || bounds.isEmpty())
			return fallback;

		// Same computation as the overload above, using the mode fields. Chart height 300, top 0.2
		// and height 0.5 in mode 0 give top 60 and height 150 − 60 = 90.
		float chartWidth = Float.intBitsToFloat((int)context.getSizeBits());
		float chartHeight = FloatUtil.unpackY(context.getSizeBits());
		float left = (float)(chartWidth * bounds.getLeft());
		float top = (float)(chartHeight * bounds.getTop());
		float width = (float)(chartWidth * bounds.getWidth());
		float height = (float)(chartHeight * bounds.getHeight());

		if (bounds.getWidthMode() == 0)
			width -= left;

		if (bounds.getHeightMode() == 0)
			height -= top;

		if (width <= 0.0F)
			width = chartWidth - left;

		if (height <= 0.0F)
			height = chartHeight - top;

		return new RectF(left, top, width, height);
	}

	static ChartText toTitle(String text)
	{
		ChartText title = newTitle();
		// Lines are split on CR LF with empty entries dropped, so "A\r\n\r\nB" gives two
		// paragraphs; a lone LF does not split.
		String[] lines = MessageFormatter.split(text, new String[]
		{ControlChar.CR_LF},
				SplitFlags.REMOVE_EMPTY_ENTRIES);
		int count = lines.length;

		for (int i = 0; i < count; ++i)
		{
			text = lines[i];
			addTitleLine(title, text);
		}

		return title;
	}

	static ChartText toTitle(Iterable<String> lines)
	{
		ChartText title = newTitle();

		for (String line : lines)
			addTitleLine(title, line);

		return title;
	}

	private static ChartText newTitle()
	{
		ChartText title = new ChartText();
		title.setContent(new ElementContainer());
		return title;
	}

	/**
	 * Each line becomes its own paragraph holding one run, with _xHHHH_ escapes restored.
	 */
	private static void addTitleLine(ChartText title, String line)
	{
		ShapeGroup paragraph = new ShapeGroup();
		title.getContent().appendChild(paragraph);
		TextRun run = new TextRun();
		paragraph.addChild(run);
		run.setText(unescapeText(line));
	}

	// 将 _xHHHH_ 形式的转义序列还原为对应字符
	private static String unescapeText(String text)
	{
		if (!ESCAPE_PATTERN.isMatch(text))
			return text;
		else
		{
			for (RegexMatcher match : ESCAPE_PATTERN.matchAll(text))
			{
				// Each match is replaced everywhere it occurs, so a repeated match finds nothing
				// left to replace the second time.
				int code = NodeUtils.parseInt("0" + match.getValue().substring(1, 1 + (match.getValue().length() - 2)), 16);
				String replacement = NodeUtils.charToString(code);
				text = RegexPattern.replaceAll(text, match.getValue(), replacement);
			}

			return text;
		}
	}

	/**
	 * Text is returned only for a non-null cell with non-zero flags and non-null text; every other
	 * case gives an empty string.
	 */
	static String cellText(ChartValuePoint cell, int maxLength)
	{
		return cell != null && cell.getFlags() != 0 && cell.getText() != null
				? truncateText(cell.getText(), maxLength)
				: "";
	}

	private static String truncateText(String text, int maxLength)
	{
		text = unescapeText(text);
		// Shortens only when the text exceeds maxLength and some word is at least maxLength long.
		// The cut is the smallest of maxLength, the longest word and the first word: with
		// maxLength 5, "International trade" becomes "Inter...". "a bb cc" stays whole because no
		// word reaches 5.
		if (maxLength > 0 && text.length() > maxLength)
		{
			String[] words = WHITESPACE.split(text);
			int longest = 0;
			int count = words.length;

			for (int i = 0; i < count; ++i)
			{
				String word = words[i];
				longest = Math.max(longest, word.length());
			}

			int cut = Math.min(Math.min(maxLength, longest), words[0].length());
			if (longest >= maxLength)
				text = ellipsize(text, cut);
		}

		return text;
	}

	static TextShapeBuilder fitText(String text, float available, TextShapeBuilder builder, LayoutContext options,
			ChartBuildContext context, boolean flag) throws Exception
	{
		// Shrinks while the built width is at least the available width and more than one
		// character remains, rebuilding the shape each round. The cut goes to the last space, else
		// one character shorter: "Total sales" becomes "Total...", then "Tota...". A builder that
		// already fits is returned unchanged.
		for (int length = text.length(); available <= builder.getBounds().getWidth()
				&& length
				> 1; builder = TextShapeBuilder.build(toTitle(text = ellipsize(text, length)), options, context, flag))
		{
			int lastSpace = text.lastIndexOf(' ');
			length = lastSpace > 0 ? lastSpace : length - 1;
		}

		return builder;
	}

	/**
	 * The three dots are added after the kept prefix, so the result is length + 3 characters long.
	 */
	private static String ellipsize(String text, int length)
	{
		return MessageFormatter.format("{0}...", text.substring(0, length + 0));
	}

	static String stripDashes(String text)
	{
		// Every hyphen gains a trailing space, so a WHITESPACE split treats what follows it as a
		// separate word.
		return DASH_PATTERN.replace(text, "- ");
	}

	static float maxWordWidth(String text, ChartDataSource source, ChartBuildContext context) throws Exception
	{
		return maxWordWidth(text, source, context, WHITESPACE);
	}

	/**
	 * Each word is trimmed and measured with the 7.2-point padding on each side, and the widest
	 * result is kept.
	 */
	static float maxWordWidth(String text, ChartDataSource source, ChartBuildContext context, RegexPattern separator)
			throws Exception
	{
		float widest = 0.0F;
		String[] words = separator.split(text);
		int count = words.length;

		for (int i = 0; i < count; ++i)
		{
			String word = words[i];
			widest = Math.max(widest, paddedTextWidth(MessageFormatter.trim(word), source, context));
		}

		return widest;
	}

	/**
	 * Non-3D groups return 0. The slot is the available width over the bar count plus raw value 11
	 * as a percentage of one bar; then percent and raw value 10 scale it. Width 300, 2 bars and
	 * value 11 = 100 give slot 100; percent 50 gives 50, and value 10 = 25 gives 62.5.
	 */
	static float barWidth(ChartGroupBase group, float available, int percent)
	{
		if (!group.is3DType())
			return 0.0F;
		else
		{
			int bars = barCount(group);
			int gap = ((Integer)group.getChartData().getRawValue(11)).intValue();
			int overlap = ((Integer)group.getChartData().getRawValue(10)).intValue();
			float slot = available / ((float)bars + (float)gap / 100.0F);
			float scaled = slot * ((float)percent / 100.0F);
			return scaled * (1.0F + (float)overlap / 100.0F);
		}
	}

	private static int barCount(ChartGroupBase group)
	{
		// Chart type 11 with grouping 0 counts every series. Otherwise the count is 2 for type 11
		// with grouping 3, for type 3, and for type 1 unless stacked, and 1 for anything else.
		int grouping = ((Integer)group.getChartData().getRawValue(12)).intValue();
		if (group.getChartType() != 11 || grouping != 0)
		{
			boolean paired = group.getChartType() == 11 && grouping == 3;
			paired |= group.getChartType() == 3;
			paired |= group.getChartType() == 1 && !isStackedGrouping(group);
			return paired ? 2 : 1;
		}
		else
			return group.getSeries().size();
	}

	static boolean isStackedGrouping(ChartGroupBase group)
	{
		// Raw value 12 counts as stacked when it is 1 or 2.
		int grouping = ((Integer)group.getChartData().getRawValue(12)).intValue();
		return grouping != 1 && grouping !=
				2 ? false : true;
	}

	static boolean isStandardGrouping(ChartGroupBase group)
	{
		return ((Integer)group.getChartData().getRawValue(12)).intValue() != 1 ? false : true;
	}

	/**
	 * Points are packed longs whose low 32 bits hold x as a float. Equal x values return end's y
	 * at x; otherwise y follows the straight line. Start (0, 10), end (10, 30) and x 5 give slope
	 * 2, offset 10 and y 20.
	 */
	static long interpolateFixed(long start, long end, float x)
	{
		if (DoubleUtil.areEqual(Float.intBitsToFloat((int)start),
				Float.intBitsToFloat((int)end)))
			return FixedPoint.pack(x, FixedPoint.getY(start) + (FixedPoint.getY(end) - FixedPoint.getY(start)));
		else
		{
			float rise = FixedPoint.getY(end) - FixedPoint.getY(start);
			float slope = rise / (Float.intBitsToFloat((int)end) - Float.intBitsToFloat((int)start));
			float offset = slope * (x - Float.intBitsToFloat((int)start));
			// slope is reused here to hold the interpolated y.
			slope = FixedPoint.getY(start) + offset;
			return FixedPoint.pack(x, slope);
		}
	}

	static void drawSeries(long[] points, ChartBuildContext context, ChartSeries series, boolean lineOption,
			boolean withMarkers, boolean withLine) throws Exception
	{
		// Slot 16 becomes the current canvas for the line, and pop restores the previous one;
		// markers may go to slot 20 instead, as markerLayer decides.
		context.push(context.getSlot(16));
		// The line path is emitted before the markers, so markers in the same canvas come after
		// it.
		if (withLine)
			LineSeriesRenderer.emitPath(points, true, context, series, lineOption, series.getSmooth());

		if (withMarkers)
			drawMarkers(points, context, series);

		context.pop();
	}

	private static void drawMarkers(long[] points, ChartBuildContext context, ChartSeries series) throws Exception
	{
		DrawCanvas layer = markerLayer(context, series);
		// Points and data points are matched by index, so the series must hold a data point for
		// each point.
		for (int i = 0; i < points.length; ++i)
			com.drarorel.tika.asp.words.NodeUtils.drawMarker(points[i], series.getDataPointAt(i).getMarker(), series.getIndex(), context, layer);
	}

	static DrawCanvas markerLayer(ChartBuildContext context, ChartSeries series)
	{
		// Slot 20 is chosen for chart types other than 6 when the series' default point has
		// non-empty properties in slot 5 and its line has no geometry or a geometry of fill type
		// 3. Otherwise the current canvas is used.
		ChartShapeProperties properties = (ChartShapeProperties)series.getDataPointInternal().getProperties().getSlotValue(5);
		if (series.getChart().getChartType() != 6 && properties != null && !properties.isEmpty()
				&& (properties.getLineFormat() == null || properties.getLineFormat().getGeometry() == null
				|| properties.getLineFormat().getGeometry().getFillType() == 3))
			return context.getSlot(20);

		return context.current();
	}

	static boolean isRightAngle(double angle)
	{
		angle = DoubleUtil.normalizeDegrees(angle);
		// The normalized angle is compared with 90 and 270 within DoubleUtil.areEqual's tolerance.
		return DoubleUtil.areEqual(angle, 90.0D) || DoubleUtil.areEqual(angle, 270.0D);
	}

	static boolean isLegacyDocument(DocumentBase base)
	{
		Document document;
		// A null base counts as legacy. Otherwise the high 16 bits of the built-in version
		// property are read, and 12 or below is legacy: (12 << 16) | 5 gives 12.
		if ((document = (Document)base) == null)
			return true;
		else
		{
			int majorVersion;
			return (majorVersion = document.getBuiltInDocumentProperties().getVersion() >> 16) <= 12;
		}
	}

	/**
	 * \s matches one whitespace character, so runs of spaces produce empty words between them.
	 */
	static RegexPattern WHITESPACE = new RegexPattern("\\s");
	private static RegexPattern ESCAPED_TOKEN_PATTERN = new RegexPattern("(\".*\")|(\\\\\\S)", 0);
	/**
	 * Any one of these letter runs marks a date or time format.
	 */
	private static RegexPattern DATE_TOKEN_PATTERN = new RegexPattern("K|[ghHmst]{1,2}|z{1,3}|[dM]{1,4}|y{1,5}|[fF]{1,7}");
	private static RegexPattern PERCENT_PATTERN = new RegexPattern("%");
	private static RegexPattern TIME_FORMAT_PATTERN = new RegexPattern("(h{1,2}([-\\$\\+\\(:\\^'\\{<=/\\)!&~}>\\s]|(\".*\")|(\\\\\\S))*)(M{1,2})", 0);
	private static RegexPattern MINUTE_FORMAT_PATTERN = new RegexPattern("(M{1,2})(([-\\$\\+\\(:\\^'\\{<=/\\)!&~}>\\s]|(\".*\")|(\\\\\\S))*s{1,2})");
	/**
	 * Exactly four word characters between _x and _ form an escape.
	 */
	private static RegexPattern ESCAPE_PATTERN = new RegexPattern("_x\\w{4}_");
	private static RegexPattern LOCALE_PATTERN = new RegexPattern("\\[\\$-\\w*\\]");
	private static RegexPattern DATE_LOCALE_PATTERN = new RegexPattern("\\[\\$-F800]");
	private static RegexPattern TIME_LOCALE_PATTERN = new RegexPattern("\\[\\$-F400]");
	private static RegexPattern DASH_PATTERN = new RegexPattern("[\\-]");
}
