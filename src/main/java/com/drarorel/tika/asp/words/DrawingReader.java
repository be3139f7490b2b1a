/*
 * Turns a drawing element into a shape plus a bag of numbered properties. readShape walks the
 * drawing's children, and for each anchor or inline element readDrawingContent first records the
 * wrap default and the element's attributes, then sends each child through readDrawingChild to a
 * helper that reads that element type. Every helper writes into the shared props field under
 * integer property ids, while only the graphic child produces the shape. Names are matched by
 * their position in ELEMENT_NAMES, so each switch's case numbers depend on that table's order, and
 * lengths arrive in EMUs, stored as-is or divided by 12700 into points.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.DoubleUtil;
import com.drarorel.tika.asp.words.internal.IntParser;
import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.PointList;

/**
 * Reads a drawing's anchor or inline element into one PropertySource bag and builds the shape from
 * its graphic child. The cursor is shared with the caller, so every branch must consume the
 * element it is on.
 */
final class DrawingReader
{
	/**
	 * Per-call state: reset at the start of readShape and shared by all the private helpers.
	 */
	private AbstractDocumentReader context;
	private XmlReader reader;
	private PropertySource props;
	private ShapeBase shape;

	/**
	 * Returns null when no graphic child was read; shape and props are reset here so nothing
	 * carries over from an earlier call.
	 */
	final ShapeBase readShape(AbstractDocumentReader context) throws Exception
	{
		this.context = context;
		this.reader = context.getNodeBuilder();

		props = new PropertySource();
		shape = null;

		while (reader.moveToNextChild("drawing"))
		{
			switch (ELEMENT_NAMES.indexOf(reader.getLocalName()))
			{
				// Anchored drawings start with wrap type 3, the same value as WrapType.None, so a
				// later wrap element can replace it; inline ones start at 0, which makes
				// readWrapType ignore wrap elements.
				case 0: // anchor
					readDrawingContent(3);
					break;
				case 1: // inline
					readDrawingContent(0);
					break;
				default:
					reader.skipElement();
					break;
			}
		}

		// It is possible that an unsupported or invalid drawing with no content was encountered.
		if (shape != null)
		{
			// Runs only after every child is read, so values set late, such as a wrap type from a
			// wrap element, reach the shape's attributes too.
			props.copyAttrsToFlagged(shape.getShapeAttrs(), false);
			// A shape joins the context's z-ordered shapes only when a relativeHeight attribute set
			// property 4154.
			if (props.containsKey(4154) == true)
			{
				this.context.addShape(shape);
			}
		}

		return shape;
	}

	/**
	 * The wrap type is written to 4097 before any attribute or child, because readWrapType tests
	 * it.
	 */
	private void readDrawingContent(int wrapType) throws Exception
	{
		props.set(4097, wrapType);

		// Kept in a local rather than in props, since it only decides whether the simplePos child
		// is honoured.
		boolean simplePos = false;

		while (reader.moveToNextAttribute())
		{
			switch (ELEMENT_NAMES.indexOf(reader.getLocalName()))
			{
				case 2: // allowOverlap
					props.set(950, reader.getValueAsBoolean());
					break;

				case 3: // behindDoc
					props.set(954, reader.getValueAsBoolean());
					break;

				case 4: // distB
					// Distances pass through parseDistance, which maps values outside 0..20116800
					// EMU to 0.
					props.set(903, parseDistance(reader.getValue()));
					break;

				case 5: // distL
					props.set(900, parseDistance(reader.getValue()));
					break;

				case 7: // distT
					props.set(901, parseDistance(reader.getValue()));
					break;

				case 6: // distR
					props.set(902, parseDistance(reader.getValue()));
					break;

				case 8: // hidden
					props.set(958, reader.getValueAsBoolean());
					break;

				case 9: // layoutInCell
					props.set(944, reader.getValueAsBoolean());
					break;

				case 10: // locked
					props.set(4099, reader.getValueAsBoolean());
					break;

				case 11: // relativeHeight
					// Setting 4154 here is what later makes readShape register the shape with the
					// context.
					int height = reader.getIntValue();
					props.set(4154, ZOrderUtil.adjustForBehindText(height, false));
					break;

				case 12: // simplePos
					simplePos = reader.getValueAsBoolean();
					break;

				// editId and anchorId are accepted silently so they raise no warning.
				case 13: // editId
				case 14: // anchorId
					break;

				default:
					// Unknown attributes only warn; reading goes on with the next attribute.
					reader.emitWarning(
							16777216,
							2,
							MessageFormatter.format("Tag or attribute with name '{0}' is unexpected.", reader.getLocalName()));
					break;
			}
		}

		// Moves the cursor from the last attribute back to the element itself, so getLocalName
		// yields anchor or inline and child iteration starts from it.
		reader.moveToElement();

		String childrenOwner = reader.getLocalName();
		while (reader.moveToNextChild(childrenOwner))
			readDrawingChild(simplePos);
	}

