/*
 * Models a drawing line's outline settings as eleven numbered slots in a property bag whose parent
 * chain supplies unset values: the shared LineDefaults, a shape's theme line style, or a resolved
 * context format. The public getters and setters convert between points and the stored EMU width.
 * Before changing a fill or an arrow, they first store a local fill or arrow object in this
 * format. createShape resolves the effective fill and width against the render context and turns
 * the settings into a StrokeStyle. copy, equals and hashCode all work over the same slot numbers,
 * 0 through 10.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.ColorValue;
import tika.words.internal.ExtensionList;
import tika.words.internal.FillStyle;
import tika.words.internal.StrokeStyle;

class LineFormat extends AbstractExtensible implements LineProperties
{
    /**
     * Every new format starts with the shared defaults as its parent, so unset slots read the
     * LineDefaults values.
     */
    LineFormat()
    {
        props.setParent(DEFAULT_PROPS);
    }

    /**
     * Returns null when the resolved fill is empty, so no stroke is produced; thin set to true
     * lets a width below MIN_WIDTH through unchanged.
     */
    public final StrokeStyle createShape(RenderContext2 jd, boolean thin) throws Exception
    {
        LineFormat n = jd.getContext().resolveLineFormat(jd);
        // The context format takes this format's fill shape, so its fill resolves against the same
        // shape.
        n.getFill().setShape(getFill().getShape());
        // From here on this format's unset slots resolve through n, so the getters below read
        // effective values; this re-parents the format as a side effect of creating a stroke.
        initFrom(n);
        FillStyle p = resolveFill(jd, n);
        if (p.isEmpty())
            return null;
        // Example: with thin false and a resolved width of 0, resolveWidth returns MIN_WIDTH.
        double width = resolveWidth(n, thin);
        StrokeStyle s = new StrokeStyle(p, (float)width);
        applyStops(s);
        applyCapStyle(s);
        applyAlignment(s);
        getDashObj().applyTo(s);
        // Width is stored in EMUs, 12700 per point
        s.getOutline().setRatio((float)(width / 12700D));
        // Arrows are written only when a value exists; a null arrow leaves that end of the stroke
        // untouched.
        if (getStartArrow() != null)
            getStartArrow().writeTo(s);
        if (getEndArrow() != null)
            getEndArrow().writeTo(s);
        return s;
    }

    /**
     * The slot bag is copied first. Then the fill, dash, arrow and extension objects that hasProp
     * reports as set are replaced with their own copy() or duplicate() results, so the new format
     * holds separate instances of them.
     */
    public final LineFormat copy()
    {
        LineFormat n = new LineFormat();
        if (props != null)
            n.props = props.copy();
        if (hasProp(9))
            n.setProp(9,getFill().duplicate());
        if (hasProp(5))
            n.setProp(5,getDashObj().copy());
        if (hasProp(7))
            n.setProp(7,(DefaultTextRun)getStartArrow().copy());
        if (hasProp(8))
            n.setProp(8,(ValueNode)getEndArrow().copy());
        if (hasProp(10))
            n.setExtensions(copyExtensions());
        return n;
    }

    /**
     * Compares the values returned by getProp for slots 0 to 10 with CollectionUtil.areEqual and
     * stops at the first mismatch.
     */
    @Override
    public boolean equals(Object obj)
    {
        if (obj == this)
            return true;
        if (!CollectionUtil.sameType(this, obj))
            return false;
        LineFormat n = (LineFormat)obj;
        boolean equal = true;
        int propKey[];
        int i = (propKey = new int[] {
            0, 1, 2, 3, 4, 
            5, 6, 7, 8, 9, 
            10
        }).length;
        for(int j = 0; j < i; j++)
        {
            int k = propKey[j];
            equal &= CollectionUtil.areEqual(getProp(k), n.getProp(k));
            if(!equal)
                break;
        }

        return equal;
    }

    /**
     * XORs the hashes of the non-null slot values; formats that equals accepts yield the same slot
     * values and therefore the same hash, and null slots contribute nothing.
     */
    @Override
    public int hashCode()
    {
        int hash = 0;
        int propKey[];
        int i = (propKey = new int[] {
            0, 1, 2, 3, 4, 
            5, 6, 7, 8, 9, 
            10
        }).length;
        for(int j = 0; j < i; j++)
        {
            int k = propKey[j];
            Object obj;
            if((obj = getProp(k)) != null)
                hash ^= obj.hashCode();
        }

        return hash;
    }

    /**
     * Does nothing when no fill is available.
     */
    public final void applyStyle(StyleReference f)
    {
        if (getFill() != null)
            getFill().applyFill(f);
    }

    final Object getProp(int index)
    {
        return props.getKey(index);
    }

    final boolean hasProp(int index)
    {
        return props.isSet(index);
    }

    /**
     * Unset slots then come from the shape's theme line style instead of the defaults.
     */
    final void setShapeRef(Shape shape)
    {
        props.setParent(new ShapeLineRef(shape));
    }

    /**
     * Replaces the current parent, for example a ShapeLineRef, with a holder over n's bag.
     */
    private void initFrom(LineFormat n)
    {
        props.setParent(new StyleHolder(n.props));
    }

    private void setProp(int index, Object value)
    {
        props.setItem(index, value);
    }

    private Object getRawProp(int index)
    {
        return props.getItem(index);
    }

    /**
     * Acts only when getProp(9) is null: it builds a fill object matching the type getFill()
     * reports and stores it in slot 9, so later color or opacity changes land on a fill held by
     * this format. Type 5 and any unlisted type both get a ShadingRenderer.
     */
    private void ensureFill()
    {
        Object obj;
        if ((obj = getProp(9)) == null)
        {
            FormatSource bs;
            switch (getFill().getFillType())
            {
            default:
                bs = new ShadingRenderer();
                break;

            case 1:
                bs = new GradientFill();
                break;

            case 4:
                bs = new PathShading();
                break;

            case 5:
                bs = new ShadingRenderer();
                break;

            case 0:
                bs = new DecorationFormat();
                break;
            }
            // Image insets are scaled from 0 to the current width in points, and the new fill
            // keeps the current fill's shape.
            scaleFill(0.0D, getWidthRaw() / 12700D);
            bs.setShape(getFill().getShape());
            setProp(9, bs);
        }
    }

    private void applyAlignment(StrokeStyle s)
    {
        s.setAlignment(isAlignInside() ? 1 : 0);
    }

    /**
     * Falls back from this format's fill to n's fill and then to an EmptyShading, so resolve is
     * always called on a non-null source.
     */
    private FillStyle resolveFill(RenderContext2 jd, LineFormat n)
        throws Exception
    {
        FormatSource bs;
        if ((bs = getFill()) == null && n != null)
            bs = n.getFill();
        if (bs == null)
            bs = new EmptyShading();
        return bs.resolve(jd);
    }

    /**
     * Uses this format's width when n is null or slot 0 is set, otherwise n's width. Example: with
     * thin false and a width of 0, the result is MIN_WIDTH; with thin true it stays 0.
     */
    private double resolveWidth(LineFormat n, boolean thin)
    {
        double width = n == null || hasProp(0) ? getWidthRaw() : n.getWidthRaw();
        if (!thin && width < MIN_WIDTH)
            width = MIN_WIDTH;
        return width;
    }

    /**
     * Maps the stored cap value onto the stroke's start, end and dash caps; for value 1 the dash
     * cap gets a different code from the ends. Any value outside 0 to 2 throws
     * IllegalArgumentException, which aborts createShape.
     */
    private void applyCapStyle(StrokeStyle s)
    {
        switch (getCapRaw())
        {
        case 0:
            s.setStartCap(2);
            s.setEndCap(2);
            s.setDashCap(2);
            break;

        case 1:
            s.setStartCap(1);
            s.setEndCap(1);
            s.setDashCap(0);
            break;

        case 2:
            s.setStartCap(0);
            s.setEndCap(0);
            s.setDashCap(0);
            break;

        default:
            throw new IllegalArgumentException();
        }
        // The outline count is derived from the join value: 0 gives 2, 1 gives 0, 2
        // gives 1. An unset join (255) keeps the default count.
        if (getJoinRaw() != 255)
            s.getOutline().setCount(toJoinCode(getJoinRaw()));
    }

    /**
     * Accepts only 0, 1 and 2; applyCapStyle filters out the unset marker 255 first, because any
     * other value throws.
     */
    private static int toJoinCode(int type)
    {
        switch (type)
        {
        case 0:
            return 2;

        case 1:
            return 0;

        case 2:
            return 1;
        }
        throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: type");
    }

    /**
     * Chooses the compound-line fractions for stored line styles 0 to 4; the default 0 gives {0,
     * 1}, and other values throw.
     */
    private void applyStops(StrokeStyle s)
    {
        switch (getLineStyleRaw())
        {
        case 0:
            s.setCompoundArray(STOPS_2);
            break;

        case 1:
            s.setCompoundArray(STOPS_4A);
            break;

        case 2:
            s.setCompoundArray(STOPS_4B);
            break;

        case 3:
            s.setCompoundArray(STOPS_4C);
            break;

        case 4:
            s.setCompoundArray(STOPS_6);
            break;

        default:
            throw new IllegalArgumentException();
        }
    }

    /**
     * The line counts as off only when the fill reports type 3; a null fill counts as on.
     */
    @Override
    public final boolean getOn()
    {
        return getFill() == null || getFill().getFillType() != 3;
    }

    /**
     * Both branches save and restore the fill's shape link, because removing or replacing slot 9
     * would otherwise leave the visible fill without the shape that scaleFill needs.
     */
    @Override
    public final void setOn(boolean value)
    {
        ShapeBase dp = getFill() != null ? getFill().getShape() : null;
        if (value)
        {
            if (getFill() != null && getFill().getFillType() == 3)
            {
                // Dropping the slot 9 fill lets the inherited fill show again, and that fill is
                // then given the saved shape.
                props.remove(9);
                if (getFill() != null)
                    getFill().setShape(dp);
            }
        } else
        {
            // Image insets shrink from the current width to zero before the empty fill replaces
            // the visible one.
            if (getFill() != null && getFill().getFillType() != 3)
                scaleFill(getWidthRaw() / 12700D, 0.0D);
            setProp(9, new EmptyShading());
            getFill().setShape(dp);
        }
    }

    /**
     * Example: a stored width of 19050 returns 1.5 points.
     */
    @Override
    public final double getWeight()
    {
        return getWidthRaw() / 12700D;
    }

    /**
     * scaleFill must run before setWidthRaw because it reads the old width; for a line that is
     * off, only the new width is stored.
     */
    @Override
    public final void setWeight(double value)
    {
        if (value < 0.0D)
            throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: value");
        if (getOn())
            scaleFill(getWidthRaw() / 12700D, value);
        setWidthRaw(CollectionUtil.pointsToEmu(value));
    }

    /**
     * Adjusts the fill shape's image insets for a weight change given in points. It returns early
     * without a fill or shape, and skips the insets only when getProp(9) is null, the fill is not
     * the shared default EmptyShading, and the shape is an image.
     */
    final void scaleFill(double oldWeight, double newWeight)
    {
        if (getFill() == null || getFill().getShape() == null)
            return;
        EmptyShading defaultFill = (EmptyShading)LineDefaults.getInstance().getKey(9);
        boolean remove;
        if ((remove = getProp(9) == null && !CollectionUtil.referenceEquals(getFill(), defaultFill)) == false || !getFill().getShape().isImage())
            OfficeXmlWriter.applyImageInsets(getFill().getShape(), oldWeight, newWeight);
    }

    @Override
    public final ColorValue getForegroundColor()
    {
        return getFill().getForegroundColor();
    }

    @Override
    public final void setForegroundColor(ColorValue value)
    {
        // ensureFill runs first, so the color goes to a fill held in slot 9.
        ensureFill();
        getFill().setForegroundColor(value);
    }

    @Override
    public final ColorValue getBackgroundColor()
    {
        return getFill().getBackgroundColor();
    }

    /**
     * Only a type 4 fill takes a background color; for other types ensureFill still runs but the
     * value is dropped.
     */
    @Override
    public final void setBackgroundColor(ColorValue value)
    {
        ensureFill();
        if (getFill().getFillType() == 4)
            getFill().setBackgroundColor(value);
    }

    /**
     * Only a kind 1 dash object is treated as a DashStyle with a preset type; any other kind
     * reports 0.
     */
    @Override
    public final int getDashStyle()
    {
        if (getDashObj().getKind() == 1)
            return ((DashStyle)getDashObj()).getDashType();
        else
            return 0;
    }

    /**
     * Slot 5 always ends up holding a new DashStyle of the given type.
     */
    @Override
    public final void setDashStyle(int value)
    {
        if (hasProp(5) && getDashObj().getKind() == 1)
            ((DashStyle)getDashObj()).setDashType(value);
        DashStyle ee;
        (ee = new DashStyle()).setDashType(value);
        setProp(5, ee);
    }

    @Override
    public final int getJoinStyle()
    {
        return getJoinRaw();
    }

    @Override
    public final void setJoinStyle(int value)
    {
        setJoinRaw(value);
    }

    @Override
    public final int getEndCap()
    {
        return getCapRaw();
    }

    @Override
    public final void setEndCap(int value)
    {
        setCapRaw(value);
    }

    @Override
    public final int getLineStyle()
    {
        return getLineStyleRaw();
    }

    @Override
    public final void setLineStyle(int value)
    {
        setLineStyleRaw(value);
    }

    /**
     * Arrow getters read the arrow objects as resolved, while each setter first calls ensureArrow
     * so the change lands on a copy held in this format's own slot.
     */
    @Override
    public final int getStartArrowType()
    {
        return getStartArrow().getType();
    }

    @Override
    public final void setStartArrowType(int value)
    {
        ensureArrow(7);
        getStartArrow().setType(value);
    }

    @Override
    public final int getStartArrowWidth()
    {
        return getStartArrow().getSize();
    }

    @Override
    public final void setStartArrowWidth(int value)
    {
        ensureArrow(7);
        getStartArrow().setSize(value);
    }

    @Override
    public final int getStartArrowLength()
    {
        return getStartArrow().getLength();
    }

    @Override
    public final void setStartArrowLength(int value)
    {
        ensureArrow(7);
        getStartArrow().setLength(value);
    }

    @Override
    public final int getEndArrowType()
    {
        return getEndArrow().getType();
    }

    @Override
    public final void setEndArrowType(int value)
    {
        ensureArrow(8);
        getEndArrow().setType(value);
    }

    @Override
    public final int getEndArrowWidth()
    {
        return getEndArrow().getSize();
    }

    @Override
    public final void setEndArrowWidth(int value)
    {
        ensureArrow(8);
        getEndArrow().setSize(value);
    }

    @Override
    public final int getEndArrowLength()
    {
        return getEndArrow().getLength();
    }

    @Override
    public final void setEndArrowLength(int value)
    {
        ensureArrow(8);
        getEndArrow().setLength(value);
    }

    // Copies an inherited arrow into this format before it is modified
    private void ensureArrow(int index)
    {
        if (hasProp(index))
            return;
        // Indexes other than 7 and 8 are ignored.
        switch (index)
        {
        case 7:
            setProp(7,(DefaultTextRun)getStartArrow().copy());
            break;

        case 8:
            setProp(8,(ValueNode)getEndArrow().copy());
            break;
        }
    }

    @Override
    public final double getOpacity()
    {
        return getFill().getOpacity();
    }

    /**
     * Rejects values outside 0 to 1 before touching the fill. When the fill has a shape and its
     * foreground equals BLACK_KEY, and the linked shape has margins, the paint is first taken from
     * that shape style's line reference.
     */
    @Override
    public final void setOpacity(double value)
    {
        if (value < 0.0D || value > 1.0D)
            throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: value");
        ensureFill();
        if (getFill().getShape() != null && ColorValue.areEqual(getFill().getForegroundColor(), ColorValue.BLACK_KEY))
        {
            AbstractDmlShape w;
            if ((w = (AbstractDmlShape)getFill().getShape().getTextBoxLink()).getMargins() != null)
                getFill().setPaint(w.getMargins().getShapeStyle().getLineRef());
        }
        getFill().setOpacity(value);
    }

    @Override
    public final byte[] getImageBytes()
        throws Exception
    {
        return getFill().getImageBytes();
    }

    /**
     * Derives a code from the fill type: type 4 gives 1; a type 0 DecorationFormat gives 2 when
     * its inner fill is a DecorationStyleA and 3 otherwise; every other type gives 0.
     */
    @Override
    public final int getCapCode()
    {
        switch (getFill().getFillType())
        {
        default:
            return 0;

        case 4:
            return 1;

        case 0:
            return ((DecorationFormat)getFill()).getFill() instanceof DecorationStyleA ? 2 : 3;

        case 5:
            return 0;
        }
    }

    @Override
    public ExtensionList<ElementProperties> getExtensions()
    {
        // Unchecked cast of slot 10 to the extension list type.
        return (ExtensionList<ElementProperties>)getRawProp(10);
    }

    @Override
    public void setExtensions(ExtensionList<ElementProperties> value)
    {
        setProp(10, value);
    }

    final FormatSource getFill()
    {
        return (FormatSource)getRawProp(9);
    }

    final void setFill(FormatSource bs)
    {
        setProp(9, bs);
    }

    /**
     * Slots 0 to 4 and 6 are unboxed directly, so each must resolve to a non-null value;
     * LineDefaults supplies one for each at the end of the parent chain.
     */
    final double getWidthRaw()
    {
        return ((Double)getRawProp(0)).doubleValue();
    }

    final void setWidthRaw(double value)
    {
        setProp(0, value);
    }

    final double getMiterLimit()
    {
        return ((Double)getRawProp(1)).doubleValue();
    }

    final void setMiterLimit(double value)
    {
        setProp(1, value);
    }

    final int getLineStyleRaw()
    {
        return ((Integer)getRawProp(2)).intValue();
    }

    final void setLineStyleRaw(int value)
    {
        setProp(2, value);
    }

    final int getCapRaw()
    {
        return ((Integer)getRawProp(3)).intValue();
    }

    final void setCapRaw(int value)
    {
        setProp(3, value);
    }

    final boolean isAlignInside()
    {
        return ((Boolean)getRawProp(4)).booleanValue();
    }

    final void setAlignInside(boolean value)
    {
        setProp(4, Boolean.valueOf(value));
    }

    final DashPattern getDashObj()
    {
        return (DashPattern)getRawProp(5);
    }

    final void setDashObj(DashPattern value)
    {
        setProp(5, value);
    }

    /**
     * 255 is the unset marker that applyCapStyle skips; 0, 1 and 2 are set by the bevel, miter and
     * round elements in LineReader.
     */
    final int getJoinRaw()
    {
        return ((Integer)getRawProp(6)).intValue();
    }

    final void setJoinRaw(int value)
    {
        setProp(6, value);
    }

    final DefaultTextRun getStartArrow()
    {
        return (DefaultTextRun)getRawProp(7);
    }

    final void setStartArrow(DefaultTextRun value)
    {
        setProp(7, value);
    }

    final ValueNode getEndArrow()
    {
        return (ValueNode)getRawProp(8);
    }

    final void setEndArrow(ValueNode value)
    {
        setProp(8, value);
    }

    final int getPropCount()
    {
        return props.getCount();
    }

    /**
     * Per-format slot bag; copy replaces it in the new format with props.copy().
     */
    private ItemList2 props = new PropertyBag2();
    /**
     * Compound-line fractions of the line width, ascending from 0 to 1; applyStops picks one array
     * per line style.
     */
    private static float STOPS_4A[] = {
        0.0F, 0.33333334F, 0.6666667F, 1.0F
    };
    private static float STOPS_2[] = {
        0.0F, 1.0F
    };
    private static float STOPS_4B[] = {
        0.0F, 0.6F, 0.8F, 1.0F
    };
    private static float STOPS_4C[] = {
        0.0F, 0.2F, 0.4F, 1.0F
    };
    private static float STOPS_6[] = {
        0.0F, 0.16666667F, 0.33333334F, 0.6666667F, 0.8333333F, 1.0F
    };
    /**
     * Lower bound for strokes that are not thin, 0.14 points converted to EMUs.
     */
    private static double MIN_WIDTH = CollectionUtil.pointsToEmu(0.14D);
    /**
     * Shared parent holding LineDefaults; every constructor call links to this same holder.
     */
    private static ChildHolder DEFAULT_PROPS = new StyleHolder(LineDefaults.getInstance());


    /**
     * Parent holder that exposes the slot bag of a shape's theme line style, so a format linked by
     * setShapeRef inherits the theme values.
     */
    static final class ShapeLineRef
        implements ChildHolder, Cloneable
    {

        /**
         * The class implements Cloneable, so Object.clone does not throw here and the wrapping is
         * never reached.
         */
        private Object memberwiseClone()
        {
            try
            {
                return clone();
            }
            catch (CloneNotSupportedException cloneNotSupportedException)
            {
                throw new IllegalStateException(cloneNotSupportedException);
            }
        }

        @Override
        public final ItemList2 getChildList()
        {
            return props;
        }

        /**
         * Returns a clone holding props.copy() rather than the same bag instance.
         */
        @Override
        public final ChildHolder getNext()
        {
            ShapeLineRef ep = (ShapeLineRef)memberwiseClone();
            if (props != null)
                ep.props = props.copy();
            return ep;
        }

        /**
         * Requires the shape's text-box link to be an AbstractDmlShape with margins; the chosen
         * format's fill gets the style's line reference before its bag is taken.
         */
        public ShapeLineRef(Shape shape)
        {
            AbstractDmlShape w;
            int index = (w = (AbstractDmlShape)shape.getTextBoxLink()).getMargins().getShapeStyle().getLineIndex();
            Shape dp = shape;
            ColorContext bq = shape.getDocument().getColorContext();
            LineFormat n;
            // A line index of 0 means no theme line style is referenced
            if (index != 0 && bq != null)
                n = bq.getLineStyle(index - 1);
            else
                n = new LineFormat();
            n.applyStyle(w.getMargins().getShapeStyle().getLineRef());
            // The holder keeps a reference to the theme format's bag instead of a copy.
            props = n.props;
        }

        private ItemList2 props;
    }

}
