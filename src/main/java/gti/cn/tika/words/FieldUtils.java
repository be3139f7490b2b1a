/*
 * Static helpers that convert formatting and field data between a document model and text
 * attribute values. They parse and format percentages, 16.16 fixed-point numbers, angles, colors
 * and lengths; build field switch text and arrow marker styles by keyword lookup; compute absolute
 * tab positions from paragraph, section and cell geometry; and resolve link and package paths. The
 * methods share no mutable state. Several of them switch on indexes from the static styleNameIndex
 * table, so the order of its entries fixes their case numbers. Many methods come in pairs, one
 * formatting a value as text and one parsing text back.
 */
package gti.cn.tika.words;

import tika.words.internal.ByteBuffer2;
import tika.words.internal.CollectionUtil;
import tika.words.internal.ColorValue;
import tika.words.internal.ContentSource;
import tika.words.internal.FileNameUtils;
import tika.words.internal.KeywordTable;
import tika.words.internal.MatchCollection;
import tika.words.internal.MathUtil;
import tika.words.internal.MathUtil2;
import tika.words.internal.MessageFormatter;
import tika.words.internal.NumberParser;
import tika.words.internal.RegexMatcher;
import tika.words.internal.RegexPattern;
import tika.words.internal.StringUtil;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Holds only static methods and static tables and has no instance state.
 */
final class FieldUtils
{
	static boolean isSupportedCode(int fieldCode)
	{
		// Either check alone is enough: a code StyleUtils classifies as type 2 is accepted even if
		// CollectionUtil does not know it.
		return StyleUtils.getStyleType(fieldCode) == 2 ||
			CollectionUtil.isKnownCode(fieldCode);
	}

	/**
	 * Returns null unless source.getStream yields a stream of at least 32 bytes, so callers must
	 * handle a missing entry.
	 */
	static CompObjEntry readHeader(ContentSource source) throws Exception
	{
		CompObjEntry entry = null;
		ByteBuffer2 stream = source.getStream("");
		if ((stream != null) && (stream.length() >= 32))
		{
			// The entry is read from the source itself; the stream fetched above only gates the
			// size check.
			entry = CompObjEntry.readCompObj(source);
		}
		return entry;
	}

	static double tabPosition(Paragraph parent, AbsolutePositionTab tab)
	{
		// Computed before the switch even though alignment 0 ignores it.
		double offset = indentOffset(parent, tab);
		Section section = parent.getParentSection();
		// Alignment 0 gives 0, 1 gives half the available width plus the offset, and 2 gives the
		// full page width plus the offset; any other value throws.
		switch (tab.getAlignment())
		{
			case 0:
				return 0;
			case 1:
				return FieldUtils.tabCenterOffset(parent, section, offset);
			case 2:
				return section.getPageSetup().getPageWidth() + offset;
			default:
				throw new IllegalStateException("Unexpected alignment value.");
		}
	}

	private static double tabCenterOffset(Paragraph parent, Section section, double offset)
	{
		double width;
		// Inside a table cell with cell info, the usable width is the cell width less both
		// paddings; otherwise it is one column of the section.
		if (parent.isInCell() && (parent.getCellInfo() != null))
		{
			CellFormat format = parent.getCellInfo().getCellFormat();
			width = format.getWidth() -
				format.getLeftPadding() -
				format.getRightPadding();
		}
		else
		{
			SectionProperties props = section.getSectionProperties();
			double pageWidth = section.getPageSetup().getPageWidth();
			int spacing = props.getColumnSpacing();
			int columns = props.getColumnsCount();
			// Column spacing is in twips
			double columnWidth = pageWidth - ((double) spacing / 20 * (columns - 1));
			// Example: page width 600, spacing 720 twips (36) and 2 columns give (600 - 36) / 2 =
			// 282, so the center is 141 plus the offset.
			width = columnWidth / columns;
		}
		return (width / 2) + offset;
	}

	private static double indentOffset(Paragraph parent, AbsolutePositionTab tab)
	{
		FrameProperties props = parent.getFrameProperties();
		double offset = 0;
		// Only tabs whose relative-to value is 0 get an offset; all others use 0.
		if (tab.getRelativeTo() == 0)
		{
			int spacing = props.getLineSpacingValue();
			int spacingLeft = props.getSpacingLeading();
			int spacingRight = props.getSpacingTrailing();
			if (spacingLeft > spacing)
			{
				// Only the part of the leading spacing above the line spacing value counts,
				// converted from twips to points by dividing by 20.
				int diff = spacingLeft - spacing;
				offset = (double) diff / 20;
			}
			// When the trailing spacing also exceeds the threshold, its result replaces the
			// leading one instead of adding to it. Example: spacing 100, leading 300 gives 10,
			// then trailing -500 gives (500 - 100) / 20 = 20.
			if (Math.abs(spacingRight) > spacing)
			{
				int diff = Math.abs(spacingRight) - spacing;
				offset = (double) diff / 20;
			}
			// Only alignment 2 also adds the line indent, again divided by 20.
			if (tab.getAlignment() == 2)
			{
				int indent = props.getLineIndentMode();
				offset = offset + ((double) indent / 20);
			}
		}
		return offset;
	}

	static int mapLeaderChar(int aLeaderChar)
	{
		// Maps 0 to 1, 1 to 2, 2 to 5, 3 to 0 and 4 to 3. Because 5 is an output but not an input,
		// the mapping cannot be applied twice to undo itself.
		switch (aLeaderChar)
		{
			case 1:
				return 2;
			case 2:
				return 5;
			case 4:
				return 3;
			case 0:
				return 1;
			case 3:
				return 0;
			default:
				throw new IllegalStateException("Unexpected leader character value.");
		}
	}

