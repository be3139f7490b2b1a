/*
 * Builds a HeaderFooterStyle from the children of an ODF header-style or footer-style element. The
 * header-footer-properties child goes to HeaderFooterPropertiesParser, and every other child is
 * skipped.
 */
package com.drarorel.tika.asp.words;

/**
 * Reads a style:header-style or style:footer-style element of an ODF page layout: its only
 * child of interest is style:header-footer-properties.
 */
final class HeaderFooterStyleReader
{
    private HeaderFooterStyleReader()
    {
    }

    /**
     * @param elementName the local name of the element being read, header-style or footer-style
     */
    static HeaderFooterStyle read(OdfReaderContext context, String elementName)
    {
        HeaderFooterStyle style = new HeaderFooterStyle();
        ReaderCursor reader = context.getXmlReader();
        // The loop ends when the reader leaves elementName. With no properties child, the style
        // keeps its defaults.
        while (reader.moveToNextChild(elementName))
        {
            if ("header-footer-properties".equals(reader.getLocalName()))
                HeaderFooterPropertiesParser.parseHeaderFooterProperties(context, style);
            else
                reader.skip();
        }
        return style;
    }
}
