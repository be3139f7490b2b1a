/*
 * Colors that resolve to a ColorValue: a subclass supplies the base through computeBase, and
 * resolve runs the stored transforms in order, then an optional context node. The factories build
 * a hex-valued NamedColor and add an AlphaEffect only when alpha differs from 1.0. Equality and
 * hashing combine the type id with the transform list.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.ColorValue;
import tika.words.internal.HexUtil;
import tika.words.internal.MathUtil;

import java.util.ArrayList;

abstract class AbstractColor {

    public static AbstractColor fromRgba(double alpha, int red, int green, int blue) {
        var color = new NamedColor();
        color.setValue(HexUtil.toHexString(new ColorValue(0, red, green, blue).toRgb()));
        
        // Opaque colors get no transform; for example fromColor with alpha 128 gives 128/255 ≈
        // 0.502 and adds an AlphaEffect, while 255 gives 1.0 and adds none.
        if (!MathUtil.areEqual(alpha, 1.0))
            addAlpha(color, alpha);
        return color;
    }

    public static AbstractColor fromColor(ColorValue value) {
        return fromRgba(value.getAlpha() / 255D, value.getRed(), value.getGreen(), value.getBlue());
    }
    
    static void addAlpha(AbstractColor color, double alpha) {
        var alphaEffect = new AlphaEffect();
        alphaEffect.setValue(alpha);
        CollectionUtil.add(color.getTransforms(), alphaEffect);
    }

    public final ColorValue resolve(ColorContext theme, ContextNode node) {
        return applyTransforms(computeBase(theme), node);
    }

    protected abstract ColorValue computeBase(ColorContext theme);

    public abstract AbstractColor copy();

    public void attach(AbstractColor root) {
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) return true;
        if (!CollectionUtil.haveSameType(this, obj)) return false;
        var other = (AbstractColor)obj;
        if (this.getTypeId() != other.getTypeId()) return false;
        return CollectionUtil.listsEqual(other.getTransforms(), this.getTransforms());
    }

    @Override
    public int hashCode()
    {
        // XOR over the transforms ignores their order, so transform lists that equals treats as
        // equal always give the same hash.
        return getTypeId() ^ transformHash();
    }

    private int transformHash() {
        int result = 0;
        for (var t : getTransforms())
            result ^= t.hashCode();
        return result;
    }

    /**
     * Transforms run in list order, each taking the previous result, and the context node applies
     * last.
     */
    private ColorValue applyTransforms(ColorValue color, ContextNode node) {
        for (var child : getTransforms())
            color = child.apply(color);
        if (node != null)
            color = node.apply(color);
        return color;
    }

    protected final void copyTransformsTo(AbstractColor value) {
        var transforms = new ArrayList<ContextNode>(getTransforms().size());
        for (var t : getTransforms())
            CollectionUtil.add(transforms, t.getChild());
        // The target gets a new list holding each transform's getChild() result, so adding to one
        // color's transforms leaves the other's list unchanged.
        value.transforms = transforms;
    }

    public final ArrayList<ContextNode> getTransforms() {
        // The list is created on first access, so getTransforms never returns null, even after
        // setTransforms(null).
        if (transforms == null)
            transforms = new ArrayList<ContextNode>();
        return transforms;
    }

    public final void setTransforms(ArrayList<ContextNode> value) {
        transforms = value;
    }

    private ArrayList<ContextNode> transforms;

    boolean isEmpty() {
        return false;
    }
    
    public abstract int getTypeId();

    static AbstractColor DEFAULT = NamedColor.fromColor2(ColorValue.BLACK_KEY);
}