	static int mapAlignment(int anAlignment)
	{
		// Returns 0, 1 and 2 unchanged and throws for anything else, so it acts as a range check.
		switch (anAlignment)
		{
			case 1:
				return 1;
			case 2:
				return 2;
			case 0:
				return 0;
			default:
				throw new IllegalStateException("Unexpected alignment value.");
		}
	}

	static boolean containsOnlyMarkers(Paragraph parent)
	{
		Iterator iterator = parent.getChildNodes().iterator();
		// Any child of a type other than 17 or 18 ends the scan with false; a paragraph with no
		// children yields true.
		while (iterator.hasNext())
		{
			Node node = (Node) iterator.next();
			int nodeType = node.getNodeType();
			if ((nodeType != 18) && (nodeType != 17))
			{
				return false;
			}
		}
		return true;
	}

	static String findAttributeValue(OdfReader2 reader, String resMultTable)
	{
		// The first pending element whose full path matches case-insensitively supplies the media
		// type; null when none matches.
		for (ManifestEntry entry : reader.getPendingElements())
		{
			if (MessageFormatter.equalsIgnoreCase(entry.getFullPath(), resMultTable))
			{
				return entry.getMediaType();
			}
		}
		return null;
	}

	static boolean isFieldSeparator(FieldChar aFieldChar)
	{
		// Field types 8 and 13 both count as separators.
		return (aFieldChar.getFieldType() == 8) || (aFieldChar.getFieldType() == 13);
	}

	static boolean isKnownNumberFormat(String format)
	{
		// Indexes 0 to 6 are the seven index-type keywords at the head of styleNameIndex; any
		// other index, including a failed lookup, gives false.
		switch (styleNameIndex.indexOfKeyword(format))
		{
			case 1:
				return true;
			case 0:
				return true;
			case 3:
				return true;
			case 2:
				return true;
			case 5:
				return true;
			case 4:
				return true;
			case 6:
				return true;
			default:
				return false;
		}
	}

	static int scaleInt(int value, double scale)
	{
		// The cast truncates toward zero, e.g. 7 * 1.5 = 10.5 becomes 10; a product beyond the int
		// range saturates at Integer.MAX_VALUE or MIN_VALUE.
		return (int) (value * scale);
	}

	static double getScaleFactor(int width, int height)
	{
		// Sizes that fail the check keep a factor of 1.
		if (!isScalable(width, height))
		{
			return 1;
		}
		// The factor scales the smaller side to one million. Example: 250,000 by 400,000 gives
		// 1,000,000 / 250,000 = 4.0.
		int dominant = (width < height) ? width : height;
		final int REF_LENGTH = 1000000;
		double scale;
		if (dominant == 0)
		{
			scale = 1;
		}
		else
		{
			scale = (double) REF_LENGTH / dominant;
		}
		return scale;
	}

	private static boolean isScalable(int width, int height)
	{
		boolean isScalable = true;
		final int SCALE_THRESHOLD = 500000;
		// Non-positive sizes are rejected, and so are sizes where both sides reach 500,000. A size
		// like 600,000 by 100,000 is still scaled, here by a factor of 10.
		if ((width <= 0) || (height <= 0) ||
			((width >= SCALE_THRESHOLD) && (height >= SCALE_THRESHOLD)))
		{
			isScalable = false;
		}
		return isScalable;
	}

	// Angle given as 16.16 fixed-point degrees
	static String angleToString(int angle)
	{
		// A negative angle gets 360 added once before the modulo, and the result is multiplied by
		// 10. Example: -90 degrees gives 270, so 2700; 450 degrees gives 90, so 900. Because
		// Java's % keeps the sign, -450 degrees ends at -90 and gives -900.
		double hours = ((double) angle / 65536) + ((angle < 0) ? 360 : 0);
		return NumberParser.formatNumber(hours % 360 * 10);
	}

	static String fixedToString(int aNumber)
	{
		// Example: 98304 / 65536 = 1.5.
		return NumberParser.formatNumber((double) aNumber / 65536);
	}

	static int parseLength(String lengthField)
	{
		// The whole string goes to parseDouble, so any unit text must already be removed.
		return CollectionUtil.toInt(NumberParser.parseDouble(lengthField));
	}

	static int parseAngle(String angle)
	{
		String angleField = angle.replace("grad", "").replace("", "").replace("", "");
		double angleValue;
		// The grad suffix is scaled by 0.9 because 400 grad make 360 degrees, so "100grad" gives
		// 90.
		if (angle.endsWith("grad"))
		{
			angleValue = NumberParser.parseDouble(angleField) * 0.9;
		}
		else if (angle.endsWith(""))
		{
			// Radians are converted to degrees with 180 / pi.
			angleValue = (NumberParser.parseDouble(angleField) * 180) / Math.PI;
		}
		else
		{
			angleValue = NumberParser.parseDouble(angleField);
		}
		return CollectionUtil.toInt(angleValue);
	}

	static String extractAttribute(String value, String attrName)
	{
		String attrValue = "";
		if (StringUtil.isNotEmpty(value))
		{
			// Returns an empty string when the value is empty or the name is absent.
			int attrIndex = value.indexOf(attrName);
			if (attrIndex != -1)
			{
				int startIndex = attrIndex + attrName.length();
				// The value runs to the next backslash, which starts the next switch, or to the
				// end of the code. Example: "REF x \h" with name "REF " gives "x ", then "x" after
				// stripping spaces.
				int endIndex = value.indexOf("\\", startIndex);
				if (endIndex == -1)
				{
					endIndex = value.length();
				}
				attrValue = value.substring(startIndex, startIndex + (endIndex - startIndex));
				attrValue = MessageFormatter.stripChar(attrValue, ' ');
			}
		}
		return attrValue;
	}

