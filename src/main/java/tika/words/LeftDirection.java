/*
 * Left-to-right placement uses the position unchanged as x and the cross offset as y.
 */
package tika.words;

import tika.words.internal.PackedPoint;

// Defines left-to-right layout of nodes.

final class LeftDirection extends HorizontalDirection {
    @Override
    public final long packPos(float pos, float len, float center, long boxSize) {
        return PackedPoint.packFloats(pos, center);
    }
}
