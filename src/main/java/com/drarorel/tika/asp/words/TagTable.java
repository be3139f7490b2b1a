/*
 * A chart data-reference node. refKind and type classify it, two TextDirection formulas name the
 * cells, and a ChartValueCache holds their values. copy starts from a shallow clone and then
 * replaces each formula, the cache and the extensions with copies, so a copy can be edited without
 * touching its source. refresh does nothing when no cache is set.
 */
package com.drarorel.tika.asp.words;

/**
 * A reference from a chart to worksheet cells: strRef, numRef or multiLvlStrRef in a chart, and
 * strDim or numDim in a chartex. It holds the formula (f), the number format formula of a chartex
 * dimension (nf), the cached values of the cells and the extensions. The workbook itself is not
 * part of the model, so the cached values stand for the cells.
 */
final class TagTable extends BaseNode implements Cloneable
{
    TagTable()
    {
    }

    /**
     * A copy with its own formulas and its own value cache; the extensions are copied too.
     */
    final TagTable copy()
    {
        TagTable result;
        try
        {
            // The clone carries over both int fields as they are; the reference fields it shares
            // with the source are replaced just below.
            result = (TagTable)super.clone();
        }
        catch (CloneNotSupportedException e)
        {
            // TagTable implements Cloneable.
            throw new IllegalStateException(e);
        }
        // A null part stays null in the copy; only parts that are present are copied.
        if (formulaRef != null)
            result.formulaRef = formulaRef.copy();
        if (numFormat != null)
            result.numFormat = numFormat.copy();
        if (valueCache != null)
            result.valueCache = valueCache.copy();
        // The copy is given the result of copyExtensions rather than keeping the extensions it got
        // from the clone.
        result.setExtensions(copyExtensions());
        return result;
    }

    /**
     * Brings what was computed from the cells up to date before they are read again: the cached
     * values are the cells here, so they are marked as changed (their version goes up) and what
     * depends on an earlier version is computed anew.
     */
    final void refresh()
    {
        if (valueCache != null)
            valueCache.markModified();
    }

    /**
     * The kind of the reference: 1 text (strRef, strDim), 2 numbers (numRef, numDim), 3 levels of
     * text (multiLvlStrRef).
     */
    final int getRefKind()
    {
        return refKind;
    }

    final void setRefKind(int value)
    {
        refKind = value;
    }

    /**
     * The dimension type of a chartex reference (the type attribute of strDim/numDim), as
     * ChartEnumParser.formatDimension reads it.
     */
    final int getType()
    {
        return type;
    }

    final void setType(int value)
    {
        type = value;
    }

    /**
     * The formula of the referenced cells (f), with its direction in a chartex.
     */
    final TextDirection getFormulaRef()
    {
        return formulaRef;
    }

    final void setFormulaRef(TextDirection value)
    {
        formulaRef = value;
    }

    /**
     * The formula of the cells that give the number format of a chartex dimension (nf), or null.
     */
    final TextDirection getNumFormat()
    {
        return numFormat;
    }

    final void setNumFormat(TextDirection value)
    {
        numFormat = value;
    }

    /**
     * The cached values of the cells (strCache, numCache, multiLvlStrCache or the levels of a
     * chartex dimension), or null.
     */
    final ChartValueCache getValueCache()
    {
        return valueCache;
    }

    final void setValueCache(ChartValueCache value)
    {
        valueCache = value;
    }

    /**
     * Both ints stay 0 until set, and 0 is none of the kinds 1 to 3 that getRefKind describes.
     */
    private int refKind;
    private int type;
    /**
     * The three references are null until set; copy and refresh both check for null before using
     * them.
     */
    private TextDirection formulaRef;
    private TextDirection numFormat;
    private ChartValueCache valueCache;
}
