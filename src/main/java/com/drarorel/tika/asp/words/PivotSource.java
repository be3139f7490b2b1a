/*
 * Holds a chart's pivot source: a name and an integer rank, both given to the constructor and
 * changeable later, plus an extension map exposed through ExtensionsHolder.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.EndMarkerMap;

/**
 * The pivot table a chart is built from (c:pivotSource): the name of the pivot table, the
 * format id (fmtId) of the pivot chart and the extension list.
 */
final class PivotSource implements ExtensionsHolder
{
    /**
     * The extensions are not set here and stay null until setExtensions is called.
     */
    PivotSource(String name, int rank)
    {
        this.name = name;
        this.rank = rank;
    }

    /**
     * The name of the pivot table, such as "[Book1.xlsx]Sheet1!PivotTable1".
     */
    final String getName()
    {
        return name;
    }

    final void setName(String value)
    {
        name = value;
    }

    /**
     * The format id of the pivot chart (fmtId val).
     */
    final int getRank()
    {
        return rank;
    }

    final void setRank(int value)
    {
        rank = value;
    }

    @Override
    public EndMarkerMap<DrawingElement> getExtensions()
    {
        return extensions;
    }

    @Override
    public void setExtensions(EndMarkerMap<DrawingElement> value)
    {
        extensions = value;
    }

    private String name;
    private int rank;
    /**
     * Null until set; getExtensions then returns null and creates no map.
     */
    private EndMarkerMap<DrawingElement> extensions;
}