	private void readDrawingChild(boolean simplePos) throws Exception
	{
		switch (ELEMENT_NAMES.indexOf(reader.getLocalName()))
		{
			case 12: // simplePos
				// Attributes are read before children, so simplePos already holds the parent's
				// flag here; when it is false the child's offset is ignored and the element is
				// just consumed.
				if (simplePos == true)
					readInlineDefaults();
				else
					reader.finishElement();
				break;

			case 15: // cNvGraphicFramePr
				readGraphicFrameProps();
				break;

			case 16: // docPr
				readDocProperties();
				break;

			case 17: // effectExtent
				readEffectExtent();
				break;

			case 18: // extent
				// The extent comes packed in one long: the low 32 bits go to 4131 and the high 32
				// bits to 4132, each converted from EMU to points; a low half of 914400 gives
				// 914400 / 12700 = 72.0.
				long packedSize = DrawingAttributeParser.parseExtent(reader, context.getImportSettings());
				props.set(4131, (int)packedSize / 12700d);
				props.set(4132, (int)(packedSize >>> 32) / 12700d);
				break;

			case 19: // graphic
				// Only this branch sets shape; with several graphic children the last one wins.
				shape = GraphicParser.parse(context);
				break;

			case 20: // positionH
				readPositionH();
				break;

			case 21: // positionV
				readPositionV();
				break;

			case 22: // wrapNone
				readWrapType(WrapType.None);
				break;

			case 23: // wrapSquare
				readWrapType(WrapType.Square);
				break;

			case 24: // wrapThrough
				readWrapType(WrapType.Through);
				break;

			case 25: // wrapTight
				readWrapType(WrapType.Tight);
				break;

			case 26: // wrapTopAndBottom
				readWrapType(WrapType.TopAndBottom);
				break;

			case 27: // sizeRelH
				readSizeRelH();
				break;

			case 28: // sizeRelV
				readSizeRelV();
				break;

			case 29: // AlternateContent
				readAlternateContent();
				break;

			default:
				String local = reader.getLocalName();
				// Unrecognised children are skipped whole, so the cursor ends after them.
				reader.skipElement();
				break;
		}
	}

	private void readAlternateContent()
	{
		// Only Choice branches are read; Fallback content is skipped entirely, so none of its
		// properties reach props.
		while (reader.moveToNextChild("AlternateContent"))
		{
			switch (ELEMENT_NAMES.indexOf(reader.getLocalName()))
			{
				case 30: // Choice
					readChoice();
					break;

				case 31: // Fallback
					reader.skipElement();
					break;

				default:
					String local = reader.getLocalName();
					reader.skipElement();
					break;
			}
		}
	}

	/**
	 * Within a Choice only positionH and positionV are honoured; they write the same keys as
	 * direct position children, so whichever comes later in the document wins.
	 */
	private void readChoice()
	{
		String xmlName = reader.getLocalName();
		while (reader.moveToNextChild(xmlName))
		{
			switch (ELEMENT_NAMES.indexOf(reader.getLocalName()))
			{
				case 20: // positionH
					readPositionH();
					break;

				case 21: // positionV
					readPositionV();
					break;

				default:
					String local = reader.getLocalName();
					reader.skipElement();
					break;
			}
		}
	}

	/**
	 * Each edge is kept in whole EMUs (12700 per point), the unit ShapeBase and the writer use.
	 */
	private void readEffectExtent()
	{
		// Fetched once and passed to every readEmuValue call.
		DocumentCompliance settings = context.getImportSettings();
        while (reader.moveToNextAttribute())
		{
            switch (ELEMENT_NAMES.indexOf(reader.getLocalName()))
			{
                case 33: //l
                	// Keys by edge: l goes to 4143, t to 4144, r to 4145 and b to 4146.
                	props.set(4143, DoubleUtil.roundToInt(reader.readEmuValue(settings)));
                    break;
                case 32: //b
                	props.set(4146, DoubleUtil.roundToInt(reader.readEmuValue(settings)));
                    break;
                case 34: //r
                	props.set(4145, DoubleUtil.roundToInt(reader.readEmuValue(settings)));
                    break;
                case 35: //t
                	props.set(4144, DoubleUtil.roundToInt(reader.readEmuValue( settings)));
                    break;
                default:
                    reader.emitWarning(
                            16777216,
                            2,
                            MessageFormatter.format("Tag or attribute with name '{0}' is unexpected.", reader.getLocalName()));
                    break;
            }
        }
	}