	static String extractIncludeTarget(String value)
	{
		// Null when there is no \@ switch or no closing quote after it. Example: DATE \@ "d MMM"
		// gives d MMM.
		int attrIndex = value.indexOf("\\@");
		if (attrIndex == -1)
		{
			return null;
		}
		int startIndex = value.indexOf("\"", attrIndex) + 1;
		int endIndex = value.indexOf("\"", startIndex);
		if (endIndex != -1)
		{
			return value.substring(startIndex, startIndex + (endIndex - startIndex));
		}
		return null;
	}

	static String extractSetVariable(String value)
	{
		String attrValue = "";
		if (StringUtil.isNotEmpty(value))
		{
			int attrIndex = value.indexOf("SET ");
			if (attrIndex != -1)
			{
				// Everything after "SET " with spaces stripped; the variable name ends at the
				// first quote, else the first space, else the end.
				value = MessageFormatter.stripChar(value.substring(attrIndex + 4), ' ');
				int startIndex = 0;
				int endIndex = value.indexOf("\"");
				if (endIndex == -1)
				{
					endIndex = value.indexOf(" ");
				}
				if (endIndex == -1)
				{
					endIndex = value.length();
				}
				attrValue = value.substring(startIndex, startIndex + (endIndex - startIndex));
				// Strips spaces and quotes left around the name. Example: SET myVar "hello" gives
				// myVar.
				attrValue = MessageFormatter.stripChar(MessageFormatter.stripChar(attrValue, ' '), '"');
			}
		}
		return attrValue;
	}

	static String extractQuotedValue(String value, String attrName)
	{
		String attrValue = "";
		if (StringUtil.isNotEmpty(value))
		{
			int attrIndex = value.indexOf(attrName);
			if (attrIndex != -1)
			{
				int startIndex = attrIndex + attrName.length();
				// If a quote appears anywhere after the name, the value is quoted; otherwise it
				// begins after the next space.
				int delimIndex = value.indexOf("\"", startIndex);
				String delim = (delimIndex != -1) ? 
					"\"" :
					" ";
				int quoteIndex = value.indexOf(delim, startIndex);
				if (quoteIndex != -1)
				{
					int valueStartIndex = quoteIndex + 1;
					// The end is the next quote, else the next space, else the end of the string.
					// Example: \l "bm1" gives bm1, and \l bm1 gives bm1.
					int endIndex = value.indexOf("\"", valueStartIndex);
					if (endIndex == -1)
					{
						endIndex = value.indexOf(" ", valueStartIndex);
					}
					if (endIndex == -1)
					{
						endIndex = value.length();
					}
					attrValue = value.substring(valueStartIndex, valueStartIndex + (endIndex - valueStartIndex));
				}
			}
		}
		return attrValue;
	}

	static String extractNumberFormat(String value)
	{
		// Null when the code has no \* switch at all.
		if (value.indexOf("\\*") == -1)
		{
			return null;
		}
		// The checks are case-sensitive and run in a fixed order, so uppercase ROMAN wins over
		// lowercase roman when both appear.
		if (value.indexOf("ROMAN") != -1)
		{
			return "";
		}
		if (value.indexOf("roman") != -1)
		{
			return "";
		}
		if (value.indexOf("ALPHABETIC") != -1)
		{
			return "";
		}
		if (value.indexOf("alphabetic") != -1)
		{
			return "";
		}
		return null;
	}

	static String numberFormatSwitch(String value)
	{
		String format;
		// Only keyword indexes 7 to 10 produce a switch; every other value gives null.
		switch (styleNameIndex.indexOfKeyword(value))
		{
			case 7:
				format = " \\* ROMAN";
				break;
			case 8:
				format = " \\* roman";
				break;
			case 9:
				format = " \\* ALPHABETIC";
				break;
			case 10:
				format = " \\* alphabetic";
				break;
			default:
				format = null;
				break;
		}
		return format;
	}

	static String filenameFormat(String filestat)
	{
		int pos = filestat.indexOf("");
		return (pos != -1) ? "full" : "name-and-extension";
	}

	static String filenameField(String filepath)
	{
		// Only "path" and "full" add a \* switch built from MessageFormatter; any other value,
		// including null, gives a plain FILENAME field.
		String fileSwitch = ("path".equals(filepath) || "full".equals(filepath)) ? 
			"" :
			null;
		return (fileSwitch == null) ? 
			"FILENAME" :
			MessageFormatter.format("FILENAME \\* \\{0} \\*", fileSwitch);
	}

	static String percentFromFixed(int value)
	{
		// A 16.16 value is converted to an image contrast, centred on 0.5 and doubled. A contrast
		// of 0.5 gives "0%", 1.0 gives "100%" and 0 gives "-100%".
		double floatValue = (double) value / 65536;
		double imageValue = ImageData.fromEscherContrast(floatValue);
		double relValue = imageValue - 0.5;
		double percentValue = relValue * 2;
		return percentString(percentValue);
	}

	static int parseCenteredPercent(String percent)
	{
		// Reverses the steps above: "50%" becomes 0.5, then 0.25, then 0.75, which goes through
		// ImageData.toEscherContrast.
		double percentValue = parsePercentValue(percent);
		double relValue = percentValue / 2;
		double imageValue = relValue + 0.5;
		double resultValue = ImageData.toEscherContrast(imageValue);
		return CollectionUtil.toInt(resultValue);
	}

	static String twiceToPercent(int value)
	{
		// The shift doubles the value and overflows for inputs above 2^30. Example: 16384 gives
		// 32768, so 0.5 and "50%".
		double percentValue = value << 1;
		double fixedValue = percentValue / 65536;
		return percentString(fixedValue);
	}

	static int parseHalfPercent(String percent)
	{
		double percentValue = parsePercentValue(percent);
		// Example: "50%" gives 0.5 and then 0.25 before the int conversion.
		double fixedValue = percentValue / 2;
		return CollectionUtil.toInt(fixedValue);
	}

	static String fixedToPercent(int value)
	{
		// Example: 32768 / 65536 = 0.5, giving "50%".
		return percentString((double) value / 65536);
	}

