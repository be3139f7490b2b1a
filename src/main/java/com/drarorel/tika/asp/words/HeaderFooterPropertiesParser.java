/*
 * Reads a style:header-footer-properties element into a HeaderFooterStyle. The attributes are read
 * first. Page-margin attributes go to the style's sub options, three attributes set its lengths
 * and flag, and border, padding, background and shadow attributes only raise import warnings. The
 * children of the same element are then walked through the same reader: a background-image child
 * is reported, and any other child is skipped.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.KeywordTable;

/**
 * Represents a parser for style:header-footer-properties element.
 */
final class HeaderFooterPropertiesParser
{
    /**
     * Runs the attribute pass before the child walk, and both use the context's shared reader.
     */
    static void parseHeaderFooterProperties(OdfReaderContext context, HeaderFooterStyle headerFooterStyle)
    {
        SectionFormat format = new SectionFormat();

        parseHeaderFooterAttributes(context, headerFooterStyle);

        parseBackgroundImage(context);

        if (format.getCount() > 0)
            headerFooterStyle.setStyle(format);
    }

    private static void parseBackgroundImage(OdfReaderContext context)
    {
        ReaderCursor reader = context.getXmlReader();
        // Loops until the reader leaves the header-footer-properties element. Each
        // background-image child produces a warning, and any other child is skipped so the loop
        // goes on with the next sibling.
        while (reader.moveToNextChild("header-footer-properties"))
            if ("background-image".equals(reader.getLocalName()))
                context.warnImportCurrentTag(1, true, "style:header-footer-properties");
            else
                reader.skip();
    }

    private static void parseHeaderFooterAttributes(OdfReaderContext context, HeaderFooterStyle headerFooterStyle)
    {
        ReaderCursor reader = context.getXmlReader();
        while (reader.moveToNextAttribute())
            if (!OdfReaderContext.parsePageMargin(reader, headerFooterStyle.getSubOptions()))
                switch (keywords.indexOf(reader.getLocalName()))
                {
                    case 0:	// XML:MIN_HEIGHT
                        headerFooterStyle.setOffset(LengthUnits.parseIntLength(reader.getValue()));
                        break;
                    case 1:	// XML:HEIGHT
                        headerFooterStyle.setIndex(LengthUnits.parseIntLength(reader.getValue()));
                        break;
                    case 2:	// XML:DYNAMIC_SPACING
                        // Only the exact string "true" enables dynamic spacing; "TRUE", "1" or an
                        // empty value set it to false.
                        headerFooterStyle.setEnabled("true".equals(reader.getValue()));
                        break;
                    case 3:	// XML:BACKGROUND_COLOR
                    case 4:	// XML:BORDER
                    case 5:	// XML:BORDER_BOTTOM
                    case 6:	// XML:BORDER_LEFT
                    case 7:	// XML:BORDER_RIGHT
                    case 8:	// XML:BORDER_TOP
                    case 9:	// XML:PADDING
                    case 10:	// XML:PADDING_BOTTOM
                    case 11:	// XML:PADDING_LEFT
                    case 12:	// XML:PADDING_RIGHT
                    case 13:	// XML:PADDING_TOP
                    case 14:	// XML:BORDER_LINE_WIDTH
                    case 15:	// XML:BORDER_LINE_WIDTH_BOTTOM
                    case 16:	// XML:BORDER_LINE_WIDTH_LEFT
                    case 17:	// XML:BORDER_LINE_WIDTH_RIGHT
                    case 18:	// XML:BORDER_LINE_WIDTH_TOP
                    case 19:	// XML:SHADOW
                        // These attributes are recognised but not imported, so each one only
                        // raises a warning and leaves the style unchanged.
                        context.warnImportCurrentTag(256, false, "style:header-footer-properties");
                        break;
                    default:
                        // Any attribute name that matches no case, including names absent from the
                        // keyword table, is reported as unexpected.
                        context.warnUnexpectedTag("style:header-footer-properties", reader.getLocalName());
                        break;
                }
    }

    /**
     * Keyword positions are the case numbers of the switch above, for example "height" at index 1.
     * Inserting or reordering entries shifts every later case.
     */
    private static final KeywordTable keywords = new KeywordTable(
        "min-height",
        "height",
        "dynamic-spacing",
        "background-color",
        "border",
        "border-bottom",
        "border-left",
        "border-right",
        "border-top",
        "padding",
        "padding-bottom",
        "padding-left",
        "padding-right",
        "padding-top",
        "border-line-width",
        "border-line-width-bottom",
        "border-line-width-left",
        "border-line-width-right",
        "border-line-width-top",
        "shadow");
}