	/**
	 * Collects start and lineTo points in document order and stores them under 899; start is
	 * handled like lineTo, so a second start just adds another point.
	 */
	private void readWrapPolygon()
	{
		PointList list = new PointList();

		while (reader.moveToNextChild("wrapPolygon"))
		{
			switch (ELEMENT_NAMES.indexOf(reader.getLocalName()))
			{
				case 36: // start
				case 37: // lineTo
					list.add(DrawingAttributeParser.parseOffset(reader, context.getImportSettings()));
					break;
				default:
					String local = reader.getLocalName();
					reader.skipElement();
					break;
			}
		}

		// Drop the closing point when it repeats the starting point.
		if (NodeUtils.pointsEqual(list.get(0), list.get(list.getCount() - 1)) == true)
		{
			list.removeAt(list.getCount() - 1);
		}

		// Each point is copied into a new ShapePoint, so the stored array shares no objects with the
		// list.
		ShapePoint[] polygon = new ShapePoint[list.getCount()];

		for(int i = 0; i < list.getCount(); i++)
			polygon[i] = new ShapePoint(list.get(i));

		props.set(899, polygon);
	}

	private void readGraphicFrameProps()
	{
		while (reader.moveToNextChild("cNvGraphicFramePr"))
		{
			switch (ELEMENT_NAMES.indexOf(reader.getLocalName()))
			{
				case 38: // GraphicFrameLocks
					// The parser writes the lock flags straight into props.
					DrawingAttributeParser.parseLocks(reader, props);
					break;

				default:
					String local = reader.getLocalName();
					reader.skipElement();
					break;
			}
		}
	}

	/**
	 * Attributes first, then children; hidden here writes the same key 958 as the anchor
	 * attribute, so the later of the two wins.
	 */
	private void readDocProperties() throws Exception
	{
		while (reader.moveToNextAttribute())
		{
			switch (ELEMENT_NAMES.indexOf(reader.getLocalName()))
			{
				case 40: // descr
					props.set(897, reader.getValue());
					break;

				case 41: // id
					props.set(4124, reader.getIntValue());
					break;

				case 42: // name
					props.set(896, reader.getValue());
					break;

				// hidden
				case 8:
					props.set(958, reader.getValueAsBoolean());
					break;

				// title
				case 43:
					props.set(4157, reader.getValue());
					break;

				default:
					reader.emitWarning(
							16777216,
							2,
							MessageFormatter.format("Tag or attribute with name '{0}' is unexpected.", reader.getLocalName()));
					break;
			}
		}

		while (reader.moveToNextChild("docPr"))
		{
			switch (ELEMENT_NAMES.indexOf(reader.getLocalName()))
			{
				case 39: // extLst
					// The extension list is read as a whole and stored under 4162.
					props.set(4162, DrawingElementReader.read(context));
					break;

				case 44: // hlinkClick
					Hyperlink hyperlink = HyperlinkParser.parse(context);
					// setIfNotNull leaves 898, 4120 and 909 unset when the hyperlink lacks that
					// part.
					props.setIfNotNull(898, hyperlink.getId());
					props.setIfNotNull(4120, hyperlink.getTgtFrame());
					props.setIfNotNull(909, hyperlink.getTooltip());
					break;

				default:
					String local = reader.getLocalName();
					reader.skipElement();
					break;
			}
		}
	}