	static int parsePercent(String percent)
	{
		double percentValue = parsePercentValue(percent);
		return CollectionUtil.toInt(percentValue);
	}

	private static String percentString(double fixedValue)
	{
		final int INT_PERCENTS = 100;
		// The fraction is scaled to percent and rounded by MathUtil2.roundValue before the percent
		// sign is appended.
		double percentValue = fixedValue * INT_PERCENTS;
		double fixedFixedValue = MathUtil2.roundValue(percentValue);
		return NumberParser.formatDouble(fixedFixedValue) + "%";
	}

	private static double parsePercentValue(String percent)
	{
		final int INT_PERCENTS = 100;
		// Every percent sign is removed, so "25%" and "25" both give 0.25.
		double percentValue = NumberParser.parseDouble(percent.replace("%", ""));
		return percentValue / INT_PERCENTS;
	}

	static int parseTwelfths(String unit)
	{
		// The default keyword counts as a full 12 twelfths.
		if (NumberParser.isDefaultKeyword(unit))
		{
			double value = 1;
			return CollectionUtil.toIntRounded(value * 12);
		}
		if (unit.endsWith("%"))
		{
			// Example: "50%" gives 0.5 * 12 = 6; values without a percent sign are parsed as
			// lengths.
			double percent = NumberParser.parseDouble(unit.replace("%", ""));
			double relValue = percent / 100;
			double fixedValue = relValue * 12;
			return CollectionUtil.toIntRounded(fixedValue);
		}
		return LengthUnits.toIntLength(unit);
	}

	static double lineStyleWidth(int lineStyle, int lineWidth)
	{
		// The base width is a quarter of a point per unit of lineWidth divided by 2, i.e.
		// lineWidth / 8. Styles not listed keep a multiplier of 1. Example: width 12 with style 3
		// gives 1.5 * 3 = 4.5.
		double width = (double) lineWidth / 8;
		switch (lineStyle)
		{
			case 3:
				width *= 3;
				break;
			case 10:
				width *= 5;
				break;
			case 11:
			case 12:
				width *= 2.5;
				break;
			case 13:
				width *= 1.5;
				break;
			case 14:
			case 15:
				width *= 2;
				break;
			case 16:
				width *= 3;
				break;
			case 17:
			case 18:
				width *= 3.25;
				break;
			case 19:
			case 20:
				width *= 3;
				break;
			case 21:
				width *= 5;
				break;
			case 24:
			case 25:
				width *= 1.5;
				break;
		}
		return width;
	}

	static int getBorderWidth(Border edge, double factor)
	{
		int width;
		// Divides by the same multipliers that lineStyleWidth applies, so the two tables must stay
		// in step when a style changes.
		switch (edge.getLineStyle())
		{
			case 3:
				factor /= 3;
				break;
			case 10:
				factor /= 5;
				break;
			case 11:
			case 12:
				factor /= 2.5;
				break;
			case 13:
				factor /= 1.5;
				break;
			case 14:
			case 15:
				factor /= 2;
				break;
			case 16:
				factor /= 3;
				break;
			case 17:
			case 18:
				factor /= 3.25;
				break;
			case 19:
			case 20:
				factor /= 3;
				break;
			case 21:
				factor /= 5;
				break;
			case 24:
			case 25:
				factor /= 1.5;
				break;
		}
		// Centimetres to points
		double adjWidth = factor * 28.34645669291339;
		// Example: factor 0.3 with style 3 gives 0.1, then 2.8346, then 22.68 after the eightfold
		// scaling, which rounds to 23.
		width = roundToTwips(adjWidth);
		return width;
	}

	private static int roundToTwips(double anAdjBorderWidth)
	{
		// Scales by 8 and rounds. A positive width that rounds to 0 is raised to 1 so a thin
		// border is not lost; for example 0.05 gives 0.4, which becomes 1.
		int borderWidth = MathUtil.roundToInt(anAdjBorderWidth * 8);
		if ((borderWidth == 0) && (anAdjBorderWidth > 0))
		{
			borderWidth = 1;
		}
		return borderWidth;
	}

	static Shading applyShadingColor(String color, Shading shading)
	{
		// A new Shading is created when none is passed; otherwise the given instance is changed
		// and returned.
		if (shading == null)
		{
			shading = new Shading();
		}
		// "transparent" gives an empty color here rather than the TRANSPARENT value that
		// parseColor returns.
		shading.setColor("transparent".equals(color) ? ColorValue.EMPTY : FieldUtils.parseColor(color));
		return shading;
	}

