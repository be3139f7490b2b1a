/*
 * Holds a gradient fill's stops, color model, transform, spread and reversed flag, and turns them
 * into a renderable fill or a shading. createFill picks the color model, maps the context bounds
 * through the transform, renders the shape with the model and attaches the segments that
 * buildStops makes. Stops are padded to cover positions 0 and 1, reversed when the model reports
 * isRendering, and expanded to six when exactly two remain. The getters create the list, model and
 * transform lazily, and only setColorModel marks the model as custom.
 */
package com.drarorel.tika.asp.words;

import java.util.ArrayList;

import com.drarorel.tika.asp.words.internal.BooleanHasher;
import com.drarorel.tika.asp.words.internal.Color2;
import com.drarorel.tika.asp.words.internal.DoubleUtil;
import com.drarorel.tika.asp.words.internal.FillFormat2;
import com.drarorel.tika.asp.words.internal.GradientStop;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.RectF;

/**
 * Builds a gradient fill from its stops, color model, transform, reversed flag and spread. A
 * lazily created default color model or transform is never treated as a custom setting.
 */
class GradientFillFormat extends FormatSource
{
    GradientFillFormat()
    {
    }

    @Override
    final FillFormat2 createFill(RenderContext2 context) throws Exception
    {
        Renderer colorModel;
        // findEffect returns the color model of a gradient found in the layout's fill, or null
        // when there is none, in which case this instance's own model is used.
        Renderer grFill = findEffect(context);
        // The document-level gradient's color model wins unless setColorModel was called on this
        // instance. copy() calls setColorModel, so a copy always keeps its own model.
        if (hasCustomColorModel != true && grFill != null )
        {
            colorModel = grFill;
        }else{
            colorModel = getColorModel();
        }
        
        if (colorModel == null)
        {
            return FillFormat2.createEmpty();
        }
        
        colorModel.writeTo(context);
        RectF rectF = resolveRect(context);
        // Only both sides unset yields an empty fill. A single unset side is replaced by 1 below,
        // so an unset width with height 20 gives a 1 x 20 rectangle.
        if (DoubleUtil.isZero(rectF.getWidth()) && DoubleUtil.isZero(rectF.getHeight()))
        {
            // Returning here skips renderNode even though the model has already written to the
            // context.
            return FillFormat2.createEmpty();
        }
        RectF rectF2 = new RectF(rectF.getX(), rectF.getY(), (!DoubleUtil.isZero(rectF.getWidth())) ? rectF.getWidth() : 1f, (!DoubleUtil.isZero(rectF.getHeight())) ? rectF.getHeight() : 1f);
        // The model renders the padded rectangle and takes the reversed flag; the stop segments
        // and layer index 3 are set on the result afterwards.
        com.drarorel.tika.asp.words.internal.AbstractShape fillFormat2 = colorModel.renderNode(rectF2, context, reversed);
        fillFormat2.setSegments(buildStops(context));
        fillFormat2.setLayerIndex(3);
        return fillFormat2;
    }

    private static Renderer findEffect(RenderContext2 context) throws Exception
    {
        // Only a GradientFillFormat found by findOfType counts; any other fill type from the
        // layout gives null.
        GradientFillFormat grFill = NodeUtils.findOfType(context.getLayout().buildFill(context), GradientFillFormat.class);
        if (grFill != null)
        {
            return grFill.getColorModel();
        }
        return null;
    }

    @Override
    public final void applyTo(com.drarorel.tika.asp.words.DmlColor f)
    {
        // Each stop's shape format is copied into f in list order; with no stops f is left as it
        // was.
        for (PositionedEntry entry : getStops())
        {
            entry.getShapeFormat().copyInto(f);
        }
    }

    @Override
    final FormatSource copy()
    {
        GradientFillFormat result = new GradientFillFormat();
        result.reversed = reversed;
        result.spread = spread;
        for (PositionedEntry entry : getStops())
        {
            // The copy gets its own list holding the results of entry.copy().
            result.getStops().add(entry.copy());
        }
        // getColorModel and getTransform create defaults on this instance when they are unset, so
        // a copy of a fill without a transform gets a default one, and its resolveRect then maps
        // the bounds through it.
        result.setColorModel(getColorModel().copyRenderer());
        result.transform = getTransform().copy();
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (!super.equals(obj))
        {
            return false;
        }
        GradientFillFormat gradientFill = (GradientFillFormat)obj;
        // The getters used here create a default transform and color model on both objects when
        // they are unset.
        return gradientFill.reversed == reversed && gradientFill.spread == spread && NodeUtils.areEqual(gradientFill.getTransform(), getTransform()) && NodeUtils.areEqual(gradientFill.getColorModel(), getColorModel()) && NodeUtils.listsEqual(gradientFill.getStops(), getStops());
    }

