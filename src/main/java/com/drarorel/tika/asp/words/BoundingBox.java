/*
 * Holds four packed corner points, with x taken as float bits from the low 32 bits and y read
 * through PackedPoint.getY. The center is fixed at construction. scale moves the corners relative
 * to that center, and toRectangle averages pairs of corner coordinates into a RectF.
 */
package com.drarorel.tika.asp.words;

final class BoundingBox {
  public BoundingBox(long left, long top, long right, long bottom) {
    this.left = left;
    this.top = top;
    this.right = right;
    this.bottom = bottom;
    // Center is the midpoint of the diagonal between the first and third corner.
    this.center = com.drarorel.tika.asp.words.internal.PackedPoint.pack(
        (Float.intBitsToFloat((int) this.left) + Float.intBitsToFloat((int) this.right)) / 2.0F,
        (com.drarorel.tika.asp.words.internal.PackedPoint.getY(this.left) + com.drarorel.tika.asp.words
            .internal.PackedPoint.getY(this.right)) / 2.0F);
  }

  /**
   * Moves each corner toward the center by factor times its distance from it. With x 10, center x
   * 4 and factor 0.5, the new x is 7; factor 0 leaves the box unchanged and 1 collapses it onto
   * the center. The center stays the midpoint of left and right, so it needs no update.
   */
  public final void scale(float factor) {
    this.left = scaleCoord(this.left, factor);
    this.top = scaleCoord(this.top, factor);
    this.right = scaleCoord(this.right, factor);
    this.bottom = scaleCoord(this.bottom, factor);
  }

  /**
   * Each edge of the result is the mean of one coordinate of two corners: left uses the x of left
   * and top, top the y of left and bottom, right the x of bottom and right, and bottom the y of
   * top and right.
   */
  public final com.drarorel.tika.asp.words.internal.RectF toRectangle() {
    return com.drarorel.tika.asp.words.internal.RectF.fromLTRB(
        (Float.intBitsToFloat((int) this.left) + Float.intBitsToFloat((int) this.top)) / 2.0F,
        (com.drarorel.tika.asp.words.internal.PackedPoint.getY(this.left) + com.drarorel.tika.asp.words
            .internal.PackedPoint.getY(this.bottom)) / 2.0F,
        (Float.intBitsToFloat((int) this.bottom) + Float.intBitsToFloat((int) this.right)) / 2.0F,
        (com.drarorel.tika.asp.words.internal.PackedPoint.getY(this.top) + com.drarorel.tika.asp.words.internal.PackedPoint
            .getY(this.right)) / 2.0F);
  }

  private long scaleCoord(long source, float factor) {
    return com.drarorel.tika.asp.words.internal.PackedPoint.pack(
        Float.intBitsToFloat((int) source) - (Float.intBitsToFloat((int) source) - Float.intBitsToFloat((int) this.center))
            * factor,
        com.drarorel.tika.asp.words.internal.PackedPoint.getY(source) - (com.drarorel.tika.asp.words.internal.PackedPoint
            .getY(source) - com.drarorel.tika.asp.words.internal.PackedPoint.getY(this.center))
            * factor);
  }

  public final long getLeft() {
    return this.left;
  }

  public final long getTop() {
    return this.top;
  }

  public final long getRight() {
    return this.right;
  }

  public final long getBottom() {
    return this.bottom;
  }

  public final long getCenter() {
    return this.center;
  }

  public final long[] toArray() {
    return new long[]{this.left, this.top, this.right, this.bottom};
  }

  private long left = 0L;
  private long top = 0L;
  private long right = 0L;
  private long bottom = 0L;
  private long center = 0L;
}
