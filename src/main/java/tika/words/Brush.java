/*
 * Brush is a value object made of a fill color, a stroke color and an integer texture, with
 * setters that call ensureMutable first. Equality and hashing cover exactly those three fields.
 * canonicalize shares one instance among equal brushes through the owner's cache, copy makes an
 * editable duplicate, and DEFAULT is a black brush with texture 0.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.ColorValue;

final class Brush extends HashedValue {

  @Override
  public final boolean equals(Object obj) {
    if (obj == this)
      return true;
    // The hash check runs before the field checks, so it can reject a non-equal brush without
    // comparing any fields.
    if (!sameHash(obj))
      return false;
    Brush n = (Brush) obj;
    return CollectionUtil.same(fill, n.fill) 
        && CollectionUtil.same(stroke, n.stroke) 
        && texture == n.texture;
  }

  @Override
  public final int hashCode() {
    return super.hashCode();
  }

  @Override
  protected final void hashFields() {
    // These are the same three fields that equals compares, so equal brushes hash alike.
    hashStyle(fill);
    hashStyle(stroke);
    hashInt(texture);
  }

  final boolean isEmpty() {
    // Fill is ignored here: a red fill with texture 0xffff and an empty stroke still counts as
    // empty.
    return (texture == 0 || texture == 0xffff) && stroke.isEmpty();
  }

  final int getTexture() {
    return texture;
  }

  final void setTexture(int value) {
    ensureMutable();
    texture = value;
  }

  final ColorValue getFill() {
    return fill;
  }

  final void setFill(ColorValue fill) {
    ensureMutable();
    this.fill = fill;
  }

  final ColorValue getStroke() {
    return stroke;
  }

  final void setStroke(ColorValue stroke) {
    ensureMutable();
    this.stroke = stroke;
  }

  static Brush canonicalize(Brush src) {
    if (src == null)
      throw new IllegalArgumentException("src");
    // Ownerless or frozen brushes have no cache to consult and come back unchanged.
    if (src.getOwner() == null || src.isFrozen())
      return src;
    Brush result = CollectionUtil.get(src.getOwner().cache, src);
    if (result == null) {
      result = src;
      // The first brush stored for a given value becomes the instance returned for every later
      // equal brush.
      CollectionUtil.put(src.getOwner().cache, src, result);
    }
    return result;
  }

  static Brush copy(Brush src) {
    // A null source yields a frozen, ownerless brush with the field defaults: black fill and
    // stroke, texture 0.
    if (src == null)
      return new Brush(null, true);
    // The copy is built unfrozen so that the setters below can run.
    Brush result = new Brush(src.getOwner(), false);
    result.setFill(src.fill);
    result.setStroke(src.stroke);
    result.setTexture(src.texture);
    return result;
  }

  // A frozen brush computes its hash right away.
  Brush(Owner owner, boolean frozen) {
    super(owner);
    if (frozen)
      hashCode();
  }

  // The owner and texture arguments are not used; the texture is always 0.
  private static Brush create(Owner owner, ColorValue fill, ColorValue stroke, int texture) {
    Brush result = new Brush(null, false);
    result.setFill(fill);
    result.setStroke(stroke);
    result.setTexture(0);

    // The owner is null here, so canonicalize returns result unchanged.
    result = canonicalize(result);
    return result;
  }

  static Brush DEFAULT = create(null, ColorValue.BLACK_KEY, ColorValue.BLACK_KEY, 0);

  static {
    DEFAULT.hashCode();
  }

  private int texture = 0;
  private ColorValue fill = ColorValue.BLACK_KEY;
  private ColorValue stroke = ColorValue.BLACK_KEY;
}
