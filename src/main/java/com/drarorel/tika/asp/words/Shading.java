package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Color2;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.NodeUtils;

import java.awt.Color;

/**
 * Provides properties to represent shading and shading patterns.
 */
public class Shading extends InternableComplexAttr implements ComplexAttributeHolder, Cloneable
{
    /**
     * A non-null parent marks the shading as inherited. Texture and pattern colors are then read
     * from the parent and the own fields are ignored.
     */
    private ShadingAttrSource parentShading;
    private int parentKey;
    private int texture;
    private Color2 foregroundPatternColor;
    private Color2 backgroundPatternColor;
    private String foregroundThemeColor;
    private String foregroundThemeTint;
    private String foregroundThemeShade;
    private String backgroundThemeColor;
    private String backgroundThemeTint;
    private String backgroundThemeShade;

    /**
     * Creates a standalone shading with cleared formatting.
     */
    Shading()
    {
        clearFormatting();
    }

    /**
     * Creates a shading that inherits its values from the given parent under the given key.
     */
    Shading(ShadingAttrSource parent, int key)
    {
        // Fields keep their Java defaults, so the pattern colors start as null rather than
        // Color2.EMPTY. They are filled in when the shading detaches.
        parentShading = parent;
        parentKey = key;
    }

    /**
     * Removes all formatting from the object.
     */
    public void clearFormatting()
    {
        parentShading = null;
        texture = 0;
        foregroundPatternColor = Color2.EMPTY;
        backgroundPatternColor = Color2.EMPTY;
        foregroundThemeColor = null;
        foregroundThemeTint = null;
        foregroundThemeShade = null;
        backgroundThemeColor = null;
        backgroundThemeTint = null;
        backgroundThemeShade = null;
    }

