/*
 * Reads the attributes of DrawingML offset, extent and lock elements from an XmlReader.
 * parseOffset and parseExtent turn x/y and cx/cy into packed int pairs, and parseLocks copies each
 * lock flag into a PropertySource under its shape property id. All three look the local name up in
 * one shared KeywordTable and switch on its index. Each expects the reader on the element, so that
 * moveToNextAttribute walks its attributes; only parseLocks then goes on into the children.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.DoubleUtil;
import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.StreamUtil;

final class DrawingAttributeParser
{
	static long parseOffset(XmlReader reader, DocumentCompliance compliance)
	{
		// Attributes that are absent leave the coordinate at 0.
		int left = 0;
		int top = 0;

		// Walks the attributes of the current element one by one.
		while (reader.moveToNextAttribute())
		{
			// Case numbers are positions in attributeNames. Reordering or inserting names in that
			// table silently remaps every switch in this class.
			switch (attributeNames.indexOf(reader.getLocalName()))
			{
				case 0:
					// Decimal values are converted to int through DoubleUtil.toInt.
					left = DoubleUtil.toInt(reader.readEmuValue(compliance));
					continue;
				case 1:
					top = DoubleUtil.toInt(reader.readEmuValue(compliance));
					continue;
				default:
					// Unknown attributes only raise a warning; parsing carries on with the next
					// one.
					reader.emitWarning(0x1000000, 2, MessageFormatter.format("Tag or attribute with name '{0}' is unexpected.", reader.getLocalName()));
			}
		}

		// Offset and extent are packed by different helpers, so callers must unpack each with its
		// matching one.
		return NodeUtils.combine(left, top);
	}

	static long parseExtent(XmlReader reader, DocumentCompliance compliance)
	{
		int cx = 0;
		int cy = 0;

		while (reader.moveToNextAttribute())
		{
			// The names l, t, r and b (indices 4 to 7) have no case in any method here, so they
			// also raise the warning.
			switch (attributeNames.indexOf(reader.getLocalName()))
			{
				case 2:
					cx = DoubleUtil.toInt(reader.readEmuValue(compliance));
					continue;
				case 3:
					cy = DoubleUtil.toInt(reader.readEmuValue(compliance));
					continue;
				default:
					reader.emitWarning(0x1000000, 2, MessageFormatter.format("Tag or attribute with name '{0}' is unexpected.", reader.getLocalName()));
			}
		}

		// A missing cx or cy stays 0, so an element with neither attribute gives a zero size.
		return StreamUtil.packSize(cx, cy);
	}

	/**
	 * Each "no..." lock attribute maps to one shape property id and is stored as a boolean.
	 */
	static void parseLocks(XmlReader reader, PropertySource shape)
	{
		while (reader.moveToNextAttribute())
		{
			// For example, "noGrp" is index 15 in the table, so it lands in case 15 and is stored
			// as property 127.
			switch (attributeNames.indexOf(reader.getLocalName()))
			{
				case 8:
					shape.set(126, reader.getValueAsBoolean());
					continue;
				case 9:
					shape.set(4140, reader.getValueAsBoolean());
					continue;
				case 10:
					shape.set(120, reader.getValueAsBoolean());
					continue;
				case 11:
					shape.set(4142, reader.getValueAsBoolean());
					continue;
				case 12:
					shape.set(828, reader.getValueAsBoolean());
					continue;
				case 13:
					shape.set(123, reader.getValueAsBoolean());
					continue;
				case 14:
					shape.set(124, reader.getValueAsBoolean());
					continue;
				case 15:
					shape.set(127, reader.getValueAsBoolean());
					continue;
				case 16:
					shape.set(121, reader.getValueAsBoolean());
					continue;
				case 17:
					shape.set(4141, reader.getValueAsBoolean());
					continue;
				case 18:
					shape.set(119, reader.getValueAsBoolean());
					continue;
				case 19:
					shape.set(122, reader.getValueAsBoolean());
					continue;
				// The "a" attribute is accepted without a warning and ignored.
				case 20:
					continue;
				default:
					reader.emitWarning(0x1000000, 2, MessageFormatter.format("Tag or attribute with name '{0}' is unexpected.", reader.getLocalName()));
			}
		}

		// The element name is captured after moving to content so the loop stops at this element's
		// end.
		reader.moveToContent();

		String ns = reader.getLocalName();

		// Child elements are skipped; only extension lists are expected here.
		while (reader.moveToNextChild(ns))
		{
			switch (attributeNames.indexOf(reader.getLocalName()))
			{
				// extLst is skipped without a warning; every other child is reported as
				// unsupported.
				case 21:
					continue;
				default:
					reader.getLocalName();
					// skipElement moves past the whole child, so the next moveToNextChild starts
					// after it.
					reader.skipElement();
			}
		}
	}

	/**
	 * Order matters: the indices of these names are the case labels used above.
	 */
	private static final KeywordTable attributeNames = new KeywordTable("x", "y", "cx", "cy", "l", "t", "r", "b", "noAdjustHandles", "noChangeArrowheads", "noChangeAspect", "noDrilldown", "noChangeShapeType", "noCrop", "noEditPoints", "noGrp", "noMove", "noResize", "noRot", "noSelect", "a", "extLst");
}