	static PageStyleNames buildArrowEnd(PropertySource props, int count, boolean start)
	{
		int size = 1;
		// Start and end arrows read their size from different property keys; the size defaults to
		// 1.
		int markerCode = start ? 467 : 469;
		if (props.contains(markerCode))
		{
			// The stored value must be an Integer or the cast throws.
			size = (Integer) props.getValue(markerCode);
		}
		// The lookup keyword is the formatted count code followed by the size.
		String arrowType = MessageFormatter.format("{0}{1}", ValueParser.formatCode(count), Integer.valueOf(size));
		// Indexes 11 to 55 form five groups of nine entries, one group per marker family. Within a
		// group, the entries run in the keyword order of styleNameIndex, not by size, so marker
		// numbers do not follow the Short, Medium and Long order of the keywords.
		switch (styleNameIndex.indexOfKeyword(arrowType))
		{
			case 11:
				return createMarker("msArrowEnd_20_1", "msArrowEnd 1", "", "");
			case 12:
				return createMarker("msArrowEnd_20_2", "msArrowEnd 2", "", "");
			case 13:
				return createMarker("msArrowEnd_20_3", "msArrowEnd 3", "", "");
			case 14:
				return createMarker("msArrowEnd_20_4", "msArrowEnd 4", "", "");
			case 15:
				return createMarker("msArrowEnd_20_5", "msArrowEnd 5", "", "");
			case 16:
				return createMarker("msArrowEnd_20_6", "msArrowEnd 6", "", "");
			case 17:
				return createMarker("msArrowEnd_20_7", "msArrowEnd 7", "", "");
			case 18:
				return createMarker("msArrowEnd_20_8", "msArrowEnd 8", "", "");
			case 19:
				return createMarker("msArrowEnd_20_9", "msArrowEnd 9", "", "");
			case 20:
				return createMarker("msArrowDiamondEnd_20_1", "msArrowDiamondEnd 1", "", "");
			case 21:
				return createMarker("msArrowDiamondEnd_20_2", "msArrowDiamondEnd 2", "", "");
			case 22:
				return createMarker("msArrowDiamondEnd_20_3", "msArrowDiamondEnd 3", "", "");
			case 23:
				return createMarker("msArrowDiamondEnd_20_4", "msArrowDiamondEnd 4", "", "");
			case 24:
				return createMarker("msArrowDiamondEnd_20_5", "msArrowDiamondEnd 5", "", "");
			case 25:
				return createMarker("msArrowDiamondEnd_20_6", "msArrowDiamondEnd 6", "", "");
			case 26:
				return createMarker("msArrowDiamondEnd_20_7", "msArrowDiamondEnd 7", "", "");
			case 27:
				return createMarker("msArrowDiamondEnd_20_8", "msArrowDiamondEnd 8", "", "");
			case 28:
				return createMarker("msArrowDiamondEnd_20_9", "msArrowDiamondEnd 9", "", "");
			case 29:
				return createMarker("msArrowOpenEnd_20_1", "msArrowOpenEnd 1", "", "");
			case 30:
				return createMarker("msArrowOpenEnd_20_2", "msArrowOpenEnd 2", "", "");
			case 31:
				return createMarker("msArrowOpenEnd_20_3", "msArrowOpenEnd 3", "", "");
			case 32:
				return createMarker("msArrowOpenEnd_20_4", "msArrowOpenEnd 4", "", "");
			case 33:
				return createMarker("msArrowOpenEnd_20_5", "msArrowOpenEnd 5", "", "");
			case 34:
				return createMarker("msArrowOpenEnd_20_6", "msArrowOpenEnd 6", "", "");
			case 35:
				return createMarker("msArrowOpenEnd_20_7", "msArrowOpenEnd 7", "", "");
			case 36:
				return createMarker("msArrowOpenEnd_20_8", "msArrowOpenEnd 8", "", "");
			case 37:
				return createMarker("msArrowOpenEnd_20_9", "msArrowOpenEnd 9", "", "");
			case 38:
				return createMarker("msArrowOvalEnd_20_1", "msArrowOvalEnd 1", "", "");
			case 39:
				return createMarker("msArrowOvalEnd_20_2", "msArrowOvalEnd 2", "", "");
			case 40:
				return createMarker("msArrowOvalEnd_20_3", "msArrowOvalEnd 3", "", "");
			case 41:
				return createMarker("msArrowOvalEnd_20_4", "msArrowOvalEnd 4", "", "");
			case 42:
				return createMarker("msArrowOvalEnd_20_5", "msArrowOvalEnd 5", "", "");
			case 43:
				return createMarker("msArrowOvalEnd_20_6", "msArrowOvalEnd 6", "", "");
			case 44:
				return createMarker("msArrowOvalEnd_20_7", "msArrowOvalEnd 7", "", "");
			case 45:
				return createMarker("msArrowOvalEnd_20_8", "msArrowOvalEnd 8", "", "");
			case 46:
				return createMarker("msArrowOvalEnd_20_9", "msArrowOvalEnd 9", "", "");
			case 47:
				// The Block keyword group maps to these Stealth markers.
				return createMarker("msArrowStealthEnd_20_1", "msArrowStealthEnd 1", "", "");
			case 48:
				return createMarker("msArrowStealthEnd_20_2", "msArrowStealthEnd 2", "", "");
			case 49:
				return createMarker("msArrowStealthEnd_20_3", "msArrowStealthEnd 3", "", "");
			case 50:
				return createMarker("msArrowStealthEnd_20_4", "msArrowStealthEnd 4", "", "");
			case 51:
				return createMarker("msArrowStealthEnd_20_5", "msArrowStealthEnd 5", "", "");
			case 52:
				return createMarker("msArrowStealthEnd_20_6", "msArrowStealthEnd 6", "", "");
			case 53:
				return createMarker("msArrowStealthEnd_20_7", "msArrowStealthEnd 7", "", "");
			case 54:
				return createMarker("msArrowStealthEnd_20_8", "msArrowStealthEnd 8", "", "");
			case 55:
				return createMarker("msArrowStealthEnd_20_9", "msArrowStealthEnd 9", "", "");
		}
		// Any keyword not in the table falls back to the fifth plain arrow marker.
		return createMarker("msArrowEnd_20_5", "msArrowEnd 5", "", "");
	}

	private static PageStyleNames createMarker(String name, String displayName, String headerStyleName, String footerStyleName)
	{
		// Every caller in this class passes empty header and footer style names.
		PageStyleNames entry = new PageStyleNames();
		entry.setName(name);
		entry.setDisplayName(displayName);
		entry.setHeaderStyleName(headerStyleName);
		entry.setFooterStyleName(footerStyleName);
		return entry;
	}

	static String formatHalfValue(Object rawValue)
	{
		// The value must be an Integer; it is halved, so 25 gives 12.5.
		int value = (Integer) rawValue;
		return MessageFormatter.format("", NumberParser.formatDouble((double) value / 2));
	}

	static FieldCodes parseFontStyle(String style)
	{
		// Only "italic" gives EMPTY_VALUE; anything else, including null, gives FALSE.
		return "italic".equals(style) ? 
			FieldCodes.EMPTY_VALUE :
			FieldCodes.FALSE;
	}

