/*
 * Key combining an owner container and a style index; two keys are equal when their owners are
 * equal and their indices match, and the hash uses the same two fields.
 */
package com.drarorel.tika.asp.words;

final class StyleKey {
    StyleKey(NodeContainer owner, int styleIndex) {
        mOwner = owner;
        mStyleIndex = styleIndex;
    }

    @Override
    public final boolean equals(Object obj) {
        if (com.drarorel.tika.asp.words.internal.NodeUtils.referenceEquals(null, obj)) return false;
        if (com.drarorel.tika.asp.words.internal.NodeUtils.referenceEquals(this, obj)) return true;
        // An exact class match is required before the fields are compared.
        if (obj.getClass() != this.getClass()) return false;
        return matchesKey((StyleKey)obj);
    }

    @Override
    public final int hashCode() {
        int prime = 397;
        int result = mOwner.hashCode();
        // Because the owner hash is scaled by 397 before the XOR, keys with the same owner but
        // different indices always hash differently.
        result = (result * prime) ^ mStyleIndex;
        return result;
    }

    private boolean matchesKey(StyleKey other) {
        return (mOwner.equals(other.mOwner) && mStyleIndex == other.mStyleIndex);
    }

    private NodeContainer mOwner;
    private int mStyleIndex;
}
