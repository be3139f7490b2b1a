/*
 * Describes a two-colour pattern fill: a preset code with a background and a foreground DmlColor.
 * Rendering resolves the background as the start colour and the foreground as the end colour
 * against the context's series data and label info. It then hands the pair to a ColorPairEffect
 * for fills or to a gradient shading. Both colours are created lazily by their getters, so copy,
 * equals, hashCode and applyTo all read through the getters and never see a null field.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.FillFormat2;
import com.drarorel.tika.asp.words.internal.ColorPairEffect;
import com.drarorel.tika.asp.words.internal.NodeUtils;

final class PatternFillFormat extends FormatSource
{
    /**
     * Both colors may be null until first read; the getters create a default HexColorSpec on
     * demand.
     */
    private DmlColor foregroundColor;
    private int preset;
    private DmlColor backgroundColor;

    /**
     * Start is resolved before end, so an exception from the background colour surfaces first.
     */
    @Override
    final FillFormat2 createFill(RenderContext2 context) throws Exception
    {
        com.drarorel.tika.asp.words.internal.Color2 startColor = startColor(context);
        com.drarorel.tika.asp.words.internal.Color2 endColor = endColor(context);
        return new ColorPairEffect(this.preset, startColor, endColor);
    }

    private com.drarorel.tika.asp.words.internal.Color2 startColor(RenderContext2 context) throws Exception
    {
        return getBackgroundColor().resolve(context.getSeriesData(), context.getLabelInfo());
    }

    private com.drarorel.tika.asp.words.internal.Color2 endColor(RenderContext2 context) throws Exception
    {
        return getForegroundColor().resolve(context.getSeriesData(), context.getLabelInfo());
    }

    /**
     * Start is copied into out before end, so both write into the same target in that order.
     */
    @Override
    public final void applyTo(DmlColor out)
    {
        getBackgroundColor().copyInto(out);
        getForegroundColor().copyInto(out);
    }

    @Override
    final FormatSource copy()
    {
        // Colors are copied deeply, so editing the copy's start or end leaves this fill untouched.
        PatternFillFormat copy = new PatternFillFormat();
        copy.preset = this.preset;
        copy.backgroundColor = getBackgroundColor().copy();
        copy.foregroundColor = getForegroundColor().copy();
        return copy;
    }

    @Override
    public final boolean equals(Object obj)
    {
        // The cast below relies on super.equals having returned false for any object that is not a
        // PatternFillFormat.
        if (!super.equals(obj))
        {
            return false;
        }
        PatternFillFormat fill = (PatternFillFormat) obj;
        // Reading through the getters creates default colors on both fills if they were unset, so
        // a null and a default color compare alike.
        return  fill.preset == this.preset
                && NodeUtils.areEqual(fill.getForegroundColor(), getForegroundColor())
                && NodeUtils.areEqual(fill.getBackgroundColor(), getBackgroundColor());
    }

    @Override
    public final int hashCode()
    {
        int h = super.hashCode();
        // Because XOR is used, swapping background and foreground keeps the same hash, while
        // equals still tells the two fills apart.
        h ^= this.preset;
        // The getters never return null, so these hashCode calls cannot throw for unset colors.
        h ^= getBackgroundColor().hashCode();
        h ^= getForegroundColor().hashCode();
        return h;
    }

    @Override
    final com.drarorel.tika.asp.words.internal.Color2 resolveColor(RenderContext2 context) throws Exception
    {
        // Only the start color is used when a single base color is needed.
        return startColor(context);
    }

    @Override
    final int getFillType()
    {
        return 4;
    }

    final int getPreset()
    {
        return this.preset;
    }

    final void setPreset(int value)
    {
        // Any int is stored as given and is passed unchanged to ColorPairEffect in createFill.
        this.preset = value;
    }

    final DmlColor getBackgroundColor()
    {
        // The getter has a side effect: the first read stores a default color, which later reads,
        // copies and comparisons then see.
        if (this.backgroundColor == null)
            this.backgroundColor = new HexColorSpec();

        return this.backgroundColor;
    }

    /**
     * Setting null puts the colour back to unset, so the next read creates a fresh default again.
     */
    final void setBackgroundColor(DmlColor value)
    {
        this.backgroundColor = value;
    }

    final DmlColor getForegroundColor()
    {
        if (this.foregroundColor == null)
            this.foregroundColor = new HexColorSpec();

        return this.foregroundColor;
    }

    final void setForegroundColor(DmlColor value)
    {
        this.foregroundColor = value;
    }

    @Override
    public final Shading createShading(RenderContext2 context) throws Exception
    {
        // Both ends are resolved as in createFill, but the preset is not passed on, so fills that
        // differ only in preset give the same shading.
        com.drarorel.tika.asp.words.internal.Color2 startColor = startColor(context);
        com.drarorel.tika.asp.words.internal.Color2 endColor = endColor(context);
        // A shading holds one colour, so the gradient is flattened to the even mix of its ends; the
        // gradient type does not show.
        return com.drarorel.tika.asp.words.NodeUtils.createGradientShading(null, startColor, endColor, false);
    }
}
