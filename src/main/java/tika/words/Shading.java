/*
 * Holds shading formatting: a texture, foreground and background pattern colors, and theme color
 * strings. An instance either keeps its own values or, while parentAttr is set, reads texture and
 * patterns from the shading its parent source returns for parentKey. The first texture or pattern
 * setter call notifies, copies the parent's effective values in and drops the parent link, so
 * later reads use own fields. Theme strings are always read and written on this instance's own
 * fields. Equality compares effective texture and patterns plus own theme strings.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.ColorValue;
import tika.words.internal.StringUtil;

import java.awt.Color;

/**
 * Represents shading formatting.
 */
public class Shading extends InternableComplexAttr implements ComplexAttrOwner, Cloneable {
    /**
     * Starts with its own values: no parent, texture 0, both patterns BLACK_KEY and every theme
     * string null.
     */
    Shading() {
        clearFormatting();
    }

    /**
     * Own fields keep their Java defaults here; texture and pattern reads go to the parent until a
     * setter detaches this instance.
     */
    Shading(InheritedShadingSource parent, int key) {
        parentAttr = parent;
        parentKey = key;
    }

    /**
     * Dropping the parent link makes the getters return the fields reset below; parentKey is left
     * unchanged.
     */
    public void clearFormatting() {
        parentAttr = null;
        texture = 0;
        foregroundPattern = ColorValue.BLACK_KEY;
        backgroundPattern = ColorValue.BLACK_KEY;

        themeForegroundColor = null;
        themeForegroundTint = null;
        themeForegroundShade = null;
        themeBackgroundColor = null;
        themeBackgroundTint = null;
        themeBackgroundShade = null;
    }

