/*
 * Top-to-bottom placement uses the cross offset as x and the position unchanged as y.
 */
package tika.words;

import tika.words.internal.PackedPoint;

// Defines top-to-bottom layout of nodes.

final class TopDirection extends VerticalDirection {
    @Override
    public final long packPos(float pos, float len, float center, long boxSize) {
        return PackedPoint.packFloats(center, pos);
    }
}
