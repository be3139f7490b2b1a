package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.FillFormat2;
import com.drarorel.tika.asp.words.internal.ColorPairEffect;
import com.drarorel.tika.asp.words.internal.NodeUtils;

final class GradientFill extends FormatSource
{
    /**
     * Both colors may be null until first read; the getters create a default HexColorSpec on
     * demand.
     */
    private Color2 endFill;
    private int gradientType;
    private Color2 startFill;

    @Override
    final FillFormat2 createFill(RenderContext2 context) throws Exception
    {
        com.drarorel.tika.asp.words.internal.Color2 startColor = startColor(context);
        com.drarorel.tika.asp.words.internal.Color2 endColor = endColor(context);
        return new ColorPairEffect(this.gradientType, startColor, endColor);
    }

    private com.drarorel.tika.asp.words.internal.Color2 startColor(RenderContext2 context) throws Exception
    {
        return getStartFill().resolve(context.getSeriesData(), context.getLabelInfo());
    }

    private com.drarorel.tika.asp.words.internal.Color2 endColor(RenderContext2 context) throws Exception
    {
        return getEndFill().resolve(context.getSeriesData(), context.getLabelInfo());
    }

    /**
     * Start is copied into out before end, so both write into the same target in that order.
     */
    @Override
    public final void applyTo(Color2 out)
    {
        getStartFill().copyInto(out);
        getEndFill().copyInto(out);
    }

    @Override
    final FormatSource copy()
    {
        // Colors are copied deeply, so editing the copy's start or end leaves this fill untouched.
        GradientFill copy = new GradientFill();
        copy.gradientType = this.gradientType;
        copy.startFill = getStartFill().copy();
        copy.endFill = getEndFill().copy();
        return copy;
    }

    @Override
    public final boolean equals(Object obj)
    {
        if (!super.equals(obj))
        {
            return false;
        }
        GradientFill fill = (GradientFill) obj;
        // Reading through the getters creates default colors on both fills if they were unset, so
        // a null and a default color compare alike.
        return  fill.gradientType == this.gradientType
                && NodeUtils.areEqual(fill.getEndFill(), getEndFill())
                && NodeUtils.areEqual(fill.getStartFill(), getStartFill());
    }

    @Override
    public final int hashCode()
    {
        int h = super.hashCode();
        h ^= this.gradientType;
        // The getters never return null, so these hashCode calls cannot throw for unset colors.
        h ^= getStartFill().hashCode();
        h ^= getEndFill().hashCode();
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

    final int getGradientType()
    {
        return this.gradientType;
    }

    final void setGradientType(int value)
    {
        this.gradientType = value;
    }

    final Color2 getStartFill()
    {
        // The getter has a side effect: the first read stores a default color, which later reads,
        // copies and comparisons then see.
        if (this.startFill == null)
            this.startFill = new HexColorSpec();

        return this.startFill;
    }

    final void setStartFill(Color2 value)
    {
        this.startFill = value;
    }

    final Color2 getEndFill()
    {
        if (this.endFill == null)
            this.endFill = new HexColorSpec();

        return this.endFill;
    }

    final void setEndFill(Color2 value)
    {
        this.endFill = value;
    }

    @Override
    public final Shading createShading(RenderContext2 context) throws Exception
    {
        com.drarorel.tika.asp.words.internal.Color2 startColor = startColor(context);
        com.drarorel.tika.asp.words.internal.Color2 endColor = endColor(context);
        // A shading holds one colour, so the gradient is flattened to the even mix of its ends; the
        // gradient type does not show.
        return com.drarorel.tika.asp.words.NodeUtils.createGradientShading(null, startColor, endColor, false);
    }
}
