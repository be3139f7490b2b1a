/*
 * Reads a list-level-properties element into a ListLevel. Label width, label distance and
 * space-before become paragraph indents, text-align sets the alignment, and width and height
 * resize the level's picture. The list-level-label-alignment child is read only when a
 * list-level-position-and-space-mode attribute is present. Its margin-left and text-indent then
 * overwrite the indents computed from the attributes.
 */
package tika.words;

import tika.words.internal.KeywordTable;

/**
 * Reads list level information from XML.
 */
final class ListLevelReader
{
	static void readListLevel(OdtReader reader, ListLevel listLevel)
	{
		if (readListLevelProperties(reader, listLevel))
			readListLevelChildren(reader, listLevel);
	}

	private static boolean readListLevelProperties(OdtReader reader, ListLevel listLevel)
	{
		int spaceBefore = 0;
		int minLabelWidth = 0;
		int minLabelDistance = 0;
		boolean isListLevelPosAndSpaceMode = false;

		// Trailing character 1 is the default; only a label-followed-by attribute in the
		// label-alignment child changes it.
		listLevel.setTrailingCharacter(1); //default behavior

		ElementReader elementHelper = reader.getXmlReader();

		while (elementHelper.moveToNextAttribute())
		{
			String value = elementHelper.getValue();
			switch (listLevelElementNames.indexOf(elementHelper.getLocalName()))
			{
				case 0: //space-before
					spaceBefore = LengthUnits.toIntLength(value);
					break;
				case 1: //min-label-width
					minLabelWidth = LengthUnits.toIntLength(value);
					break;
				case 2: //min-label-distance
					minLabelDistance = LengthUnits.toIntLength(value);
					break;
				case 3: //text-align
					// The value "start" raises a warning but is still passed to parseAlignment.
					if ("start".equals(value))
						reader.warnUnsupportedValue(256, "style:list-level-properties", "fo:text-align", value);
					listLevel.setAlignment(ValueParser.parseAlignment(value));
					break;
				case 4: //width
					// Picture size is set only when the level already has a picture, and the value
					// is stored in points.
					if (listLevel.hasPicture())
						listLevel.getPictureShape().getShapeAttrs().setAttr(4131, LengthUnits.toPoints(value));
					break;
				case 5: //height
					if (listLevel.hasPicture())
						listLevel.getPictureShape().getShapeAttrs().setAttr(4132, LengthUnits.toPoints(value));
					break;
				case 6: //list-level-position-and-space-mode
					// Only the attribute's presence counts; its value is ignored.
					isListLevelPosAndSpaceMode = true;
					break;
				case 7: //font-name
				case 8: //vertical-pos
				case 9: //vertical-rel
				case 10: //y
					reader.warnUnsupportedNode(256, false, "style:list-level-properties");
					break;
				default:
					reader.warnUnexpectedTag("style:list-level-properties", elementHelper.getLocalName());
					break;
			}
		}

		// Indents are computed once, after all attributes are read, so the order of the attributes
		// does not matter.
		applyListLevelIndent(listLevel, minLabelWidth, minLabelDistance, spaceBefore);

		return isListLevelPosAndSpaceMode;
	}

	/**
	 * For right-aligned labels (alignment 2), the left indent is minLabelWidth and the first line
	 * hangs back by the label distance: a width of 720 and a distance of 144 give a left indent of
	 * 720 and a first line of 720-144-720 = -144. Otherwise the left indent is width plus
	 * space-before: 360 and 720 give 1080, and the first line is 720-1080 = -360. A zero width or
	 * sum keeps the existing left indent, and the first line is still measured against it.
	 */
	private static void applyListLevelIndent(ListLevel listLevel, int minLabelWidth, int minLabelDistance, int spaceBefore)
	{
		// Right aligned labels
		if (listLevel.getAlignment() == 2)
		{
			if (minLabelWidth != 0)
				listLevel.getParagraphProps().setLeftIndent(minLabelWidth);
			listLevel.getParagraphProps().setFirstLineIndent(minLabelWidth - minLabelDistance - listLevel.getParagraphProps().getLeftIndent());
		}
		else
		{
			if (minLabelWidth + spaceBefore != 0)
				listLevel.getParagraphProps().setLeftIndent(minLabelWidth + spaceBefore);
			listLevel.getParagraphProps().setFirstLineIndent(spaceBefore - listLevel.getParagraphProps().getLeftIndent());
		}
	}

	private static void readListLevelChildren(OdtReader reader, ListLevel listLevel)
	{
		ElementReader elementHelper = reader.getXmlReader();
		// Only list-level-label-alignment children are read; all other children are skipped.
		while (elementHelper.moveToNextChild("list-level-properties"))
		{
			if ("list-level-label-alignment".equals(elementHelper.getLocalName()))
				readLabelAlignment(reader, listLevel);
			else
				elementHelper.skip();
		}
	}

	private static void readLabelAlignment(OdtReader reader, ListLevel listLevel)
	{
		ElementReader elementHelper = reader.getXmlReader();
		while (elementHelper.moveToNextAttribute())
		{
			String value = elementHelper.getValue();
			// This method shares the name table, so only cases 11 to 14 apply here. Names 0 to 10
			// fall to default and are reported as unexpected.
			switch (listLevelElementNames.indexOf(elementHelper.getLocalName()))
			{
				case 11: //list-tab-stop-position
					listLevel.setTabPosition(LengthUnits.toPoints(value));
					break;
				case 12: //text-indent
					if (value.endsWith("%"))
					{
						// Percentages raise a warning but are still passed to toIntLength.
						reader.warnUnsupportedValue(256, "style:list-level-label-alignment", "fo:text-indent", "percent");
					}

					listLevel.getParagraphProps().setFirstLineIndent(LengthUnits.toIntLength(value));
					break;
				case 13: //margin-left
					listLevel.getParagraphProps().setLeftIndent(LengthUnits.toIntLength(value));
					break;
				case 14: //label-followed-by
					listLevel.setTrailingCharacter(ValueParser.parseTrailingCharacter(value));
					break;
				default:
					reader.warnUnexpectedTag("style:list-level-label-alignment", elementHelper.getLocalName());
					break;
			}
		}
	}

	/**
	 * Both attribute readers index this table, so the entries must keep their order.
	 */
	private static final KeywordTable listLevelElementNames = new KeywordTable(
				"space-before", "min-label-width", "min-label-distance", "text-align",
				"width", "height", "list-level-position-and-space-mode",
				"font-name", "vertical-pos", "vertical-rel", "y",
				"list-tab-stop-position", "text-indent", "margin-left", "label-followed-by");
}