	static FieldCodes parseFontWeight(OdfReader2 builder, String weight)
	{
		if ("normal".equals(weight))
		{
			return FieldCodes.FALSE;
		}
		// A weight other than normal or bold is reported through the reader's warning call but
		// still treated like bold.
		if (!"bold".equals(weight))
		{
			builder.warnUnsupportedValue(256, "style:text-properties", "fo:font-weight", weight);
		}
		return FieldCodes.EMPTY_VALUE;
	}

	static String computePercent(Object firstValue, Object secondValue)
	{
		int value2 = (Integer) secondValue;
		// A zero divisor gives 0 instead of dividing.
		int percent = (value2 == 0) ? 
			0 :
			MathUtil.roundToInt(((Integer) firstValue).intValue() * 100.0 / value2);
		// The result is clamped to plus or minus 100. Example: 3 and 4 give "75% 100%", while 5
		// and 2 give 250, which becomes 100.
		if (Math.abs(percent) > 100)
		{
			percent = Integer.signum(percent) * 100;
		}
		String percentField = NumberParser.formatDouble(percent);
		return MessageFormatter.format("{0}% 100%", percentField);
	}

	static int parseRelativeOffset(String value, int refValue)
	{
		int pos = value.indexOf("%");
		int offset = 0;
		// A value starting with super or sub, or one with no percent sign, gives 0.
		if (StringUtil.isNotEmpty(parseVerticalAlign(value)) || (pos == -1))
		{
			return offset;
		}
		// Only the text before the first percent sign is parsed and rounded. Example: "50%" with
		// reference 240 gives 120.
		int baseOffset = MathUtil.roundToInt(NumberParser.parseDouble(value.substring(0, 0 + pos)));
		return MathUtil.roundToInt((baseOffset * refValue) / (double) 100);
	}

	static String colorToString(ColorValue color, boolean defWhite)
	{
		// The defWhite substitution comes first, so an empty color with defWhite set is still
		// formatted as hex.
		if (defWhite && color.isEmpty())
		{
			color = ColorValue.DEFAULT_COLOR;
		}
		else if (ColorValue.isSameColor(color, ColorValue.TRANSPARENT))
		{
			return "transparent";
		}
		else if (color.isEmpty())
		{
			return "";
		}
		if (ColorValue.isSameColor(color, new ColorValue(239, 240, 2, 0)))
		{
			return "";
		}
		// Alpha 255 or 0 is left out, giving a six-digit #RRGGBB value; any other alpha is written
		// before the RGB digits.
		String alpha = color.getAlpha() == 255 || color.getAlpha() == 0 ? "" : NumberParser.toHex(color.getAlpha());
		String r = NumberParser.toHex(color.getRed());
		String g = NumberParser.toHex(color.getGreen());
		String b = NumberParser.toHex(color.getBlue());
		return MessageFormatter.format("#{0}{1}{2}{3}", new Object[] {alpha, r, g, b});
	}

	static String colorToHex(ColorValue color)
	{
		return FieldUtils.colorToString(color, true);
	}

	static ColorValue parseColor(String color)
	{
		// The transparency check comes before the character test.
		if ("transparent".equals(color))
		{
			return ColorValue.TRANSPARENT;
		}
		// An empty string throws StringIndexOutOfBoundsException here; any value not starting with
		// '#' gives an empty color.
		char prefix = color.charAt(0);
		if (prefix != '#')
		{
			return ColorValue.EMPTY;
		}
		color = MessageFormatter.trimChar(color, '#');
		// Six hex digits form an RGB color and eight form a four-component color; any other length
		// gives an empty color.
		if (color.length() == 6)
		{
			return new ColorValue(NumberParser.parseHex(color.substring(0, 0 + 2)), NumberParser.parseHex(color.substring(2, 2 + 2)), NumberParser.parseHex(color.substring(4, 4 + 2)));
		}
		if (color.length() == 8)
		{
			return new ColorValue(NumberParser.parseHex(color.substring(0, 0 + 2)), NumberParser.parseHex(color.substring(2, 2 + 2)), NumberParser.parseHex(color.substring(4, 4 + 2)), NumberParser.parseHex(color.substring(6, 6 + 2)));
		}
		return ColorValue.EMPTY;
	}

	private static int parseFraction(String value, boolean invert)
	{
		double percentValue;
		// A percent sign means a fraction of 100; otherwise the number is used as it stands.
		if (value.endsWith("%"))
		{
			double percent = NumberParser.parseDouble(value.replace("%", ""));
			percentValue = percent / 100;
		}
		else
		{
			percentValue = NumberParser.parseDouble(value);
		}
		// Inverting measures from the other side. Example: "25%" inverted gives 0.75.
		double fractionValue = invert ? 1 - percentValue : percentValue;
		return CollectionUtil.toInt(fractionValue);
	}

	static int parseFractionLeft(String value)
	{
		return parseFraction(value, false);
	}

	static int parseFractionRight(String value)
	{
		return parseFraction(value, true);
	}

	private static String fractionPercent(int value, boolean invert)
	{
		// The percent is rounded before inversion. Example: 16384 gives 25, so "25%", or "75%"
		// when inverted.
		double percentValue = (double) value / 65536 * 100;
		percentValue = MathUtil2.roundValue(percentValue);
		percentValue = invert ? 100 - percentValue : percentValue;
		return MessageFormatter.format("{0}%", NumberParser.formatDouble(percentValue));
	}

	static String toPercentString(int value)
	{
		return fractionPercent(value, false);
	}

	static String toInvertedPercentString(int value)
	{
		return fractionPercent(value, true);
	}

