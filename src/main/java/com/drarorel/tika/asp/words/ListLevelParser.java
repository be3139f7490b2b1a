/*
 * Fills a ListLevel from a style:list-level-properties element. During the attribute pass,
 * space-before, min-label-width and min-label-distance are collected into local lengths, which
 * applyIndents turns into paragraph indents once the alignment is known. The
 * list-level-label-alignment child is parsed only when the list-level-position-and-space-mode
 * attribute is present, and its margin-left and text-indent then overwrite the indents just
 * computed.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.KeywordTable;

/**
 * Represents parser for style:list-level-properties element.
 */
final class ListLevelParser
{
    static void parseListLevel(OdfReaderContext context, ListLevel listLevel)
    {
        if (parseListLevelAttributes(context, listLevel))
            parseListLevelProperties(context, listLevel);
    }

    // Returns true if the list-level-position-and-space-mode attribute is present.
    private static boolean parseListLevelAttributes(OdfReaderContext context, ListLevel listLevel)
    {
        // Reset to 1 on each call, so only a label-followed-by attribute in the label alignment
        // child, read later, can change it.
        listLevel.setTrailingCharacter(1);

        int paddingLeft = 0;
        int indentLeft = 0;
        int indentRight = 0;
        boolean listLabelAlignment = false;

        ReaderCursor reader = context.getXmlReader();
        while (reader.moveToNextAttribute())
        {
            String value = reader.getValue();
            switch (keywords.indexOf(reader.getLocalName()))
            {
                case 0:	// XML:SPACE_BEFORE
                    paddingLeft = LengthUnits.parseIntLength(value);
                    break;
                case 1:	// XML:MIN_LABEL_WIDTH
                    indentLeft = LengthUnits.parseIntLength(value);
                    break;
                case 2:	// XML:MIN_LABEL_DISTANCE
                    indentRight = LengthUnits.parseIntLength(value);
                    break;
                case 3:	// XML:TEXT_ALIGN
                    // A "start" alignment raises a warning but is still mapped and stored like any
                    // other value.
                    if ("start".equals(value))
                        context.warnImportAttributeValue(256, "style:list-level-properties", "fo:text-align", value);
                    listLevel.setAlignment(OdfValueMapper.textAnchorCode(value));
                    break;
                case 4:	// XML:WIDTH
                    // Width and height are converted to points and stored only when the level has
                    // a shape; otherwise they are dropped silently.
                    if (listLevel.hasShape())
                        listLevel.getShape().getShapeAttrs().set(4131, LengthUnits.toPoints(value));
                    break;
                case 5:	// XML:HEIGHT
                    if (listLevel.hasShape())
                        listLevel.getShape().getShapeAttrs().set(4132, LengthUnits.toPoints(value));
                    break;
                case 6:	// XML:LIST_LEVEL_POSITION_AND_SPACE_MODE
                    listLabelAlignment = true;
                    break;
                case 7:	// XML:FONT_NAME
                case 8:	// XML:VERTICAL_POS
                case 9:	// XML:VERTICAL_REL
                case 10:	// XML:Y
                    context.warnImportCurrentTag(256, false, "style:list-level-properties");
                    break;
                // Keywords 11 to 14 also land here, because they belong to the child element,
                // which parseLabelAlignment handles.
                default:
                    context.warnUnexpectedTag("style:list-level-properties", reader.getLocalName());
                    break;
            }
        }

        // Runs after the loop because applyIndents reads the alignment, whatever order the
        // attributes came in.
        applyIndents(listLevel, indentLeft, indentRight, paddingLeft);
        return listLabelAlignment;
    }

    /**
     * Example for a non-right alignment: space-before 300 and min-label-width 200 give a left
     * indent of 500 and a right indent of 300 - 500 = -200. When the sum is 0, the existing left
     * indent is kept and used in the subtraction.
     */
    private static void applyIndents(ListLevel listLevel, int indentLeft, int indentRight, int paddingLeft)
    {
        // Right-aligned label.
        if (listLevel.getAlignment() == 2)
        {
            if (indentLeft != 0)
                listLevel.getParagraphAttrs().setLeftIndent(indentLeft);
            // With min-label-width 400 and min-label-distance 100, the left indent becomes 400 and
            // the right indent 400 - 100 - 400 = -100. Space-before is ignored here.
            listLevel.getParagraphAttrs().setRightIndent(indentLeft - indentRight - listLevel.getParagraphAttrs().getLeftIndent());
        }
        else
        {
            if (indentLeft + paddingLeft != 0)
                listLevel.getParagraphAttrs().setLeftIndent(indentLeft + paddingLeft);
            listLevel.getParagraphAttrs().setRightIndent(paddingLeft - listLevel.getParagraphAttrs().getLeftIndent());
        }
    }

    private static void parseListLevelProperties(OdfReaderContext context, ListLevel listLevel)
    {
        ReaderCursor reader = context.getXmlReader();
        while (reader.moveToNextChild("list-level-properties"))
            if ("list-level-label-alignment".equals(reader.getLocalName()))
                parseLabelAlignment(context, listLevel);
            else
                reader.skip();
    }

    private static void parseLabelAlignment(OdfReaderContext context, ListLevel listLevel)
    {
        ReaderCursor reader = context.getXmlReader();
        while (reader.moveToNextAttribute())
        {
            String value = reader.getValue();
            switch (keywords.indexOf(reader.getLocalName()))
            {
                case 11:	// XML:LIST_TAB_STOP_POSITION
                    listLevel.setTabPosition(LengthUnits.toPoints(value));
                    break;
                case 12:	// XML:TEXT_INDENT
                    // A percentage raises a warning, yet the value is still passed to
                    // parseIntLength.
                    if (value.endsWith("%"))
                        context.warnImportAttributeValue(256, "style:list-level-label-alignment", "fo:text-indent", "percent");
                    listLevel.getParagraphAttrs().setRightIndent(LengthUnits.parseIntLength(value));
                    break;
                case 13:	// XML:MARGIN_LEFT
                    listLevel.getParagraphAttrs().setLeftIndent(LengthUnits.parseIntLength(value));
                    break;
                case 14:	// XML:LABEL_FOLLOWED_BY
                    listLevel.setTrailingCharacter(OdfValueMapper.tabLeaderCode(value));
                    break;
                default:
                    context.warnUnexpectedTag("style:list-level-label-alignment", reader.getLocalName());
                    break;
            }
        }
    }

    /**
     * Indices 0 to 10 serve list-level-properties attributes and 11 to 14 serve label-alignment
     * attributes; both switches rely on these positions.
     */
    private static final KeywordTable keywords = new KeywordTable(
        "space-before",
        "min-label-width",
        "min-label-distance",
        "text-align",
        "width",
        "height",
        "list-level-position-and-space-mode",
        "font-name",
        "vertical-pos",
        "vertical-rel",
        "y",
        "list-tab-stop-position",
        "text-indent",
        "margin-left",
        "label-followed-by");
}
