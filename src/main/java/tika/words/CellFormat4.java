/*
 * Holds one type code and four settings objects for a cell style, on top of the registry-backed
 * state in CellFormatBase.
 */
package tika.words;

/**
 * Stores cell style properties.
 */
final class CellFormat4 extends CellFormatBase
{
    public CellFormat4(StyleRegistry2 registry)
    {
        // The registry goes straight to CellFormatBase. No field here is set, so type starts at 0
        // and every reference starts at null.
        super(registry);
    }

    public final int getType()
    {
        return type;
    }

    public final void setType(int value)
    {
        type = value;
    }

    public final TableContext getShading()
    {
        return shading;
    }

    public final void setShading(TableContext shading)
    {
        this.shading = shading;
    }

    public final PositionedElement getPadding()
    {
        return padding;
    }

    public final void setPadding(PositionedElement padding)
    {
        this.padding = padding;
    }

    public final ChartAxisSet getBorders()
    {
        return borders;
    }

    public final void setBorders(ChartAxisSet borders)
    {
        this.borders = borders;
    }

    public final TextPosition getMargins()
    {
        return margins;
    }

    public final void setMargins(TextPosition margins)
    {
        this.margins = margins;
    }

    /**
     * setType stores any int without a range check.
     */
    private int type;
    private TableContext shading;
    private PositionedElement padding;
    private ChartAxisSet borders;
    private TextPosition margins;
}