    /**
     * Tests to see if the specified object is a shading and has the same formatting as this object.
     *
     * @param rhs The shading to test.
     *
     * @return True if the shading has the same formatting.
     */
    public boolean equals(Shading rhs)
    {
        try
        {
             if (NodeUtils.referenceEquals(null, rhs))
             {
                return false;
             }
            else if (NodeUtils.referenceEquals(this, rhs))
            {
                return true;
            }
            
             // Texture and pattern colors come through the getters, so inherited values are
             // compared. Theme strings are compared as this instance's own fields.
             return (getTexture() == rhs.getTexture()) && Color2.areEqual(getForegroundPatternColorData(), rhs.getForegroundPatternColorData()) && Color2.areEqual(getBackgroundPatternColorData(), rhs.getBackgroundPatternColorData())
                 && MessageFormatter.areEqual(this.foregroundThemeColor, rhs.foregroundThemeColor) && MessageFormatter.areEqual(this.foregroundThemeTint, rhs.foregroundThemeTint) && MessageFormatter.areEqual(this.foregroundThemeShade, rhs.foregroundThemeShade) && MessageFormatter.areEqual(this.backgroundThemeColor, rhs.backgroundThemeColor) && MessageFormatter.areEqual(this.backgroundThemeTint, rhs.backgroundThemeTint) && MessageFormatter.areEqual(this.backgroundThemeShade, rhs.backgroundThemeShade);
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    /**
     * Tests to see if the specified object is a shading and has the same formatting as this object.
     *
     * @param obj The shading to test.
     *
     * @return True if the shading has the same formatting.
     */
    public boolean equals(Object obj)
    {
        if (NodeUtils.referenceEquals(null, obj))
        {
            return false;
        }
        else if (NodeUtils.referenceEquals(this, obj))
        {
            return true;
        }
        else if (obj.getClass() != Shading.class)
        {
            return false;
        }

        return equals((Shading)obj);
    }

    /**
     * Returns a hash value.
     *
     * @return The hash value.
     */
    public int hashCode()
    {
        // Combines the fields with multiplier 397, counting a null field as 0. Texture and pattern
        // colors come through the getters, so inherited values are used, matching equals.
        Color2 foreData = getForegroundPatternColorData();
        Color2 backData = getBackgroundPatternColorData();
        return
            ((((((((((((((((((getTexture()) * 397) ^ (foreData != null ? foreData.hashCode() : 0)) * 397)
            ^ (backData != null ? backData.hashCode() : 0)) * 397)
            ^ (foregroundThemeColor != null ? foregroundThemeColor.hashCode() : 0)) * 397)
            ^ (foregroundThemeTint != null ? foregroundThemeTint.hashCode() : 0)) * 397)
            ^ (foregroundThemeShade != null ? foregroundThemeShade.hashCode() : 0)) * 397)
            ^ (backgroundThemeColor != null ? backgroundThemeColor.hashCode() : 0)) * 397)
            ^ (backgroundThemeTint != null ? backgroundThemeTint.hashCode() : 0)) * 397)
            ^ (backgroundThemeShade != null ? backgroundThemeShade.hashCode() : 0)));
    }

    /**
     * Notifies the parent of impending changes to this object and, if the current
     * instance is inherited, copies the inherited values and detaches it from the parent.
     */
    private void detachFromParent()
    {
        // This runs on every setter path before any field changes, including when the shading is
        // already explicit.
        notifyChanging();

        if (isInherited())
        {
            // The copy must happen before the parent link is cleared, because getParentShading
            // dereferences parentShading.
            copyFrom(getParentShading());
            parentShading = null;
        }
    }

    private void copyFrom(Shading src)
    {
        if (src == null)
        {
            throw new NullPointerException("src");
        }

        // The parent link copied here is cleared again by detachFromParent. Values come through
        // src's getters, so a parent that itself inherits passes on its ancestor's values.
        parentShading = src.parentShading;
        parentKey = src.parentKey;

        texture = src.getTexture();
        foregroundPatternColor = src.getForegroundPatternColorData();
        backgroundPatternColor = src.getBackgroundPatternColorData();

        foregroundThemeColor = src.foregroundThemeColor;
        foregroundThemeTint = src.foregroundThemeTint;
        foregroundThemeShade = src.foregroundThemeShade;
        backgroundThemeColor = src.backgroundThemeColor;
        backgroundThemeTint = src.backgroundThemeTint;
        backgroundThemeShade = src.backgroundThemeShade;
    }

    /**
     * (Internal use only) Returns true if this is an inherited shading;
     * otherwise, returns false if this is an explicitly set shading.
     *
     * @return true if this is an inherited shading;
     * otherwise, returns false if this is an explicitly set shading.
     */
    @ReservedForInternalUse @Deprecated
    public boolean isInheritedComplexAttr()
    {
        return isInherited();
    }

    /**
     * (Internal use only) Creates a clone of this shading if it is not inherited;
     * otherwise throws.
     *
     * @return a clone of this shading.
     * @exception IllegalStateException The shading is inherited.
     */
    @ReservedForInternalUse @Deprecated
    public ComplexAttributeHolder deepCloneComplexAttr()
    {
        // Object.clone copies fields shallowly, so referenced objects are shared. An inherited
        // clone would keep the parent link, so it is refused.
        if (isInherited())
        {
            throw new IllegalStateException("Cannot clone an inherited attribute.");
        }

        return (Shading)memberwiseClone();
    }

    /**
     * (Internal use only) Returns true when this is an inherited shading.
     * Returns false for explicitly set shading.
     */
    final boolean isInherited()
    {
        return parentShading != null;
    }

    /**
     * Gets the background color pattern color.
     *
     * @return The background color pattern color.
     */
    public Color getBackgroundPatternColor()
    {
        return getBackgroundPatternColorData().toColor();
    }

    /**
     * Sets the background color pattern color and clears the background theme color settings.
     *
     * @param value The background color pattern color.
     */
    public void setBackgroundPatternColor(Color value)
    {
        setBackgroundPatternColorData(Color2.fromColor(value));
        // The theme fields are cleared after the set, because detaching copies the parent's theme
        // strings and would otherwise overwrite this clearing.
        this.backgroundThemeColor = null;
        this.backgroundThemeTint = null;
        this.backgroundThemeShade = null;
    }

    final Color2 getBackgroundPatternColorData()
    {
        if (isInherited())
        {
            return getParentShading().getBackgroundPatternColorData();
        }

        return backgroundPatternColor;
    }

    final void setBackgroundPatternColorData(Color2 backgroundPatternColor)
    {
        detachFromParent();
        this.backgroundPatternColor = backgroundPatternColor;
    }

    /**
     * Gets the color of the foreground pattern.
     *
     * @return The color of the foreground pattern.
     */
    public Color getForegroundPatternColor()
    {
        return getForegroundPatternColorData().toColor();
    }

    /**
     * Sets the color of the foreground pattern and clears the foreground theme color settings.
     *
     * @param value The color of the foreground pattern.
     */
    public void setForegroundPatternColor(Color value)
    {
        setForegroundPatternColorData(Color2.fromColor(value));
        this.foregroundThemeColor = null;
        this.foregroundThemeTint = null;
        this.foregroundThemeShade = null;
    }

    final Color2 getForegroundPatternColorData()
    {
        if (isInherited())
        {
            return getParentShading().getForegroundPatternColorData();
        }

        return foregroundPatternColor;
    }

    final void setForegroundPatternColorData(Color2 foregroundPatternColor)
    {
        detachFromParent();
        this.foregroundPatternColor = foregroundPatternColor;
    }

    /**
     * Gets the pattern of the shading.
     *
     * @return The shading pattern.
     */
    public int getTexture()
    {
        if (isInherited())
        {
            return getParentShading().getTexture();
        }

        return texture;
    }

    /**
     * Sets the pattern of the shading.
     *
     * @param value The shading pattern.
     */
    public void setTexture(int value)
    {
        detachFromParent();
        texture = value;
    }

    /**
     * Theme getters and setters touch only this instance's fields. They never read the parent and
     * never detach.
     */
    final String getForegroundThemeColor()
    {
        return foregroundThemeColor;
    }

    final void setForegroundThemeColor(String foregroundThemeColor)
    {
        this.foregroundThemeColor = foregroundThemeColor;
    }

    final String getForegroundThemeTint()
    {
        return foregroundThemeTint;
    }

    final void setForegroundThemeTint(String foregroundThemeTint)
    {
        this.foregroundThemeTint = foregroundThemeTint;
    }

    final String getForegroundThemeShade()
    {
        return foregroundThemeShade;
    }

    final void setForegroundThemeShade(String foregroundThemeShade)
    {
        this.foregroundThemeShade = foregroundThemeShade;
    }

    final String getBackgroundThemeColor()
    {
        return backgroundThemeColor;
    }

    final void setBackgroundThemeColor(String backgroundThemeColor)
    {
        this.backgroundThemeColor = backgroundThemeColor;
    }

    final String getBackgroundThemeTint()
    {
        return backgroundThemeTint;
    }

    final void setBackgroundThemeTint(String backgroundThemeTint)
    {
        this.backgroundThemeTint = backgroundThemeTint;
    }

    final String getBackgroundThemeShade()
    {
        return backgroundThemeShade;
    }

    final void setBackgroundThemeShade(String backgroundThemeShade)
    {
        this.backgroundThemeShade = backgroundThemeShade;
    }

    final boolean isVisible()
    {
        // Texture 65535 is never visible. Texture 0 is visible only with a non-empty background
        // color, so a cleared shading returns false.
        return getTexture() != 65535 && (getTexture() != 0 || !getBackgroundPatternColorData().isEmpty());
    }

    final Shading cloneUninherited()
    {
        if (isInherited())
        {
            throw new IllegalStateException("Cannot clone an inherited attribute.");
        }

        return (Shading)memberwiseClone();
    }

    private Shading getParentShading()
    {
        // This may be called only while inherited, since parentShading is dereferenced. Each call
        // fetches from the parent again, so later parent changes show through.
        return (Shading)parentShading.fetchInheritedShadingAttr(parentKey);
    }

    protected Object memberwiseClone()
    {
        try
        {
            return clone();
        }
        catch (CloneNotSupportedException e)
        {
            // The checked exception is rethrown unchecked, so callers need no throws clause.
            throw new IllegalStateException(e);
        }
    }

}