	static String shadingToHex(Shading shading)
	{
		ColorValue fg = shading.getForegroundPattern();
		ColorValue bg = shading.getBackgroundPattern();
		int fillType = shading.getTexture();
		// Texture 0 and 65535 both mean a solid fill, which uses only the background color; an
		// empty or transparent background gives null.
		if ((fillType == 65535) || (fillType == 0))
		{
			if (!bg.isEmpty() && !ColorValue.isSameColor(bg, ColorValue.TRANSPARENT))
			{
				return FieldUtils.colorToString(bg, true);
			}
			return null;
		}
		// Any other texture becomes a fill factor that blends each channel separately.
		double fillValue = ValueParser.toFactor(fillType);
		boolean defAlpha = fg.getAlpha() == 255 || fg.getAlpha() == 0;
		String alpha = defAlpha ? "" : blendChannel(fg, bg, fg.getAlpha(), bg.getAlpha(), fillValue);
		String r = blendChannel(fg, bg, fg.getRed(), bg.getRed(), fillValue);
		String g = blendChannel(fg, bg, fg.getGreen(), bg.getGreen(), fillValue);
		String b = blendChannel(fg, bg, fg.getBlue(), bg.getBlue(), fillValue);
		return MessageFormatter.format("#{0}{1}{2}{3}", new Object[] {alpha, r, g, b});
	}

	private static String blendChannel(ColorValue fgValue, ColorValue bgValue, int fgComp, int bgComp, double fillValue)
	{
		// At a fill factor of about 1 the foreground channel wins, unless the foreground color is
		// empty.
		if (MathUtil.approxEquals(fillValue, 1))
		{
			int result = fgValue.isEmpty() ? bgComp : fgComp;
			return NumberParser.toHex(result);
		}
		int result;
		// When both channels are 0 and the background is not used, the result is 255 scaled down
		// by the fill factor, e.g. 0.25 gives 191.
		if ((fgComp == 0) && (bgComp == 0))
		{
			result = fgValue.isEmpty() && !bgValue.isEmpty() ? 
				(int) (bgComp - (bgComp * fillValue)) & 255 :
				(int) (255 - (fillValue * 255)) & 255;
		}
		else if (fgComp == 255)
		{
			result = bgComp;
		}
		else
		{
			// Moves from the larger channel toward the smaller by the fill fraction of their
			// difference, whichever of the two is foreground. Example: 200 and 100 at 0.5 give
			// 150.
			int maxValue = Math.max(fgComp, bgComp);
			int diffValue = Math.abs(fgComp - bgComp);
			// Masking with 255 keeps the result in the range 0 to 255.
			result = (byte) (maxValue - (diffValue * fillValue)) & 255;
		}
		return NumberParser.toHex(result);
	}

	static String selectValue(FieldCodes fieldCode, ContentNode2 node, int aShapeId, String trueMsg)
	{
		// With no default, both false and an undetermined result give null.
		return FieldUtils.selectValueOrDefault(fieldCode, node, aShapeId, trueMsg, null);
	}

	static String selectValueOrDefault(FieldCodes fieldCode, ContentNode2 node, int aShapeId, String trueMsg, String defValue)
	{
		// True gives trueMsg, false gives defValue, and a null result gives null.
		Boolean fieldValue = (Boolean) fieldCode.evaluate(node, aShapeId);
		if (fieldValue != null)
		{
			if (fieldValue)
			{
				return trueMsg;
			}
			return defValue;
		}
		return null;
	}

	// Replaces each hex escape sequence wrapped in underscores by its character
	static String unescapeSymbols(String value)
	{
		// Null or empty input is returned unchanged.
		if (!StringUtil.isNotEmpty(value))
		{
			return value;
		}
		// The matches come from the original string. Each replace changes every occurrence, so a
		// repeated sequence is fully converted at its first match.
		MatchCollection matches = escapePattern.findAll(value);
		String convertedValue = value;
		Iterator iterator = matches.iterator();
		while (iterator.hasNext())
		{
			RegexMatcher match = (RegexMatcher) iterator.next();
			String escapeSeq = match.getValue();
			if (StringUtil.isNotEmpty(escapeSeq))
			{
				// Underscores are stripped and the rest parsed as hex; the cast to char keeps only
				// 16 bits.
				int charCode = NumberParser.parseHex(MessageFormatter.stripChar(escapeSeq, '_'));
				String charValue = Character.toString((char) charCode);
				convertedValue = convertedValue.replace(escapeSeq, charValue);
			}
		}
		return convertedValue;
	}

	static String escapeIdentifier(String value)
	{
		if (!StringUtil.isNotEmpty(value))
		{
			return value;
		}
		String cleanValue = value;
		// The first character is checked against its own pattern; the rest of the string uses a
		// separate pattern.
		String firstLetter = value.substring(0, 0 + 1);
		MatchCollection startMatches = firstCharPattern.findAll(firstLetter);
		if (startMatches.getCount() > 0)
		{
			RegexMatcher startMatch = startMatches.get(0);
			char letter = startMatch.getValue().charAt(0);
			String hexValue = NumberParser.toHexChar(letter);
			hexValue = MessageFormatter.format("_{0}_", hexValue);
			// A matching first character is written in the same _hex_ form that unescapeSymbols
			// decodes.
			cleanValue = MessageFormatter.format("{0}{1}", hexValue, value.substring(1));
		}
		String restValue = value.substring(1);
		MatchCollection charMatches = restCharPattern.findAll(restValue);
		Iterator iterator = charMatches.iterator();
		while (iterator.hasNext())
		{
			RegexMatcher charMatch = (RegexMatcher) iterator.next();
			String hexValue = NumberParser.toHexChar(charMatch.getValue().charAt(0));
			hexValue = MessageFormatter.format("_{0}_", hexValue);
			// Each replace changes every occurrence of the matched character across the whole
			// result built so far.
			cleanValue = cleanValue.replace(charMatch.getValue(), hexValue);
		}
		return cleanValue;
	}

