/*
 * Vertical case of LinearDirection: the length along the line is a packed value's second
 * component, the cross length is its first, and cross alignment follows horzAlign.
 */
package tika.words;

import tika.words.internal.PackedFloatPair;

// Defines layout of nodes in a vertical direction.

abstract class VerticalDirection extends LinearDirection {
    @Override
    public final float sizeOf(long size) {
        return PackedFloatPair.unpackY(size);
    }

    @Override
    public final float startOf(long pos) {
        return Float.intBitsToFloat((int)pos);
    }

    @Override
    public final void place(Element2 node, long pos, KeyframeList sink) {
        sink.placeX(Float.intBitsToFloat((int)pos), node);
    }

    @Override
    public final void place(Element2 node, float pos, KeyframeList sink) {
        sink.placeY(pos, node);
    }

    @Override
    public final long packSpan(float firstLen, float secondLen) {
        // The arguments are swapped so the cross length fills the first slot and the length along
        // the line fills the second.
        return PackedFloatPair.packFloats(secondLen, firstLen);
    }

    @Override
    public final float alignOffset(float horzLen, long boxSize, int horzAlign, int vertAlign) {
        // horzAlign 0 centres, 1 gives no offset and 2 gives the full slack; a box width of 100
        // and a node of 40 give 30, 0 or 60.
        return switch (horzAlign) {
            case 0 -> (Float.intBitsToFloat((int)boxSize) - horzLen) / 2.0f;
            case 1 -> 0;
            case 2 -> Float.intBitsToFloat((int)boxSize) - horzLen;
            default -> throw new IllegalStateException("Unexpected node alignment.");
        };
    }
}