    @Override
    public int hashCode()
    {
        // The stops are XOR-combined, so stop order does not affect the hash, and two identical
        // stops cancel each other out. Calling getTransform and getColorModel here creates their
        // defaults when the fields are null.
        int num = super.hashCode() ^ getTransform().hashCode() ^ spread ^ BooleanHasher.hash(reversed) ^ getColorModel().hashCode();
        for (PositionedEntry entry : getStops())
        {
            num ^= entry.hashCode();
        }
        
        return num;
    }

    @Override
    final Color2 resolveColor(RenderContext2 context) throws Exception
    {
    
        if (getStops().size() > 0)
        {
            // Only the first stop decides the solid color; with no stops the empty color is
            // returned.
            return (getStops().get(0)).getShapeFormat().resolve(context.getSeriesData(), context.getLabelInfo());
        }
        return Color2.EMPTY;
    }

    @Override
    final int getFillType()
    {
        return 1;
    }

    @Override
    public final double getScale()
    {
        // Returns the degrees of the LineConnection color model's line properties, or 0 when the
        // model is of another type.
        LineConnection fiveWedges = NodeUtils.findOfType(getColorModel(), LineConnection.class);
        if (fiveWedges != null)
        {
            return fiveWedges.getProperties().getDegrees();
        }
        return 0.0;
    }

    @Override
    public final void setOpacity2(double d)
    {
        // Does nothing unless the model is a LineConnection; the default model that getColorModel
        // creates is one, so a fresh fill qualifies.
        LineConnection fiveWedges = NodeUtils.findOfType(getColorModel(), LineConnection.class);
        if (fiveWedges != null)
        {
            fiveWedges.setProperties(Angle.fromDegrees(d));
        }
    }

    private RectF resolveRect(RenderContext2 context)
    {
        RectF rectF;
        // The field is tested directly so that a transform is not created just to be skipped.
        // Without one, the context bounds are used as they are.
        if (transform != null)
        {
            rectF = getTransform().transformRect(context.getBounds());
        }
        else
        {
            rectF = context.getBounds();
        }
        return rectF;
    }

    private GradientStop[] buildStops(RenderContext2 context) throws Exception
    {
        // No stops gives null segments rather than an empty array.
        if (getStops().size() == 0)
        {
            return null;
        }
        // Order matters. The array is sized and its end slots filled first, the user stops go in
        // after the leading slot, and interpolation runs on the already reversed array.
        GradientStop[] stops = createStopArray();
        fillEndStops(stops, context);
        fillStops(stops, context);
        stops = maybeReverse(stops);
        return interpolateStops(stops);
    }

    private GradientStop[] maybeReverse(GradientStop[] array)
    {
        // Reversal depends only on the color model's isRendering. The reversed field goes to
        // renderNode instead.
        if (!getColorModel().isRendering())
        {
            return array;
        }
        return RenderHelper.reverseStops(array);
    }

    // A two-stop gradient is expanded into six evenly spaced stops.
    private static GradientStop[] interpolateStops(GradientStop[] array)
    {
        // Only exactly two stops are expanded. A single stop at 0.5 is padded to three and passed
        // through unchanged.
        if (array.length != 2)
        {
            return array;
        }
        // Positions 0 and 1 keep the two colors exactly, and the four inner stops blend them in
        // steps of 0.2. A single stop at position 0 is padded only at the end, to two stops, so
        // here it becomes six stops built from that one color.
        Color2 color = array[0].getColor();
        Color2 color2 = array[1].getColor();
        
        return new GradientStop[]
        {
            new GradientStop(color, 0f),
            new GradientStop(com.drarorel.tika.asp.words.internal.ColorInterpolator.interpolate(color2, color, 0.2f), 0.2f),
            new GradientStop(com.drarorel.tika.asp.words.internal.ColorInterpolator.interpolate(color2, color, 0.4f), 0.4f),
            new GradientStop(com.drarorel.tika.asp.words.internal.ColorInterpolator.interpolate(color2, color, 0.6f), 0.6f),
            new GradientStop(com.drarorel.tika.asp.words.internal.ColorInterpolator.interpolate(color2, color, 0.8f), 0.8f),
            new GradientStop(color2, 1f)
        };
    }

    /**
     * One extra slot is added for each missing end. Stops at 0.3 and 0.7 give length 4: a
     * first-stop copy at 0, 0.3, 0.7, and a last-stop copy at 1.
     */
    private GradientStop[] createStopArray()
    {
        int num = getStops().size();
        // Stops at exactly 0 and 1 need no padding, so the array then has one slot per stop.
        if (hasLeadingStop())
        {
            num++;
        }
        if (hasTrailingStop())
        {
            num++;
        }
        return new GradientStop[num];
    }