	static String resolveLinkPath(String href, String baseDir, boolean endAnchor)
	{
		String fileName = href;
		// Unless it is an end anchor, the href is parsed as a hyperlink field and only its target
		// is used.
		if (!endAnchor)
		{
			HyperlinkField field = HyperlinkField.parse(href);
			fileName = field.getHRef();
		}
		// Absolute URIs are returned unchanged; values that fail isPlainText give an empty string.
		if (FileNameUtils.isAbsoluteUri(fileName))
		{
			return fileName;
		}
		if (!FieldUtils.isPlainText(fileName))
		{
			return "";
		}
		if (!FileNameUtils.isAbsolutePath(fileName))
		{
			// A relative path has its separators escaped, is resolved against baseDir and is
			// normalized; an absolute path is converted from URI form.
			fileName = MessageFormatter.escapeChars(fileName, pathSeparators);
			fileName = FileNameUtils.resolvePath(baseDir, fileName);
			fileName = FileNameUtils.normalizePath(fileName);
		}
		else
		{
			fileName = FileNameUtils.fromUri(fileName);
		}
		// Backslashes are always turned into forward slashes in the result.
		fileName = fileName.replace("\\", "/");
		return fileName;
	}

	private static boolean isPlainText(String value)
	{
		// Requires a non-empty value with none of the listed characters.
		return StringUtil.isNotEmpty(value) && (MessageFormatter.indexOfAny(value, emptyChars) == -1);
	}

	static boolean isBorderVisible(String border)
	{
		// The second space-separated token is the width. Example: "0.5pt solid #000000" is visible
		// because 0.5pt is positive.
		if (!"none".equals(border))
		{
			String[] fields = MessageFormatter.split(border, ' ');
			if (LengthUnits.toIntLength(fields[1]) > 0)
			{
				return true;
			}
		}
		return false;
	}

	static String normalizeUri(String path)
	{
		String fileName = FileNameUtils.normalizeSeparators(path);
		return fileName;
	}

	static String parseVerticalAlign(String orientation)
	{
		// The checks are prefix-based and case-sensitive, so "superscript" gives "super" and
		// "Super" gives "".
		if (orientation.startsWith("super"))
		{
			return "super";
		}
		else if (orientation.startsWith("sub"))
		{
			return "sub";
		}
		return "";
	}

	static String trimSlashes(String path)
	{
		return MessageFormatter.trimChar(path, '/');
	}

	static String prependSlash(String path)
	{
		// The slash is added even if the path already starts with one.
		return "/" + path;
	}

	static boolean isMainPartName(String partName)
	{
		// Exact, case-sensitive matches that need the leading slash; a name without it must go
		// through prependSlash first.
		return "/content.xml".equals(partName) || 
			"/meta.xml".equals(partName) ||
			"/settings.xml".equals(partName) ||
			"/styles.xml".equals(partName);
	}

	static boolean isEncryptedEntry(PackagePart entry, ArrayList<ManifestEntry> manifest)
	{
		if (manifest != null)
		{
			// The first case-insensitive match on the normalized path decides; a null manifest or
			// no match means not encrypted.
			for (ManifestEntry manEntry : manifest)
			{
				if (MessageFormatter.equalsIgnoreCase(manEntry.getNormalizedPath(), entry.getName()))
				{
					return manEntry.isEncrypted();
				}
			}
		}
		return false;
	}

	private static char[] emptyChars = new char[] {};
	private static RegexPattern firstCharPattern = new RegexPattern("");
	private static RegexPattern restCharPattern = new RegexPattern("");
	private static RegexPattern escapePattern = new RegexPattern("");
	/**
	 * These characters are escaped before a relative link is resolved against the base directory.
	 */
	private static char[] pathSeparators = new char[] {
		'\\',
		'/'
	};
	/**
	 * The position of each keyword is its index. Indexes 0 to 6 are index types for
	 * isKnownNumberFormat, 7 to 10 select number switches in numberFormatSwitch, and 11 to 55 are
	 * arrow keywords in nine-entry groups for buildArrowEnd. Inserting or reordering entries
	 * shifts the case numbers in all three methods.
	 */
	private static final KeywordTable styleNameIndex = new KeywordTable(
		"table-of-content",
		"alphabetical-index",
		"illustration-index",
		"table-index",
		"object-index",
		"user-index",
		"bibliography",
		"",
		"",
		"",
		"",

		"ArrowShortNarrow",
		"ArrowMediumNarrow",
		"ArrowLongNarrow",
		"ArrowShortMedium",
		"ArrowMediumMedium",
		"ArrowLongMedium",
		"ArrowShortWide",
		"ArrowMediumWide",
		"ArrowLongWide",

		"DiamondShortMedium",
		"DiamondMediumMedium",
		"DiamondLongNarrow",
		"DiamondShortNarrow",
		"DiamondMediumNarrow",
		"DiamondMediumWide",
		"DiamondShortWide",
		"DiamondLongMedium",
		"DiamondLongWide",

		"OpenShortMedium",
		"OpenMediumMedium",
		"OpenLongNarrow",
		"OpenShortNarrow",
		"OpenMediumNarrow",
		"OpenMediumWide",
		"OpenShortWide",
		"OpenLongMedium",
		"OpenLongWide",

		"OvalShortMedium",
		"OvalMediumMedium",
		"OvalLongNarrow",
		"OvalShortNarrow",
		"OvalMediumNarrow",
		"OvalMediumWide",
		"OvalShortWide",
		"OvalLongMedium",
		"OvalLongWide",

		"BlockShortMedium",
		"BlockMediumMedium",
		"BlockLongNarrow",
		"BlockShortNarrow",
		"BlockMediumNarrow",
		"BlockMediumWide",
		"BlockShortWide",
		"BlockLongMedium",
		"BlockLongWide"
		);
}
