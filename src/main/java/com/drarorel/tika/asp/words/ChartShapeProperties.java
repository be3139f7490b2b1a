/*
 * Keeps a chart shape's formatting in five optional parts and gives it value semantics. The fill
 * and line getters create a default on first access. equals and hashCode go through those getters,
 * so an absent fill or line counts as a default one. effects, sceneProperties and tabList count
 * only when present. copy() gives an object whose mutable parts are its own, while the extensions
 * are passed across. isEmpty reports whether fill, line or tab list carry anything, reading the
 * fields directly so that it never allocates.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.NodeUtils;

/**
 * Fill, line, effect list and 3D settings for a shape. Value equality goes through the lazy fill
 * and line getters.
 */
final class ChartShapeProperties extends BaseNode implements Cloneable {
    /**
     * memberwiseClone gives a shallow copy. Each mutable part that is present is then replaced by
     * its own copy, so the two objects share none of them.
     */
    final ChartShapeProperties copy() {
        ChartShapeProperties shapeProps;
        // The cast is valid because clone returns an object of this class.
        shapeProps = (ChartShapeProperties) (memberwiseClone());

        if (this.fillFormat != null)
            shapeProps.fillFormat = this.fillFormat.copy();
        if (this.lineFormat != null)
            shapeProps.lineFormat = this.lineFormat.copy();
        if (this.tabList != null)
            shapeProps.tabList = this.tabList.copyList();

        Scene3D scene;
        if (this.effects != null) {
            scene = this.effects.copy();
            shapeProps.effects = scene;
        }
        Shape3DProperties props;
        if (this.sceneProperties != null) {
            props = this.sceneProperties.copy();
            shapeProps.sceneProperties = props;
        }
        // The extensions of this object are handed to the copy through setExtensions.
        shapeProps.setExtensions(this.getExtensions());
        return shapeProps;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this)
            return true;
        // This check must come before the cast below, because the cast throws ClassCastException
        // for another type.
        if (!NodeUtils.isSameType(this, obj))
            return false;
        final ChartShapeProperties shapeProps2 = (ChartShapeProperties) (obj);
        // The lazy getters create default fill and line formats on both objects when absent.
        // Comparing can therefore allocate, and an unset format is compared as a default one.
        if (!getFillFormat().equals(shapeProps2.getFillFormat())
                || !getLineFormat().equals(shapeProps2.getLineFormat())) {
            return false;
        }
        Scene3D t1 = this.effects;
        Scene3D t2 = shapeProps2.effects;

        // referenceEquals covers both being null or the same instance. Otherwise a null on this
        // side means unequal, and the other side decides through equals.
        if (!NodeUtils.referenceEquals(t1, t2)) {
            // At this point the two references differ. A null t1 means unequal; otherwise
            // t1.equals(t2) decides, including when t2 is null.
            if (this.effects == null)
                return false;
            if (!t1.equals(t2))
                return false;
        }

        Shape3DProperties d1 = this.sceneProperties;
        Shape3DProperties d2 = shapeProps2.sceneProperties;
        // The same three-way test as for effects.
        if (!NodeUtils.referenceEquals(d1, d2)) {
            if (this.sceneProperties == null)
                return false;
            if (!d1.equals(d2))
                return false;
        }

        EffectList l1 = this.tabList;
        EffectList l2 = shapeProps2.tabList;

        if (!NodeUtils.referenceEquals(l1, l2)) {
            if (this.tabList == null)
                return false;
            if (!l1.equals(l2))
                return false;
        }

        return true;
    }

    @Override
    public final int hashCode() {
        // Fill and line always contribute, through the lazy getters, to stay consistent with
        // equals. Absent optional parts contribute nothing.
        int hashCode = 0;
        hashCode ^= this.getFillFormat().hashCode();
        hashCode ^= this.getLineFormat().hashCode();
        // The optional parts are added only when present, matching equals, which treats two nulls
        // as equal.
        if (this.effects != null)
            hashCode ^= effects.hashCode();
        if (this.sceneProperties != null)
            hashCode ^= sceneProperties.hashCode();
        if (this.tabList != null)
            hashCode ^= tabList.hashCode();
        return hashCode;
    }

    /**
     * Calling this on an object with no fill changes its state: getFillFormatOrNull returns
     * non-null afterwards.
     */
    final FormatSource getFillFormat() {
        if (this.fillFormat != null)
            return this.fillFormat;
        return this.fillFormat = new ResolverDelegate();
    }

    final void setFillFormat(FormatSource value) {
        this.fillFormat = value;
    }

    /**
     * Creates a LineFormat on first access, with the same side effect on getLineFormatOrNull as
     * the fill getter has on getFillFormatOrNull.
     */
    final LineFormat getLineFormat() {
        if (this.lineFormat != null)
            return this.lineFormat;
        return this.lineFormat = new LineFormat();
    }

    final void setLineFormat(LineFormat newLineFormat) {
        this.lineFormat = newLineFormat;
    }

    /**
     * Returns the field without creating a default, so it tells whether a fill was ever set or
     * created.
     */
    final FormatSource getFillFormatOrNull() {
        return this.fillFormat;
    }

    final LineFormat getLineFormatOrNull() {
        return this.lineFormat;
    }

    final boolean isEmpty() {
        // A fill whose getType() is 6 counts as empty. The effects and 3D settings are not
        // considered here.
        if (this.fillFormat != null && this.fillFormat.getFillType() != 6)
            return false;
        // Reads the fields, not the lazy getters, so checking emptiness never creates defaults.
        if (this.lineFormat != null && this.lineFormat.getPropertyCount() != 0)
            return false;
        if (this.tabList != null && this.tabList.getCount() != 0)
            return false;
        return true;
    }

    final EffectList getTabList() {
        // Null when never set. There is no lazy default for this part.
        return tabList;
    }

    final void setTabList(EffectList tabList) {
        this.tabList = tabList;
    }

    final Scene3D getEffects() {
        return this.effects;
    }

    final void setEffects(Scene3D value) {
        this.effects = value;
    }

    final Shape3DProperties getSceneProperties() {
        return this.sceneProperties;
    }

    final void setSceneProperties(Shape3DProperties value) {
        this.sceneProperties = value;
    }

    /**
     * Null until setFillFormat or getFillFormat assigns it.
     */
    private FormatSource fillFormat;

    private LineFormat lineFormat;

    /**
     * Null means absent; both equals and hashCode then skip it.
     */
    private Scene3D effects;

    private Shape3DProperties sceneProperties;

    private Object memberwiseClone() {
        Object clone;

        try {
            clone = this.clone();
        } catch (CloneNotSupportedException ex) {
            // Rethrown unchecked so that copy() needs no throws clause.
            throw new IllegalStateException(ex);
        }

        return clone;
    }

    private EffectList tabList;
}
