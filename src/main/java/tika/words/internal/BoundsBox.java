/*
 * Pairs a Rect with a packed long offset and derives a new Rect from the offset's unpacked Y.
 */
package tika.words.internal;

public final class BoundsBox {
  public BoundsBox(Rect rect, long offset) {
    this.rect = rect;
    this.offset = offset;
  }

  public final Rect getTranslatedRect() {
    // With an unpacked Y of 100 and a top of 30, the second Rect argument becomes 70; the other
    // three edges are kept.
    float y = PackedFloatPair.unpackY(this.offset) - rect.getTop();

    return new Rect(rect.getLeft(), y, rect.getRight(), rect.getBottom());
  }

  public final boolean isEmpty() {
    return this.rect.isEmpty();
  }

  private Rect rect;

  private long offset = 0;

}
