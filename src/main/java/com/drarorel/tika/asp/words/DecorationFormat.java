/*
 * Builds an image fill from the blip bytes. createFill runs the effect writer over a new
 * ImageNode, crops and clamps the image into the transformed bounds, and then hands the node to
 * the stretch writer. When outlined is set, it also adds a centring transform and a scale
 * transform taken from the render context. Each step multiplies into the node's transform, so the
 * call order in createFill fixes how the transforms compose. The image, transform, stretch and
 * effects getters create a default instance when the field is null; copy, equals and hashCode
 * cover every field except effects.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Transform;
import com.drarorel.tika.asp.words.internal.ImageInfo;
import com.drarorel.tika.asp.words.internal.ImageNode;
import com.drarorel.tika.asp.words.internal.ImageUtils;

import com.drarorel.tika.asp.words.internal.BooleanHasher;

import com.drarorel.tika.asp.words.internal.FixedPoint;
import com.drarorel.tika.asp.words.internal.RectF;

class DecorationFormat extends FormatSource
{
  @Override
  final com.drarorel.tika.asp.words.internal.FillFormat2 createFill (final RenderContext2 ctx) throws Exception
  {
    byte[] bitmap;
    // With no image bytes the fill is a ValueNode3 of Color2.EMPTY, and the effects, cropping,
    // stretching and outline steps are all skipped.
    if ((bitmap = getImage().getImageBytes()) == null)
    {
      return new com.drarorel.tika.asp.words.internal.ValueNode3(com.drarorel.tika.asp.words.internal.Color2.EMPTY);
    }
    var node = new ImageNode(bitmap);
    // Effects read the image's attribute list, which is also where setOpacity stores its
    // ScaleEffect.
    getEffects().writeChildren(node, ctx, getImage().getAttributes());
    render(node, ctx, bitmap);
    // The outlined field starts as true, so a new format gets both extra transforms unless
    // setOutlined(false) has been called.
    if (this.outlined)
    {
      drawCentered(node, ctx);
      drawOutline(node, ctx);
    }
    return node;
  }

  @Override
  final FormatSource copy ()
  {
    var fresh = new DecorationFormat();
    fresh.inset = this.inset;
    fresh.outlined = this.outlined;
    if (this.transform != null)
    {
      fresh.transform = this.transform.copy();
    }
    if (this.stretch != null)
    {
      // The stretch writer is duplicated through getNextWriter; both writer classes in this
      // package return a new instance carrying the same settings.
      fresh.stretch = this.stretch.getNextWriter();
    }
    if (this.image != null)
    {
      fresh.image = this.image.copy();
    }
    return fresh;
  }

  @Override
  public boolean equals (final Object obj)
  {
    if (!super.equals(obj))
    {
      return false;
    }
    // This cast relies on super.equals having returned false for any obj that is not a
    // DecorationFormat.
    var his = (DecorationFormat) obj;
    // Comparing through the getters means that a null transform, stretch or image is first
    // replaced by a default instance, on both objects.
    return his.inset == this.inset && his.outlined == this.outlined &&
           NodeUtils.objectsEqual(his.getTransform(), this.getTransform()) &&
           NodeUtils.objectsEqual(his.getStretch(), this.getStretch()) &&
           NodeUtils.objectsEqual(his.getImage(), this.getImage());
  }

  @Override
  public int hashCode ()
  {
    var hc = super.hashCode();
    hc ^= BooleanHasher.hash(this.inset);
    hc ^= BooleanHasher.hash(this.outlined);
    if (getTransform() != null)
    {
      hc ^= getTransform().hashCode();
    }
    if (getStretch() != null)
    {
      hc ^= getStretch().hashCode();
    }
    if (getImage() != null)
    {
      hc ^= getImage().hashCode();
    }
    return hc;
  }

  @Override
  public final double getOpacity ()
  {
    ScaleEffect effect;
    // Without a type-5 ScaleEffect in the image attributes, the image counts as fully opaque.
    if ((effect = findOpacityEffect()) == null)
    {
      return 1.0D;
    }
    return effect.getScale();
  }

  @Override
  public final void setOpacity (final double value)
  {
    ScaleEffect effect;
    // A new ScaleEffect is appended only when none exists; otherwise the last matching effect in
    // the list is updated in place.
    if ((effect = findOpacityEffect()) == null)
    {
      effect = new ScaleEffect();
      getImage().getAttributes().add(effect);
    }
    effect.setScale(value);
  }

  @Override
  final com.drarorel.tika.asp.words.internal.Color2 resolveColor (final RenderContext2 ctx)
  {
    return com.drarorel.tika.asp.words.internal.Color2.BLACK; // DmlColor.DEFAULT, the default DrawingML colour, is black
  }

  @Override
  final int getFillType ()
  {
    return 0;
  }

  private RectF transformBounds (final float width, final float height)
  {
    // For a 200 by 100 image, the rectangle (0, 0, 200, 100) is passed through the format's
    // RectTransform.
    var rect = new RectF(0.0F, 0.0F, width, height);
    return getTransform().transformRect(rect);
  }

  private void render (final ImageNode node, final RenderContext2 ctx, final byte[] bytes) throws Exception
  {
    // Cropping runs first, so drawImage and the stretch writer both work from the cropped image
    // info.
    var info = applyCrop(ImageUtils.readImageInfo(bytes));
    drawImage(node, info);
    getStretch().writeNode(node, ctx, info);
  }

  private void drawImage (final ImageNode node, final ImageInfo info)
  {
    // The transformed rectangle is clamped to the image: left and top are held at 0 or above, and
    // right and bottom at the image's right and bottom or below. For example, a dest running from
    // -10 to 190 across an image whose right edge is 150 gives bounds 0 to 150. The transform then
    // maps dest onto these clamped bounds.
    var dest = transformBounds(info.getWidthPixels(), info.getHeightPixels());
    var left = (dest.getX() < 0.0F) ? 0.0F : dest.getX();
    var right = (dest.getRight() > info.getRight()) ? info.getRight() :
                dest.getRight();
    var top = (dest.getY() < 0.0F) ? 0.0F : dest.getY();
    var bottom = (dest.getBottom() > info.getBottom())
        ? info.getBottom()
        : dest.getBottom();
    node.setBounds(RectF.fromLTRB(left, top, right, bottom));
    var transform = Transform.fromRects(dest, node.getBounds());
    node.getTransform().multiply(transform, 1);
  }

  private ImageInfo applyCrop (final ImageInfo info)
  {
    // An inset of 0 leaves the info untouched; any other value is passed to ImageInfo.create both
    // as a double factor and as the original int.
    if (this.inset == 0)
    {
      return info;
    }
    int left = info.getLeft();
    int top = info.getTop();
    int right = info.getRight();
    int bottom = info.getBottom();
    double factor = this.inset;
    return ImageInfo.create(left, top, right, bottom, factor, this.inset);
  }

  private ScaleEffect findOpacityEffect ()
  {
    ScaleEffect result = null;
    // Scanning from the end means the last type-5 attribute wins when there are several.
    for (var i = getImage().getAttributes().size() - 1; i >= 0; i--)
    {
      if (getImage().getAttributes().get(i).getType() == 5)
      {
        result = (ScaleEffect) getImage().getAttributes().get(i);
        break;
      }
    }
    return result;
  }

  private static void drawCentered (final ImageNode node, final RenderContext2 ctx)
  {
    // The origin is the centre of the context bounds; for example, 300 by 200 bounds pack to (150,
    // 100).
    var origin = FixedPoint.pack(ctx.getBounds().getWidth() / 2.0F, ctx.getBounds().getHeight() / 2.0F);
    var transform = FillUtil.transformAt(ctx, origin);
    node.getTransform().multiply(transform, 1);
  }

  private static void drawOutline (final ImageNode node, final RenderContext2 ctx)
  {
    // A negative scale on an axis is paired with a shift of the full bounds size on that axis. For
    // example, scaleX -1 with a width of 300 gives dx 300; a positive scale gives no shift.
    var dx = (ctx.getScaleX() < 0.0D) ? ctx.getBounds().getWidth() : 0.0F;
    var dy = (ctx.getScaleY() < 0.0D) ? ctx.getBounds().getHeight() : 0.0F;
    var transform = new Transform((float) ctx.getScaleX(), 0.0F, 0.0F, (float) ctx.getScaleY(), dx, dy);
    node.getTransform().multiply(transform, 1);
  }

  final BlipData getImage ()
  {
    if (this.image == null)
    {
      this.image = new BlipData();
    }
    return this.image;
  }

  final void setImage (final BlipData image)
  {
    this.image = image;
  }

  final int getInset ()
  {
    return this.inset;
  }

  final void setInset (final int value)
  {
    this.inset = value;
  }

  final boolean isOutlined ()
  {
    return this.outlined;
  }

  final void setOutlined (final boolean value)
  {
    this.outlined = value;
  }

  final RectTransform getTransform ()
  {
    if (this.transform == null)
    {
      this.transform = new RectTransform();
    }
    return this.transform;
  }

  final void setTransform (final RectTransform value)
  {
    this.transform = value;
  }

  final NodeMarkupWriter getStretch ()
  {
    if (this.stretch == null)
    {
      // The default stretch is a DecorationStyleB, so a format with no writer set renders as a
      // stretch fill.
      this.stretch = new DecorationStyleB();
    }
    return this.stretch;
  }

  final void setStretch (NodeMarkupWriter value)
  {
    this.stretch = value;
  }

  private NodeWriter getEffects ()
  {
    if (this.effects == null)
    {
      this.effects = new ImageEffectApplier();
    }
    return this.effects;
  }

  @Override
  public final Shading createShading (final RenderContext2 ctx)
  {
    return FillUtil.createShading(com.drarorel.tika.asp.words.internal.Color2.BLACK);
  }

  private boolean outlined = true;
  private RectTransform transform = new RectTransform();
  private NodeWriter effects;
  private NodeMarkupWriter stretch;
  private BlipData image;
  private int inset;
}