    /**
     * Texture and patterns are compared through the getters, so an inherited instance compares by
     * its parent's values, while theme strings are compared on own fields. Any exception is
     * rethrown wrapped in a RuntimeException.
     */
    public boolean equals(Shading rhs) {
        try {
            if (CollectionUtil.referenceEquals(null, rhs))
                return false;
            if (CollectionUtil.referenceEquals(this, rhs))
                return true;

            return getTexture() == rhs.getTexture()
                    && ColorValue.areEqual(getForegroundPattern(), rhs.getForegroundPattern())
                    && ColorValue.areEqual(getBackgroundPattern(),
                    rhs.getBackgroundPattern()) && StringUtil.areEqual(themeForegroundColor,
                    rhs.themeForegroundColor)
                    && StringUtil.areEqual(themeForegroundTint, rhs.themeForegroundTint)
                    && StringUtil.areEqual(themeForegroundShade, rhs.themeForegroundShade)
                    && StringUtil.areEqual(themeBackgroundColor, rhs.themeBackgroundColor)
                    && StringUtil.areEqual(themeBackgroundTint, rhs.themeBackgroundTint)
                    && StringUtil.areEqual(themeBackgroundShade, rhs.themeBackgroundShade);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (CollectionUtil.referenceEquals(null, obj))
            return false;
        if (CollectionUtil.referenceEquals(this, obj))
            return true;

        // An exact class match is required, so an instance of any subclass never equals a Shading.
        if (obj.getClass() != Shading.class)
            return false;

        return equals((Shading) obj);
    }

    @Override
    public int hashCode() {
        // Seeds with texture, then folds each field in by multiplying by 397 and XOR-ing its hash,
        // with null adding 0. For example, texture 1 with every other field null gives 397, 157609
        // and so on, ending at 397 to the eighth power as a wrapped int.
        int hash = texture;

        hash = (hash * 397) ^ (foregroundPattern != null ? foregroundPattern.hashCode() : 0);
        hash = (hash * 397) ^ (backgroundPattern != null ? backgroundPattern.hashCode() : 0);
        hash = (hash * 397) ^ (themeForegroundColor != null ? themeForegroundColor.hashCode() : 0);
        hash = (hash * 397) ^ (themeForegroundTint != null ? themeForegroundTint.hashCode() : 0);
        hash = (hash * 397) ^ (themeForegroundShade != null ? themeForegroundShade.hashCode() : 0);
        hash = (hash * 397) ^ (themeBackgroundColor != null ? themeBackgroundColor.hashCode() : 0);
        hash = (hash * 397) ^ (themeBackgroundTint != null ? themeBackgroundTint.hashCode() : 0);
        hash = (hash * 397) ^ (themeBackgroundShade != null ? themeBackgroundShade.hashCode() : 0);

        return hash;
    }

    /**
     * notifyChanging runs before any value changes. copyFrom copies the source's own parent link,
     * so parentAttr must be cleared afterwards for this instance to stop inheriting.
     */
    private void detachIfInherited() {
        notifyChanging();

        if (isInherited()) {
            copyFrom(getParentShading());
            parentAttr = null;
        }
    }

    /**
     * A null source throws NullPointerException. Texture and patterns come through the source's
     * getters, giving its effective values even when the source itself inherits.
     */
    private void copyFrom(Shading source) {
        if (source == null) throw new NullPointerException("src");

        parentAttr = source.parentAttr;
        parentKey = source.parentKey;

        texture = source.getTexture();
        foregroundPattern = source.getForegroundPattern();
        backgroundPattern = source.getBackgroundPattern();

        themeForegroundColor = source.themeForegroundColor;
        themeForegroundTint = source.themeForegroundTint;
        themeForegroundShade = source.themeForegroundShade;

        themeBackgroundColor = source.themeBackgroundColor;
        themeBackgroundTint = source.themeBackgroundTint;
        themeBackgroundShade = source.themeBackgroundShade;
    }

    // True if this attribute is inherited.
    @Override
    @ReservedForInternalUse
    @Deprecated
    public boolean isInheritedComplexAttr() {
        return isInherited();
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public ComplexAttrOwner deepCloneComplexAttr() {
        // A shallow copy of an inherited instance would keep the same parent link, so cloning is
        // refused in that state.
        if (isInherited())
            throw new IllegalStateException("Cannot clone an inherited attribute.");

        return (Shading) memberwiseClone();
    }

    final boolean isInherited() {
        if (parentAttr != null)
            return true;
        return false;
    }

    public Color getBackgroundPatternColor() {
        return getBackgroundPattern().toColor();
    }

    /**
     * The pattern setter detaches first, copying the parent's theme strings in, and the background
     * theme strings are cleared afterwards. This leaves the explicit color as the only background
     * color.
     */
    public void setBackgroundPatternColor(Color value) {
        setBackgroundPattern(ColorValue.fromColor(value));
        themeBackgroundColor = null;
        themeBackgroundTint = null;
        themeBackgroundShade = null;
    }

    /**
     * Follows the parent chain until it reaches a shading that is not inherited.
     */
    final ColorValue getBackgroundPattern() {
        if (isInherited()) return getParentShading().getBackgroundPattern();

        return backgroundPattern;
    }

    final void setBackgroundPattern(ColorValue backgroundPattern) {
        detachIfInherited();
        this.backgroundPattern = backgroundPattern;
    }

    public Color getForegroundPatternColor() {
        return getForegroundPattern().toColor();
    }

    /**
     * As with the background color, this detaches first and then clears the foreground theme
     * strings.
     */
    public void setForegroundPatternColor(Color value) {
        setForegroundPattern(ColorValue.fromColor(value));
        themeForegroundColor = null;
        themeForegroundTint = null;
        themeForegroundShade = null;
    }

    final ColorValue getForegroundPattern() {
        if (isInherited()) return getParentShading().getForegroundPattern();

        return foregroundPattern;
    }

    final void setForegroundPattern(ColorValue foregroundPattern) {
        detachIfInherited();
        this.foregroundPattern = foregroundPattern;
    }

    public int getTexture() {
        if (isInherited()) return getParentShading().getTexture();

        return texture;
    }

    public void setTexture(int value) {
        detachIfInherited();
        texture = value;
    }

    final String getThemeForegroundColor() {
        return themeForegroundColor;
    }

    final void setThemeForegroundColor(String themeForegroundColor) {
        this.themeForegroundColor = themeForegroundColor;
    }

    final String getThemeForegroundTint() {
        return themeForegroundTint;
    }

    final void setThemeForegroundTint(String themeForegroundTint) {
        this.themeForegroundTint = themeForegroundTint;
    }

    final String getThemeForegroundShade() {
        return themeForegroundShade;
    }

    final void setThemeForegroundShade(String themeForegroundShade) {
        this.themeForegroundShade = themeForegroundShade;
    }

    final String getThemeBackgroundColor() {
        return themeBackgroundColor;
    }

    final void setThemeBackgroundColor(String themeBackgroundColor) {
        this.themeBackgroundColor = themeBackgroundColor;
    }

    final String getThemeBackgroundTint() {
        return themeBackgroundTint;
    }

    final void setThemeBackgroundTint(String themeBackgroundTint) {
        this.themeBackgroundTint = themeBackgroundTint;
    }

    final String getThemeBackgroundShade() {
        return themeBackgroundShade;
    }

    final void setThemeBackgroundShade(String themeBackgroundShade) {
        this.themeBackgroundShade = themeBackgroundShade;
    }

    //Indicates that shading with the specified texture paints the background
    final boolean isVisible() {
        // Texture 65535 is never visible, and texture 0 is visible only when the background
        // pattern is not empty. Any other texture is visible. For example, texture 0 with an empty
        // background gives false.
        return getTexture() != 65535 && (getTexture() != 0 || !getBackgroundPattern()
                .isEmpty());
    }

    //Returns a clone of this object without a parent attribute.
    final Shading cloneOwnAttr() {
        // Refused for the same reason as deepCloneComplexAttr, since the shallow copy would keep
        // the parent link.
        if (isInherited())
            throw new IllegalStateException("Cannot clone an inherited attribute.");

        return (Shading) memberwiseClone();
    }

    private Shading getParentShading() {
        // parentAttr must be non-null here. The callers check isInherited before calling this.
        return (Shading) parentAttr.fetchInheritedShadingAttr(parentKey);
    }

    // Shallow copy through Object.clone.
    protected Object memberwiseClone() {
        // Object.clone copies the fields shallowly. The checked CloneNotSupportedException is
        // rethrown wrapped in an IllegalStateException.
        try {
            return clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    private int texture;
    private ColorValue foregroundPattern;
    private ColorValue backgroundPattern;

    /**
     * A non-null parentAttr is what makes the instance inherited. parentKey selects which shading
     * that source returns.
     */
    private InheritedShadingSource parentAttr;
    private int parentKey;

    /**
     * Theme strings are never read through the parent. The public color setters clear the matching
     * three.
     */
    private String themeForegroundColor;
    private String themeForegroundTint;
    private String themeForegroundShade;

    private String themeBackgroundColor;
    private String themeBackgroundTint;
    private String themeBackgroundShade;
}
