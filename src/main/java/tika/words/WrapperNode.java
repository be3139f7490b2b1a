/*
 * A color value that wraps a single child value; resolving, copying and emptiness all depend on
 * whether a child is attached.
 */
package tika.words;

import tika.words.internal.ColorValue;

final class WrapperNode extends ValueBase {

    // region Common

    @Override
    protected final ColorValue computeBase(ColorContext context) {
        WrapperNode w = this;

        if (child != null) {
            WrapperNode w1 = this;

            // Resolution is delegated to the child with the same context and a null second
            // argument.
            return child.resolve(context, null);
        } else {
            // With no child, resolving falls back to the fixed BLACK_KEY color.
            return ColorValue.BLACK_KEY;
        }
    }

    @Override
    public final ValueBase copy() {
        WrapperNode w = new WrapperNode();

        WrapperNode w1 = this;
        if (child != null) {
            WrapperNode w2 = this;
            // The new node gets the result of child.copy() rather than this node's child itself.
            ValueBase f = child.copy();

            WrapperNode w3 = w;
            w.child = f;
        }

        copyTransformsTo(w);

        return w;
    }

    // endregion

    // region TypeId overrides

    @Override
    public final int getTypeId() {
        return 3;
    }

    // endregion

    // region Values overrides

    @Override
    public final void attach(ValueBase value) {
        ValueBase other = value;

        WrapperNode w = this;
        // This replaces any existing child; passing null detaches it and makes the node empty.
        child = other;
    }

    @Override
    final boolean isEmpty() {
        if (child == null)
            return true;

        return false;
    }

    // endregion

    // region Fields

    private ValueBase child;

    // endregion

}