    private void fillStops(GradientStop[] array, RenderContext2 context) throws Exception
    {
        // The user stops shift right by one when slot 0 holds the added leading stop.
        int num = hasLeadingStop() ? 1 : 0;
        // The user stops fill exactly the slots between the padding slots, so slot 0 and the last
        // slot are left as fillEndStops set them.
        for (int i = 0; i < getStops().size(); i++)
        {
            array[num + i] = getStops().get(i).toShapeBox(context.getSeriesData(), context.getLabelInfo());
        }
    }

    private void fillEndStops(GradientStop[] array, RenderContext2 context) throws Exception
    {
        if (hasLeadingStop())
        {
            // The padding stops repeat the first and last stop's colors at positions 0 and 1.
            array[0] = getFirstStop().toPositionedBox(0f, context.getSeriesData(), context.getLabelInfo());
        }
        if (hasTrailingStop())
        {
            array[array.length - 1] = getLastStop().toPositionedBox(1f, context.getSeriesData(), context.getLabelInfo());
        }
    }

    final int getSpread()
    {
        return spread;
    }

    final void setSpread(int value)
    {
        spread = value;
    }

    final boolean isReversed()
    {
        return reversed;
    }

    final void setReversed(boolean value)
    {
        reversed = value;
    }

    final ArrayList<PositionedEntry> getStops()
    {
        // After setStops(null), the next call installs a fresh empty list.
        if (stops == null)
        {
            stops = new ArrayList<PositionedEntry>();
        }
        return stops;
    }

    final void setStops(ArrayList<PositionedEntry> value)
    {
        // The list is stored as given, so later changes to it change this fill's stops; null is
        // allowed and is replaced lazily by getStops.
        stops = value;
    }

    final Renderer getColorModel()
    {
        // Creating the default here leaves hasCustomColorModel false, so the document gradient can
        // still take precedence.
        if (colorModel == null)
        {
            colorModel = new LineConnection();
        }
        return colorModel;
    }

    final void setColorModel(Renderer value)
    {
        colorModel = value;
        // The flag is set even for null. getColorModel then creates the default model, and
        // createFill uses that default in place of the document-level gradient's model.
        hasCustomColorModel = true;
    }

    final RectTransform getTransform()
    {
        if (transform == null)
        {
            // Once any getter, including those called by equals, hashCode or copy, has created
            // this default, resolveRect applies it instead of using the bounds unchanged.
            transform = new RectTransform();
        }
        return transform;
    }

    final void setTransform(RectTransform value)
    {
        transform = value;
    }

    private boolean hasLeadingStop()
    {
        // The position is compared with a tolerance, so a near-zero first position counts as
        // starting at 0.
        if (getFirstStop() != null && !DoubleUtil.isZero(getFirstStop().getPosition()))
        {
            return true;
        }
        return false;
    }

    private boolean hasTrailingStop()
    {
        // The position is compared with a tolerance, as in hasLeadingStop, so a last position near
        // 1 needs no trailing slot.
        if (getLastStop() != null && !DoubleUtil.areEqual(getLastStop().getPosition(), 1.0))
        {
            return true;
        }
        return false;
    }

    private PositionedEntry getFirstStop()
    {
        if (getStops().size() == 0)
        {
            return null;
        }
        return getStops().get(0);
    }

    private PositionedEntry getLastStop()
    {
        if (getStops().size() == 0)
        {
            return null;
        }
        return getStops().get(getStops().size() - 1);
    }

    @Override
    public final Shading createShading(RenderContext2 context) throws Exception
    {
        // Requires at least one stop. getFirstStop and getLastStop return null for an empty list.
        return com.drarorel.tika.asp.words.NodeUtils.createGradientShading(
            AutoShapeTypes.toGradientStops(getStops(), context.getSeriesData()),
            getFirstStop().getShapeFormat().resolve(context.getSeriesData(), context.getLabelInfo()),
            getLastStop().getShapeFormat().resolve(context.getSeriesData(), context.getLabelInfo()),
            false
        );
    }

    /**
     * Set only by setColorModel and never cleared; copies always have it set.
     */
    private boolean hasCustomColorModel = false;

    /**
     * Null until a getter or setter fills it; getColorModel replaces null with a LineConnection.
     */
    private Renderer colorModel;

    private ArrayList<PositionedEntry> stops;

    private boolean reversed;

    private int spread;

    /**
     * While null, resolveRect uses the context bounds unchanged.
     */
    private RectTransform transform;
}
