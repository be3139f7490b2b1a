/*
 * Named master page style that records the page layout it refers to, the master page meant to
 * follow it, and the Section that MasterPageConverter builds for it.
 */
package com.drarorel.tika.asp.words;

final class MasterPage extends OdfNamedStyle
{
    final String getPageLayoutName()
    {
        return pageLayoutName;
    }

    final void setPageLayoutName(String value)
    {
        pageLayoutName = value;
    }

    final String getNextStyleName()
    {
        return nextStyleName;
    }

    final void setNextStyleName(String value)
    {
        nextStyleName = value;
    }

    final Section getSection()
    {
        return section;
    }

    final void setSection(Section value)
    {
        section = value;
    }

    private String pageLayoutName;
    private String nextStyleName;
    private Section section;
}
