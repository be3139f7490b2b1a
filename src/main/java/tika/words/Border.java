/*
 * Models one side of a border: line style, width, color, distance from text, shadow, frame, theme
 * color strings and a nil flag. A border can be inherited: while parent_ is set, most getters
 * return the values of the border that parent_ supplies for key_. The first change made through
 * prepareChange copies those values in and detaches the border. Widths are stored as eighths of a
 * point, except for art styles (64 and above), where they are stored as whole numbers. Static dash
 * and art tables scale with width to give the drawn extent, and selectDominant chooses between two
 * competing borders.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.ColorValue;
import tika.words.internal.FloatArrayMap;
import tika.words.internal.HashUtil;
import tika.words.internal.MathUtil;
import tika.words.internal.MessageFormatter;
import gti.cn.tika.words.ref.RefBoolean;

import java.awt.Color;

public class Border
extends InternableComplexAttr
implements ComplexAttribute, Cloneable
{
    /**
     * parent_ is still null here, so the prepareChange inside clearFormatting has nothing to copy.
     */
    Border()
    {
        clearFormatting();
    }

    /**
     * Stores the arguments without range checks or prepareChange; lineWidth is in stored units,
     * not points.
     */
    Border(int lineStyle, int lineWidth, ColorValue color)
    {
        lineStyle_ = lineStyle;
        lineWidth_ = lineWidth;
        color_ = color;
    }

    /**
     * Until the first change, the getters that check isInherited read from the border that parent
     * returns for key.
     */
    Border(BorderAttributes parent, int key)
    {
        parent_ = parent;
        key_ = key;
    }

    /**
     * prepareChange runs first so an inherited border is copied and detached before the reset.
     * nil_ is left as it was; resetNil sets it afterwards.
     */
    public void clearFormatting()
    {
        prepareChange();
        parent_ = null;
        lineStyle_ = 0;
        lineWidth_ = 0;
        color_ = ColorValue.BLACK_KEY;
        distanceFromText_ = 0;
        shadow_ = false;
        frame_ = false;
        themeColor_ = null;
        themeTint_ = null;
        themeShade_ = null;
    }

    public int getLineStyle()
    {
        if (isInherited())
            return getInheritedBorder().getLineStyle();

        return lineStyle_;
    }

    /**
     * A nonzero style with zero width is given 0.25 pt so it shows. The style is already set by
     * then, so setLineWidth does not call assignLineStyle again. nil_ ends up true only for style
     * 0, overriding the false that assignLineStyle set.
     */
    public void setLineStyle(int value)
    {
        assignLineStyle(value);

        if (value != 0 && MathUtil.isZero(getLineWidth()))
        {
            setLineWidth(0.25d);
        }

        nil_ = (lineStyle_ == 0);
    }

    /**
     * Style 0 forces the width to 0. A zero width never triggers the style promotion in
     * applyLineWidth, so these two methods cannot loop.
     */
    final void assignLineStyle(int value)
    {
        prepareChange();
        lineStyle_ = value;

        if (value == 0)
        {
            setLineWidth(0.0d);
        }

        nil_ = false;
    }

    /**
     * For non-art styles the stored value is in eighths, so a raw value of 6 returns 0.75 pt. Art
     * styles return the stored whole number as it is.
     */
    public double getLineWidth()
    {
        if (isInherited())
            return getInheritedBorder().getLineWidth();

        if (isArtBorder())
            return lineWidth_;

        return lineWidth_/8.0d;
    }

    public void setLineWidth(double value)
    {
        applyLineWidth(value, true);
    }

    /**
     * A visible border whose width is 0 is measured and drawn as 0.25 pt.
     */
    final double getDisplayLineWidth()
    {
        double lineWidth = getLineWidth();
        if (lineWidth == 0.0d && isVisible())
            return 0.25d;

        return lineWidth;
    }

    /**
     * Goes through getLineStyle, so an inherited art style counts too.
     */
    final boolean isArtBorder()
    {
        if (getLineStyle() >= 64)
            return true;

        return false;
    }

    public boolean isVisible()
    {
        if (getLineStyle() != 0)
        {
            return true;
        }

        return false;
    }

    /**
     * True for a nonzero style with positive extent, or for any positive width even when the style
     * is 0: style 0 with width 1 is drawable.
     */
    static boolean isDrawable(int lineStyle, float extent, float width)
    {
        if (((lineStyle != 0) && extent > 0) || width > 0)
        {
            return true;
        }

        return false;
    }

    final float getLineExtent()
    {
        return Border.computeExtent(getLineStyle(), (float)getDisplayLineWidth());
    }

    /**
     * Adds the extent to the distance, doubling the extent when there is a shadow. Style 1 at 1
     * pt, distance 4 and a shadow gives 4 + 2 = 6. An invisible border gives 0 even when a
     * distance is set.
     */
    final float getOffsetFromText()
    {
        if (isVisible())
        {
            float extent = getLineExtent();

            if (getShadow())
                extent *= 2;

            return (float)getDistanceFromText() + extent;
        }
        else
            return 0;
    }

    public Color getColor()
    {
        return getColorValue().toColor();
    }

    /**
     * Detaching happens in setColorValue; afterwards the three theme strings are cleared on the
     * now-local border.
     */
    public void setColor(Color value)
    {
        setColorValue(ColorValue.fromColor(value));
        themeColor_ = null;
        themeTint_ = null;
        themeShade_ = null;
    }

    final ColorValue getColorValue()
    {
        if (isInherited())
            return getInheritedBorder().getColorValue();

        return color_;
    }

    /**
     * Leaves the theme strings untouched, unlike setColor.
     */
    final void setColorValue(ColorValue value)
    {
        prepareChange();
        color_ = value;
    }

    public double getDistanceFromText()
    {
        if (isInherited())
            return getInheritedBorder().getDistanceFromText();

        return distanceFromText_;
    }

    /**
     * Throws outside 0..31; the stored value is truncated to whole points.
     */
    public void setDistanceFromText(double value)
    {
        applyDistance(value, true);
    }

    public boolean getShadow()
    {
        if (isInherited())
            return getInheritedBorder().getShadow();

        return shadow_;
    }

    public void setShadow(boolean value)
    {
        prepareChange();
        shadow_ = value;
    }

    final boolean getFrame()
    {
        if (isInherited())
            return getInheritedBorder().getFrame();

        return frame_;
    }

    final void setFrame(boolean value)
    {
        prepareChange();
        frame_ = value;
    }

    /**
     * The theme accessors use this border's own fields even while it is inherited. The setters
     * skip prepareChange, so they neither detach nor notify.
     */
    final String getThemeColor()
    {
        return themeColor_;
    }

    final void setThemeColor(String value)
    {
        themeColor_ = value;
    }

    final String getThemeTint()
    {
        return themeTint_;
    }

    final void setThemeTint(String value)
    {
        themeTint_ = value;
    }

    final String getThemeShade()
    {
        return themeShade_;
    }

    final void setThemeShade(String value)
    {
        themeShade_ = value;
    }

    /**
     * The raw accessors read and write stored units directly, with no conversion, validation or
     * prepareChange.
     */
    final int getLineWidthRaw()
    {
        return lineWidth_;
    }

    final void setLineWidthRaw(int value)
    {
        lineWidth_ = value;
    }

    final int getDistanceRaw()
    {
        return distanceFromText_;
    }

    final void setDistanceRaw(int value)
    {
        distanceFromText_ = value;
    }

    /**
     * Returns the number of art pattern entries for the style, or 1 for styles with no art
     * pattern.
     */
    final int getPatternLength()
    {
        return getPatternCount(getLineStyle());
    }

    /**
     * Out-of-range values are clamped instead of rejected: 40 is stored as 31 pt.
     */
    final void setLineWidthClamped(double value)
    {
        applyLineWidth(value, false);
    }

    /**
     * Clamps the value to 0..31 pt. When validate is true, any value that clamping changes throws
     * instead. The storage unit follows isArtBorder at the moment of the call, so set the style
     * before the width. A positive width on style 0 switches the style to 1: setLineWidth(1.0) on
     * a cleared border gives style 1 at 1 pt.
     */
    private void applyLineWidth(double value, boolean validate)
    {
        double re = MathUtil.clamp(value, 0.0d, 31.0d);
        if (re != value && validate)
        {
            throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: lineWidth");
        }

        prepareChange();
        lineWidth_ = isArtBorder() ? MathUtil.toInt(re) : CollectionUtil.pointsToEighths(re);

        if (re > 0 && getLineStyle() == 0)
        {
            assignLineStyle(1);
        }
    }

    final void setDistanceClamped(double value)
    {
        applyDistance(value, false);
    }

    /**
     * Bounds are 0..31. With validate the method throws, otherwise it clamps. The int cast drops
     * the fraction, so 4.9 is stored as 4.
     */
    private void applyDistance(double value, boolean validate)
    {
        if (value < 0.0d)
        {
            if (validate)
                throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: distanceFromText");
            value = 0.0d;
        }
        else if (value > 31.0d)
        {
            if (validate)
                throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: distanceFromText");
            value = 31.0d;
        }

        prepareChange();
        distanceFromText_ = (int)value;
    }

    /**
     * Style, width, color, distance, frame and shadow are compared after resolving through the
     * parent. The theme strings and nil flag are compared from each border's own fields. Any
     * exception is rethrown wrapped in a RuntimeException.
     */
    public boolean equals(Border other)
    {
        try
        {
            if (CollectionUtil.referenceEquals(null, other))
                return false;

            if (CollectionUtil.referenceEquals((Border)this, other))
                return true;

            return (getLineStyle() == other.getLineStyle())
                   && (getLineWidth() == other.getLineWidth())
                   && (getColorValue().equals(other.getColorValue()))
                   && (getDistanceFromText() == other.getDistanceFromText())
                   && (getFrame() == other.getFrame())
                   && (getShadow() == other.getShadow())
                   && (MessageFormatter.stringEquals(themeColor_, other.themeColor_))
                   && (MessageFormatter.stringEquals(themeTint_, other.themeTint_))
                   && (MessageFormatter.stringEquals(themeShade_, other.themeShade_))
                   && nil_ == other.nil_;
        }
        catch (Exception ex)
        {
            throw new RuntimeException(ex);
        }
    }

    /**
     * The exact-class check means an instance of a subclass never equals a Border.
     */
    @Override
    public boolean equals(Object other)
    {
        if (CollectionUtil.referenceEquals(null, other))
            return false;

        if (CollectionUtil.referenceEquals((Object)this, other))
            return true;

        if (other.getClass() != Border.class)
            return false;

        return this.equals((Border)other);
    }


    /**
     * Mixes the stored fields with multiplier 397 and XOR, ending with the nil flag.
     */
    @Override
    public int hashCode()
    {
        int hash = lineStyle_;
        hash = (hash * 397) ^ lineWidth_;
        hash = (hash * 397) ^ (color_ != null ? color_.hashCode() : 0);
        hash = (hash * 397) ^ distanceFromText_;
        hash = (hash * 397) ^ HashUtil.hashBoolean(shadow_);
        hash = (hash * 397) ^ HashUtil.hashBoolean(frame_);
        hash = (hash * 397) ^ (themeColor_ != null ? themeColor_.hashCode() : 0);
        hash = (hash * 397) ^ (themeTint_ != null ? themeTint_.hashCode() : 0);
        hash = (hash * 397) ^ (themeShade_ != null ? themeShade_.hashCode() : 0);
        hash = (hash * 397) ^ (nil_ ? 1 : 0);
        return hash;
    }

    /**
     * An invisible border never matches, even one equal to it.
     */
    final boolean matchesVisible(Border other)
    {
        if (!this.isVisible())
            return false;

        if (this.equals(other))
            return true;

        return false;
    }

    private boolean isPairedWith(Border other)
    {
        return (Border.isPairedStyle(this.getLineStyle(), other.getLineStyle()));
    }

    /**
     * Checks both directions, so the pairs 11/12, 14/15 and 17/18 match in either order. For (12,
     * 11): getPairedStyle(12) is 0, then getPairedStyle(11) is 12, which equals style1, so the
     * result is true.
     */
    private static boolean isPairedStyle(int style1, int style2)
    {
        int re = getPairedStyle(style1);
        if (re != 0 && re == style2)
            return true;

        re = getPairedStyle(style2);
        if (re != 0 && re == style1)
            return true;

        return false;
    }

    private static int getPairedStyle(int style)
    {
        switch (style)
        {
            case 11:
                return 12;

            case 14:
                return 15;

            case 17:
                return 18;

            default:
                return 0;
        }
    }

    /**
     * Returns false with conflict cleared when this border is invisible or its style has no art
     * pattern (count 1). Otherwise conflict records whether the two styles are a pair. It stays
     * set even if a later width or frame difference makes the method return false. Color is not
     * compared.
     */
    final boolean matchesWithConflict(Border other, RefBoolean conflict)
    {
        if (!this.isVisible() || this.getPatternCount(getLineStyle()) == 1)
        {
            conflict.set(false);
            return false;
        }

        conflict.set(this.isPairedWith(other));

        if ((this.getLineStyle() != other.getLineStyle() && !conflict.get())
            || (this.getLineWidth() != other.getLineWidth())
            || (this.getFrame() != other.getFrame()))
            return false;

        return true;
    }

    /**
     * Requires parent_ to be non-null; every caller checks isInherited first.
     */
    private Border getInheritedBorder()
    {
        return (Border)parent_.fetchInheritedBorderAttr(key_);
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public boolean isInheritedComplexAttr()
    {
        return isInherited();
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public ComplexAttribute deepCloneComplexAttr()
    {
        return cloneDetached();
    }

    final boolean isInherited()
    {
        return parent_ != null;
    }

    /**
     * Inherited borders are rejected. Object.clone copies the fields one by one, so the clone
     * shares this border's ColorValue and string references.
     */
    final Border cloneDetached()
    {
        if (isInherited())
            throw new IllegalStateException("Cannot clone an inherited attribute.");

        return (Border)memberwiseClone();
    }

    /**
     * Style, color, shadow and frame are copied through src's getters and so are resolved through
     * src's parent. Width and distance are copied from the raw fields. parent_ is copied as well,
     * which is why prepareChange clears it afterwards.
     */
    final void copyFrom(Border src)
    {
        if (src == null)
            throw new NullPointerException("src");

        key_ = src.key_;
        lineStyle_ = src.getLineStyle();
        lineWidth_ = src.lineWidth_;
        color_ = src.getColorValue();
        distanceFromText_ = src.distanceFromText_;
        shadow_ = src.getShadow();
        frame_ = src.getFrame();
        themeColor_ = src.themeColor_;
        themeTint_ = src.themeTint_;
        themeShade_ = src.themeShade_;
        nil_ = src.nil_;
        parent_ = src.parent_;
    }

    /**
     * Scales a copy so the shared table is never changed: style 7 at scale 0.5 gives {2, 2}.
     * Returns null for styles with no dash pattern.
     */
    static float[] getDashPattern(int lineStyle, float scale)
    {
        float[] val = dashPatterns.get(lineStyle);
        if (val == null)
            return null;

        float[] re = new float[val.length];
        System.arraycopy(val, 0, re, 0, val.length);
        for (int i = 0; i < re.length; i++)
            re[i] = re[i] * scale;

        return re;
    }

    /**
     * Positive entries are multiplied by scale, and negative entries become their absolute value
     * without scaling. Style 11 at scale 2 gives {2, 0.75, 0.75}. A style with no pattern gives
     * {scale}.
     */
    static float[] getScaledPattern(int lineStyle, float scale)
    {
        float[] val = artPatterns.get(lineStyle);
        if (val == null)
            return new float[] {scale};

        float[] re = new float[val.length];
        System.arraycopy(val, 0, re, 0, val.length);

        for (int i = 0; i < re.length; i++)
        {
            if (re[i] >= 0)
                re[i] *= scale;
            else
                re[i] = Math.abs(re[i]);
        }

        return re;
    }

    private static int getPatternCount(int lineStyle)
    {
        float[] val = artPatterns.get(lineStyle);
        if (val == null)
            return 1;

        return val.length;
    }

    /**
     * Style 0 gives 0. Styles 2 and 5 give a fixed 0.75. Pattern styles sum their scaled pattern:
     * style 3 at width 1 gives 3, and style 11 at width 2 gives 3.5. Styles 21 and 20 multiply the
     * width by 6.75 and 2.5. Every other style, including art styles, gives the width itself.
     */
    static float computeExtent(int lineStyle, float lineWidth)
    {
        switch (lineStyle)
        {
            case 0:
                return 0.0f;

            case 1:
            case 6:
            case 7:
            case 8:
            case 9:
            case 22:

            default:
                return lineWidth;

            case 2:
            case 5:
                return 0.75f;

            case 3:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 24:
            case 25:
            {
                float[] pattern = getScaledPattern(lineStyle, lineWidth);
                float re = 0.0f;
                for (float f : pattern)
                    re += f;

                return re;
            }

            case 21:
                return 6.75f * lineWidth;

            case 20:
                return 2.5f * lineWidth;

            case 23:
            case 26:
                return lineWidth;
        }
    }

    /**
     * Most styles rank by their own number. Styles 1 and 5 share 1, 6 maps to 4 and 7 to 5. Style
     * 4 and any unlisted style rank 0.
     */
    private static int getStylePriority(int lineStyle)
    {
        switch (lineStyle)
        {
            case 0:
                return 0;

            case 1:
            case 5:
                return 1;

            case 2:
                return 2;

            case 3:
                return 3;

            case 6:
                return 4;

            case 7:
                return 5;

            case 8:
                return 8;

            case 9:
                return 9;

            case 10:
                return 10;

            case 11:
                return 11;

            case 12:
                return 12;

            case 13:
                return 13;

            case 14:
                return 14;

            case 15:
                return 15;

            case 16:
                return 16;

            case 17:
                return 17;

            case 18:
                return 18;

            case 19:
                return 19;

            case 20:
                return 20;

            case 21:
                return 21;

            case 22:
                return 22;

            case 23:
                return 23;

            case 24:
                return 24;

            case 25:
                return 25;

            case 26:
                return 26;

            case 27:
                return 27;

            default:
                return 0;
        }
    }

    /**
     * Styles 6 and 7 always weigh 1. Any other style weighs its priority times the stored
     * lineWidth_ field, for example style 3 with raw 6 weighs 18. Because it reads the field, an
     * inherited border uses its own stored width.
     */
    private int getWeight()
    {
        if (getLineStyle() == 6 || getLineStyle() == 7)
            return 1;
        else
            return getStylePriority(getLineStyle()) * lineWidth_;
    }

    /**
     * Returns a cleared border flagged as nil.
     */
    static Border createNilBorder()
    {
        Border border = new Border();
        border.nil_ = true;
        return border;
    }

    /**
     * Resets the given border in place and sets the nil flag after clearFormatting, which leaves
     * nil_ unchanged.
     */
    static Border resetNil(Border border)
    {
        border.clearFormatting();
        border.nil_ = true;
        return border;
    }

    final boolean getNil()
    {
        return nil_;
    }

    final void setNil(boolean value)
    {
        nil_ = value;
    }

    /**
     * A null argument yields the other one. Otherwise the higher weight wins, then the higher
     * style priority, then the lower weighted color sum, then the lower blue-plus-twice-green sum,
     * then the lower green value; a full tie returns border1. Two style 1 borders with raw width
     * 4, black against red: the sums are 0 and 255, so black wins.
     */
    static Border selectDominant(Border border1, Border border2)
    {
        if (border1 == null)
            return border2;
        else if (border2 == null)
            return border1;
        else
        {
            if (border1.getWeight() != border2.getWeight())
            {
                if (border1.getWeight() > border2.getWeight())
                    return border1;
                else
                    return border2;
            }

            int priority1 = Border.getStylePriority(border1.getLineStyle());
            int priority2 = Border.getStylePriority(border2.getLineStyle());
            if (priority1 != priority2)
            {
                if (priority1 > priority2)
                    return border1;
                else
                    return border2;
            }

            int sum1 = border1.getWeightedColorSum();
            int sum2 = border2.getWeightedColorSum();
            if (sum1 != sum2)
            {
                if (sum1 < sum2)
                    return border1;
                else
                    return border2;
            }

            int sum3 = border1.getBlueGreenSum();
            int sum4 = border2.getBlueGreenSum();
            if (sum3 != sum4)
            {
                if (sum3 < sum4)
                    return border1;
                else
                    return border2;
            }

            if (border1.getGreenComponent() <= border2.getGreenComponent())
                return border1;
            else
                return border2;
        }
    }

    /**
     * Colors are resolved through getColor, so an inherited color is used; each channel is masked
     * to 0..255.
     */
    private int getWeightedColorSum()
    {
        return (0x0ff & this.getColor().getRed()) + (0x0ff & this.getColor().getBlue()) + 2 * (0x0ff & this.getColor().getGreen());
    }

    private int getBlueGreenSum()
    {
        return (0x0ff & this.getColor().getBlue()) + 2 * (0x0ff & this.getColor().getGreen());
    }

    private int getGreenComponent()
    {
        return (0x0ff & this.getColor().getGreen());
    }

    /**
     * Only styles 0 through 27 pass, so art styles (64 and above) are reported as unknown.
     */
    final boolean isKnownStyle()
    {
        if (getLineStyle() < 0 || getLineStyle() > 27)
            return false;

        return true;
    }

    /**
     * Only sets the reference; no values are copied and no change is signalled.
     */
    final void setParent(BorderAttributes value)
    {
        parent_ = value;
    }

    protected Object memberwiseClone()
    {
        try
        {
            return clone();
        }
        catch (CloneNotSupportedException e)
        {
            throw new IllegalStateException(e);
        }
    }

    /**
     * notifyChanging runs before any field changes. If the border is inherited, the resolved
     * values are copied in first, so a change to one field keeps the inherited values of the
     * others instead of falling back to the defaults.
     */
    private void prepareChange()
    {
        notifyChanging();

        if (isInherited())
        {
            // This triggers fetching of inherited border.
            copyFrom(getInheritedBorder());
            parent_ = null;
        }
    }

    /**
     * Tells the parent which of its borders this one inherits.
     */
    private int key_;
    private int lineStyle_;
    /**
     * In eighths of a point for normal styles and in whole units for art styles; see getLineWidth.
     */
    private int lineWidth_;
    private ColorValue color_ = ColorValue.BLACK_KEY;
    /**
     * Whole points, 0..31 once set through the setters.
     */
    private int distanceFromText_;
    private boolean shadow_;
    private boolean frame_;

    private String themeColor_;
    private String themeTint_;
    private String themeShade_;
    private BorderAttributes parent_;
    /**
     * Cleared by assignLineStyle; setLineStyle sets it again only for style 0.
     */
    private boolean nil_;

    /**
     * Dash lengths keyed by line style, multiplied by the scale in getDashPattern.
     */
    private static FloatArrayMap<float[]> dashPatterns;
    /**
     * Art patterns keyed by line style. Their entry counts drive getPatternLength and
     * matchesWithConflict, and their scaled sums give computeExtent.
     */
    private static FloatArrayMap<float[]> artPatterns;

    static Border defaultBorder = new Border();
    static
    {
        dashPatterns = new FloatArrayMap<float[]>();
        dashPatterns.put(6,            new float[] {1.0f, 1.0f});
        dashPatterns.put(22,                 new float[] {4.0f, 1.0f});
        dashPatterns.put(7,                    new float[] {4.0f, 4.0f});
        dashPatterns.put(8,                        new float[] {7.0f, 3.0f, 3.0f, 3.0f});
        dashPatterns.put(9, new float[] { 6.0f, 2.0f, 2.0f, 2.0f, 2.0f, 2.0f });

        // Art patterns are declare as a positive fractions of an art pattern width unit
        // or a pattern width unit multiplier as a negative fraction

        artPatterns = new FloatArrayMap<float[]>();
        artPatterns.put(3, new float[] { 1.0f, 1.0f, 1.0f });
        artPatterns.put(10, new float[] { 1.0f, 1.0f, 1.0f, 1.0f, 1.0f });

        artPatterns.put(11, new float[] { 1.0f, -0.75f, -0.75f });
        artPatterns.put(12, new float[] { -0.75f, -0.75f, 1.0f });

        artPatterns.put(14, new float[] { 1.0f, 0.5f, 0.5f });
        artPatterns.put(15, new float[] { 0.5f, 0.5f, 1.0f });
        artPatterns.put(17, new float[] { -1.5f, 1.0f, -0.75f });
        artPatterns.put(18, new float[] { -0.75f, 1.0f, -1.5f });

        artPatterns.put(13, new float[] { -0.75f, -0.75f, 1.0f, -0.75f, -0.75f });
        artPatterns.put(16, new float[] { 0.5f, 0.5f, 1.0f, 0.5f, 0.5f });
        artPatterns.put(19, new float[] { -0.75f, 1.0f, -1.5f, 1.0f, -0.75f });

        // The zero entries contribute nothing, so styles 24 and 25 have an extent of width + 0.5
        // (0.25 + 1·width + 0.25).
        artPatterns.put(24, new float[] { 0.25f, 0.0f, 1.0f, 0.0f, 0.25f });
        artPatterns.put(25, new float[] { 0.25f, 0.0f, 1.0f, 0.0f, 0.25f });
    }
}
