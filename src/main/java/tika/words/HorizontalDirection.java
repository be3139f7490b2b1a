/*
 * Horizontal case of LinearDirection: the length along the line is a packed value's first
 * component, the cross length is its second, and cross alignment follows vertAlign.
 */
package tika.words;

import tika.words.internal.PackedFloatPair;

// Defines layout of nodes in a horizontal direction.

abstract class HorizontalDirection extends LinearDirection {
    @Override
    public final float sizeOf(long size) {
        // The width is stored as float bits in the low 32 bits.
        return Float.intBitsToFloat((int)size);
    }

    @Override
    public final float startOf(long pos) {
        return PackedFloatPair.unpackY(pos);
    }

    @Override
    public final void place(Element2 node, long pos, KeyframeList sink) {
        sink.placeY(PackedFloatPair.unpackY(pos), node);
    }

    @Override
    public final void place(Element2 node, float pos, KeyframeList sink) {
        sink.placeX(pos, node);
    }

    @Override
    public final long packSpan(float firstLen, float secondLen) {
        return PackedFloatPair.packFloats(firstLen, secondLen);
    }

    @Override
    public final float alignOffset(float vertLen, long boxSize, int horzAlign, int vertAlign) {
        // vertAlign 0 gives the full slack, 1 gives half of it and 2 gives none; a box height of
        // 100 and a node of 40 give 60, 30 or 0.
        return switch (vertAlign) {
            case 0 -> PackedFloatPair.unpackY(boxSize) - vertLen;
            case 1 -> (PackedFloatPair.unpackY(boxSize) - vertLen) / 2.0f;
            case 2 -> 0;
            default -> throw new IllegalStateException("Unexpected node alignment.");
        };
    }
}
