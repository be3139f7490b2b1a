/*
 * Named style that also carries the names of a header style and a footer style, each null until
 * set.
 */
package com.drarorel.tika.asp.words;

final class StyleNames extends OdfNamedStyle
{
    final String getHeaderStyleName()
    {
        return headerStyleName;
    }

    final void setHeaderStyleName(String value)
    {
        headerStyleName = value;
    }

    final String getFooterStyleName()
    {
        return footerStyleName;
    }

    final void setFooterStyleName(String value)
    {
        footerStyleName = value;
    }

    private String headerStyleName;
    private String footerStyleName;
}