	private void readPositionH()
	{
		while (reader.moveToNextAttribute())
		{
			switch (ELEMENT_NAMES.indexOf(reader.getLocalName()))
			{
				// relativeFrom goes to 912; align (911) and posOffset (4129) are separate keys, so
				// one positionH can set either or both.
				case 46: // relativeFrom
					props.set(
							912,
							ValueParser.parseHorizontalRelativeFrom(reader.getValue()));
					break;
				default:
					reader.emitWarning(
							16777216,
							2,
							MessageFormatter.format("Tag or attribute with name '{0}' is unexpected.", reader.getLocalName()));
					break;
			}
		}

		while (reader.moveToNextChild("positionH"))
		{
			switch (ELEMENT_NAMES.indexOf(reader.getLocalName()))
			{
				case 47: // align
					props.set(911, ValueParser.parseHorizontalAlignment(reader.readElementText()));
					break;

				case 48: // posOffset
					// posOffset is an EMU integer turned into points, for example 25400 / 12700 =
					// 2.0.
					props.set(4129, reader.readElementInt() / 12700d);
					break;

				case 49: // pctPosHOffset
					// Percentage offsets go to their own key 1986 and leave 4129 untouched.
					props.set(1986, readPosOffset());
					break;

				default:
					String local = reader.getLocalName();
					reader.skipElement();
					break;
			}
		}
	}

	/**
	 * Shared by horizontal and vertical offsets and by relative width and height: the element text
	 * is parsed as a scale under the import settings, converted to fixed point, then to integer
	 * units.
	 */
	private int readPosOffset()
	{
		return PercentConverter.toIntUnits(
				PercentConverter.toFixedPoint(
						PercentConverter.parseScale(
								reader.readElementText(),
								context.getImportSettings())));
	}

	/**
	 * Mirrors readPositionH with vertical keys: relativeFrom 914, align 913, posOffset 4130 and
	 * pctPosVOffset 1987.
	 */
	private void readPositionV()
	{
		while (reader.moveToNextAttribute())
		{
			switch (ELEMENT_NAMES.indexOf(reader.getLocalName()))
			{
				case 46: // relativeFrom
					props.set(
							914,
							ValueParser.parseVerticalRelativeFrom(reader.getValue()));
					break;
				default:
					reader.emitWarning(
							16777216,
							2,
							MessageFormatter.format("Tag or attribute with name '{0}' is unexpected.", reader.getLocalName()));
					break;
			}
		}

		while (reader.moveToNextChild("positionV"))
		{
			switch (ELEMENT_NAMES.indexOf(reader.getLocalName()))
			{
				case 47: // align
					props.set(913, ValueParser.parseVerticalAlignment(reader.readElementText()));
					break;

				case 48: // posOffset
					props.set(4130, (reader.readElementInt() / 12700d));
					break;

				case 50: // pctPosVOffset
					props.set(1987, readPosOffset());
					break;

				default:
					String local = reader.getLocalName();
					reader.skipElement();
					break;
			}
		}
	}

	/**
	 * Used when simplePos is on: both axes get relativeFrom 1 and alignment 0, and the offset
	 * comes from the simplePos element's attributes.
	 */
	private void readInlineDefaults()
	{
		this.props.set(912, 1);
		this.props.set(911, 0);

		this.props.set(914, 1);
		this.props.set(913, 0);

		long packedSize = DrawingAttributeParser.parseOffset(this.reader, context.getImportSettings());
		// The low 32 bits become the horizontal offset and the high 32 bits the vertical one, both
		// from EMU to points; a low half of 127000 gives 10.0.
		this.props.set(4129, (int)packedSize / 12700d);
		this.props.set(4130, (int)(packedSize >> 32) / 12700d);
	}

	/**
	 * wrapType is one of the WrapType constants.
	 */
	private void readWrapType(int wrapType)
	{
		// Wrap settings are skipped while the current wrap type is 0.
		if (props.getWrapType() == 0) return;

		// Replaces the default that readDrawingContent set.
		props.set(4097, wrapType);

		// Read attributes, then process the child elements
		while (reader.moveToNextAttribute())
		{
			switch (ELEMENT_NAMES.indexOf(reader.getLocalName()))
			{
				case 6: // DistR
					// These distances go through getIntValue directly, without parseDistance.
					props.set(902, reader.getIntValue());
					break;

				case 5: // DistL
					props.set(900, reader.getIntValue());
					break;

				case 7: // DistT
					props.set(901, reader.getIntValue());
					break;

				case 4: // DistB
					props.set(903, reader.getIntValue());
					break;

				case 51: // WrapText
					props.set(4098, ValueParser.parseWrapText(reader.getValue()));
					break;

				default:
					reader.emitWarning(
							16777216,
							2,
							MessageFormatter.format("Tag or attribute with name '{0}' is unexpected.", reader.getLocalName()));
					break;
			}
		}

		// Back to the wrap element, so its name bounds the child loop.
		reader.moveToElement();

		String childName = reader.getLocalName();
		while (reader.moveToNextChild(childName))
		{
			switch (ELEMENT_NAMES.indexOf(reader.getLocalName()))
			{
				case 17: // effectExtent
					readEffectExtent();
					break;

				// A wrapPolygon replaces any earlier polygon stored under 899.
				case 52: // wrapPolygon
					readWrapPolygon();
					break;

				default:
					String local = reader.getLocalName();
					reader.skipElement();
					break;
			}
		}
	}

