/*
 * Models a DrawingML colour as a base value supplied by a subclass plus an ordered list of
 * transforms. resolve() asks the subclass for the base through resolveBase, passes it through each
 * transform's convertText in list order, and finally through the optional context. fromRgba and
 * fromSolid build a hex colour from channels and turn alpha into a transform. The shown equality
 * and hash look only at kind and transforms; anything else is left to subclasses.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.DoubleUtil;
import com.drarorel.tika.asp.words.internal.IntParser;
import com.drarorel.tika.asp.words.internal.NodeUtils;

import java.util.ArrayList;

/**
 * Base of all parsed colour kinds: a subclass supplies the base ARGB value and the transform list
 * is applied on top, in order.
 */
abstract class DmlColor {
    /**
     * The hex value keeps only RGB; alpha becomes an AlphaEffect, added only when it is not
     * approximately 1.0.
     */
    public static DmlColor fromRgba(double alpha, int red, int green, int blue) {
        HexColorSpec node = new HexColorSpec();
        node.setValue(IntParser.toHexString(
                new com.drarorel.tika.asp.words.internal.Color2(0, red, green, blue).toArgb()));

        if (!DoubleUtil.areEqual(alpha, 1.0)) {
            addAlphaTransform(node, alpha);
        }

        return node;
    }

    public static DmlColor fromSolid(com.drarorel.tika.asp.words.internal.Color2 color) {
        // Maps the 0-255 channel to 0.0-1.0. Example: alpha 128 gives about 0.502 and adds a
        // transform; 255 gives 1.0 and adds none.
        double a = color.getAlpha() / 255.0;
        return fromRgba(a, color.getRed(), color.getGreen(), color.getBlue());
    }

    static void addAlphaTransform(DmlColor node, double value) {
        AlphaEffect alpha = new AlphaEffect();
        alpha.setValue(value);
        // Appended at the end, so it runs after every transform already in the list.
        NodeUtils.addItem(node.getTransforms(), alpha);
    }

    /**
     * The colour's own transforms run first and the context's conversion last; a null context is
     * skipped.
     */
    public final com.drarorel.tika.asp.words.internal.Color2 resolve(ColorContext resources,
                                                  ElementContext colorContext) {
        return applyTransforms(resolveBase(resources), colorContext);
    }

    protected abstract com.drarorel.tika.asp.words.internal.Color2 resolveBase(ColorContext resources);

    public abstract DmlColor copy();

    public abstract int getKind();

    /**
     * Hook for subclasses to copy their own fields. The base copies nothing, and transforms are
     * handled separately by copyTransformsTo.
     */
    public void copyInto(DmlColor copy) {
        /* nothing */
    }

    /**
     * Each transform is copied through getParentContext into a new list, so later additions to the
     * copy leave this colour's list alone.
     */
    protected final void copyTransformsTo(DmlColor copy) {
        // Sized to the current count. Going through getTransforms also gives this colour an empty
        // list if it had none.
        ArrayList<ElementContext> list = new ArrayList<ElementContext>(getTransforms().size());

        for (ElementContext node : getTransforms()) {
            NodeUtils.addItem(list, node.getParentContext());
        }

        // Replaces whatever list the copy held before, rather than appending to it.
        copy.transforms = list;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }

        if (!NodeUtils.isSameClass(this, other)) {
            return false;
        }

        DmlColor color = (DmlColor) other;

        // Only kind and transforms are compared here. Values held by subclasses, such as the base
        // colour, are not.
        if (getKind() != color.getKind()) {
            return false;
        }

        return NodeUtils.sameContents(color.getTransforms(), getTransforms());
    }

    /**
     * The XOR of transform hashes ignores order, so the same transforms in a different order hash
     * alike.
     */
    @Override
    public int hashCode() {
        int kind = getKind();
        // Example: kind 4 with no transforms hashes to 4, because the XOR over an empty list stays
        // 0.
        return kind ^ computeTransformHash();
    }

    private int computeTransformHash() {
        int sum = 0;

        for (ElementContext color : getTransforms()) {
            sum ^= color.hashCode();
        }

        return sum;
    }

    private com.drarorel.tika.asp.words.internal.Color2 applyTransforms(com.drarorel.tika.asp.words.internal.Color2 base,
                                                         ElementContext colorContext) {
        com.drarorel.tika.asp.words.internal.Color2 entry = base;

        for (ElementContext transform : getTransforms()) {
            // Each step receives the previous result, so list order is application order. With no
            // transforms and a null context, the base is returned as it came.
            entry = transform.convertText(entry);
        }

        if (colorContext != null) {
            entry = colorContext.convertText(entry);
        }

        return entry;
    }

    /**
     * Created on first read, so this never returns null, even after setTransforms(null).
     */
    public final ArrayList<ElementContext> getTransforms() {
        if (transforms == null) {
            transforms = new ArrayList<ElementContext>();
        }

        return transforms;
    }

    public final void setTransforms(ArrayList<ElementContext> transforms) {
        this.transforms = transforms;
    }

    /**
     * Every kind counts as non-empty unless it overrides this.
     */
    boolean isEmpty() {
        return false;
    }

    private ArrayList<ElementContext> transforms;

    /**
     * One shared instance; adding transforms to it affects every user, so copy() before changing
     * it.
     */
    static DmlColor DEFAULT = HexColorSpec
            .of(com.drarorel.tika.asp.words.internal.Color2.BLACK);
}
