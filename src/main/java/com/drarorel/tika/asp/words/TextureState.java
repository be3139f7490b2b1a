/*
 * Holds a fill color, a stroke color and an integer texture code as a value object whose setters
 * check that it is not frozen before changing anything. Equality and the hash fields both cover
 * all three values, so intern can use an owner's cache to hand back one shared instance per
 * distinct combination. Copy makes a separate, unfrozen duplicate.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Color2;
import com.drarorel.tika.asp.words.internal.NodeUtils;

final class TextureState extends PropertiesBase {

    private int texture = 0;

    private Color2 fill = Color2.EMPTY;

    private Color2 stroke = Color2.EMPTY;

    private static TextureState create(LayoutPropertyPools context, Color2 fill, Color2 stroke, int texture) {
        TextureState ret = new TextureState(null, false);
        ret.setFill(fill);
        ret.setStroke(stroke);
        ret.setTexture(0);
        return intern(ret);
    }

    @Override
    final public boolean equals(Object other) {
        if (other == this) {
            return true;
        } else if (!this.isEquivalent(other)) {
            return false;
        }

        // Past isEquivalent, other is treated as a TextureState, and a match needs fill, stroke
        // and texture all equal.
        TextureState otherTmp = (TextureState) other;

        return NodeUtils.equal(this.fill, otherTmp.fill) &&
                NodeUtils.equal(this.stroke, otherTmp.stroke) &&
                this.texture == otherTmp.texture;
    }

    @Override
    final public int hashCode() {
        return super.hashCode();
    }

    /**
     * Adds the same three fields that equals compares, in a fixed order.
     */
    @Override
    protected final void addHashFields() {
        this.addHashColor(this.fill);
        this.addHashColor(this.stroke);
        this.addHashInt(this.texture);
    }

    /**
     * Empty when texture is 0 or 65535 and the stroke is empty; the fill is not checked.
     */
    final boolean isEmpty() {
        return (this.texture == 0 || this.texture == 65535) && this.stroke.isEmpty();
    }

    final int getTexture() {
        return this.texture;
    }

    final void setTexture(int value) {
        this.checkNotFrozen();

        this.texture = value;
    }

    final Color2 getFill() {
        return this.fill;
    }

    final void setFill(Color2 value) {
        this.checkNotFrozen();

        this.fill = value;
    }

    final Color2 getStroke() {
        return this.stroke;
    }

    final void setStroke(Color2 value) {
        this.checkNotFrozen();

        this.stroke = value;
    }

    // Returns the shared cached instance equal to the given state, registering it if none exists yet.
    static TextureState intern(TextureState state) {
        if (state == null) {
            throw new IllegalArgumentException("src");
        }
        // A state with no owner has no cache to look in, and a frozen one is returned as it is.
        if (state.getOwner() == null || state.isFrozen()) {
            return state;
        } else {
            TextureState ret = NodeUtils.find(state.getOwner().cache, state);
            if (ret == null) {
                // On a miss the given state itself becomes the cached entry, so later equal states
                // resolve to this instance.
                NodeUtils.put(state.getOwner().cache, ret = state, ret);
            }

            return ret;
        }
    }

    static TextureState copy(TextureState state) {
        if (state == null) {
            // A null source gives a new ownerless state built with compute set to true.
            return new TextureState(null, true);
        }
        // The copy keeps the source's owner but is not interned.
        TextureState ret = new TextureState(state.getOwner(), false);
        ret.setFill(state.fill);
        ret.setStroke(state.stroke);
        ret.setTexture(state.texture);
        return ret;
    }

    TextureState(LayoutPropertyPools owner, boolean compute) {
        super(owner);

        if (compute) {
            this.hashCode();
        }
    }

    static TextureState DEFAULT;

    static {
        // Create builds the state with no owner, so intern returns it unchanged as DEFAULT.
        DEFAULT = create(null, Color2.EMPTY, Color2.EMPTY, 0);
        TextureState.DEFAULT.hashCode();
    }
}
