/*
 * Places nodes bottom to top by flipping positions against the box height.
 */
package tika.words;

import tika.words.internal.PackedFloatPair;
import tika.words.internal.PackedPoint;

// Defines bottom-to-top layout of nodes.

final class BottomDirection extends VerticalDirection {
    @Override
    public final long packPos(float pos, float len, float center, long boxSize) {
        // A box height of 100 with pos 10 and len 20 gives y = 70.
        return PackedPoint.packFloats(center, PackedFloatPair.unpackY(boxSize) - pos - len);
    }
}