	/**
	 * Relative width: relativeFrom goes to 1988 and pctWidth to 1984; readSizeRelV does the same
	 * for height with 1989 and 1985.
	 */
	private void readSizeRelH()
	{
		while (reader.moveToNextAttribute())
		{
			switch (ELEMENT_NAMES.indexOf(reader.getLocalName()))
			{
				case 46: // relativeFrom
					props.set(
							1988,
							ValueParser.parseWidthRelativeFrom(reader.getValue()));
					break;
				default:
					reader.emitWarning(
							16777216,
							2,
							MessageFormatter.format("Tag or attribute with name '{0}' is unexpected.", reader.getLocalName()));
					break;
			}
		}

		while (reader.moveToNextChild("sizeRelH"))
		{
			switch (ELEMENT_NAMES.indexOf(reader.getLocalName()))
			{
				case 53: // pctWidth
					props.set(1984, readPosOffset());
					break;
				default:
					String local = reader.getLocalName();
					reader.skipElement();
					break;
			}
		}
	}

	private void readSizeRelV()
	{
		while (reader.moveToNextAttribute())
		{
			switch (ELEMENT_NAMES.indexOf(reader.getLocalName()))
			{
				case 46: // relativeFrom
					props.set(
							1989,
							ValueParser.parseHeightRelativeFrom(reader.getValue()));
					break;
				default:
					reader.emitWarning(
							16777216,
							2,
							MessageFormatter.format("Tag or attribute with name '{0}' is unexpected.", reader.getLocalName()));
					break;
			}
		}

		while (reader.moveToNextChild("sizeRelV"))
		{
			switch (ELEMENT_NAMES.indexOf(reader.getLocalName()))
			{
				case 54: // pctHeight
					props.set(1985, readPosOffset());
					break;
				default:
					String local = reader.getLocalName();
					reader.skipElement();
					break;
			}
		}
	}

	/**
	 * Returns the value as an int EMU count, or 0 with a warning when it is negative or above
	 * 20116800 EMU (1584 x 12700); for example "-1" yields 0 and "12700" yields 12700.
	 */
	private int parseDistance(String value)
	{
		// 1584pt expressed in EMU
		final double maxDistance = 2.01168E07;

		long num = IntParser.parseLong(value);

		if (num > maxDistance || num < 0)
		{
			reader.emitWarning(
					65536,
					2,
					MessageFormatter.format("The distance value '{0}' is outside of the range and will be interpreted as zero. \r\n                The measurement must be between 0 and 1584pt", num));
			return 0;
		}

		return (int)num;
	}

	/**
	 * Switch case numbers are indexes into this list counting from 0: anchor is 0, relativeHeight
	 * 11, b 32 and pctHeight 54. Inserting or reordering a name shifts every later index and
	 * breaks those cases.
	 */
	private static final KeywordTable ELEMENT_NAMES = new KeywordTable(
		"anchor", "inline",

		"allowOverlap", "behindDoc",
		"distB", "distL", "distR", "distT",
		"hidden", "layoutInCell", "locked",
		"relativeHeight", "simplePos", "editId", "anchorId",

		"cNvGraphicFramePr", "docPr", "effectExtent", "extent", "graphic",
		"positionH", "positionV", "wrapNone", "wrapSquare",
		"wrapThrough", "wrapTight", "wrapTopAndBottom",
		"sizeRelH", "sizeRelV", "AlternateContent", "Choice", "Fallback",

		"b", "l", "r", "t","start","lineTo",
		"graphicFrameLocks", "extLst",
		"descr", "id", "name", "title",
		"hlinkClick", "hlinkHover",
		"relativeFrom", "align", "posOffset", "pctPosHOffset", "pctPosVOffset",
		"wrapText", "wrapPolygon", "pctWidth", "pctHeight");

	/**
	 * Values that readWrapType writes to 4097; the anchor default of 3 equals None, and the inline
	 * default of 0 matches none of them.
	 */
	private class WrapType
	{
		public static final int TopAndBottom = 1;
		public static final int Square = 2;
		public static final int None = 3;
		public static final int Tight = 4;
		public static final int Through = 5;
	}
}
