/*
 * Right-to-left placement mirrors the position against the box width; width 100, pos 10 and len 20
 * give x 70.
 */
package tika.words;

import tika.words.internal.PackedPoint;

// Defines right-to-left layout of nodes.

final class RightDirection extends HorizontalDirection {
    @Override
    public final long packPos(float pos, float len, float center, long boxSize) {
        return PackedPoint.packFloats(Float.intBitsToFloat((int)boxSize) - pos - len, center);
    }
}
