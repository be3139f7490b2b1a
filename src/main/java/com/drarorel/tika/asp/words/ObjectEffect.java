/*
 * Effect node of type 3 that holds one optional DmlColor payload; equality compares payloads
 * through NodeUtils.objectEquals, and copying gives the copy its own payload.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.NodeUtils;

final class ObjectEffect
        extends EffectNode
        implements Cloneable {

    @Override
    final int getType() {
        return 3;
    }

    @Override
    public final boolean equals(Object ob) {
        if (!super.equals(ob))
            return false;

        return NodeUtils.objectEquals(((ObjectEffect) ob).payload, payload);
    }

    @Override
    public final int hashCode() {
        int v = super.hashCode();
        // A null payload contributes nothing, matching equals and copy, which accept null.
        v ^= (payload != null ? payload.hashCode() : 0);
        return v;
    }

    @Override
    final EffectNode copy() {
        // The shallow clone starts out sharing the payload reference; the next step replaces it
        // with the result of payload.copy().
        ObjectEffect obj = (ObjectEffect) memberwiseClone();
        if (payload != null) {
            obj.payload = payload.copy();
        }

        return obj;
    }

    private DmlColor payload;

    final DmlColor getPayload() {
        return payload;
    }

    final void setPayload(DmlColor v) {
        payload = v;
    }

    @Override
    protected final Object memberwiseClone() {
        Object obj;
        try {
            // Cloneable is implemented, so clone() does not throw; the wrapping only satisfies the
            // checked signature.
            obj = this.clone();
        } catch (CloneNotSupportedException exp) {
            throw new IllegalStateException(exp);
        }

        return obj;
    }
}
