/*
 * Writes a tile fill. writeNode sets the layer index from flip, scales the node by the image
 * resolution and by scaleX and scaleY, offsets it inside the context bounds according to
 * alignment, and finally adds translateX and translateY. setMarkup emits the same six settings as
 * an a:tile element. Only alignment 0 to 8 and flip 0 to 3 are accepted; any other value throws
 * IllegalArgumentException from writeNode. getNextWriter copies all six fields into a new
 * instance.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Transform;
import com.drarorel.tika.asp.words.internal.ImageInfo;
import com.drarorel.tika.asp.words.internal.ImageNode;

import com.drarorel.tika.asp.words.internal.BooleanHasher;

import com.drarorel.tika.asp.words.internal.FixedPoint;
import com.drarorel.tika.asp.words.internal.DoubleUtil;
import com.drarorel.tika.asp.words.internal.RectF;

final class DecorationStyleA implements NodeMarkupWriter
{
  @Override
  public final NodeMarkupWriter getNextWriter ()
  {
    var next = new DecorationStyleA();
    next.alignment = this.alignment;
    next.translateX = this.translateX;
    next.scaleX = this.scaleX;
    next.translateY = this.translateY;
    next.scaleY = this.scaleY;
    next.flip = this.flip;
    return next;
  }

  @Override
  public final boolean equals (final Object obj)
  {
    if (obj == this) return true;
    if (!NodeUtils.sameClass(this, obj))
    {
      return false;
    }
    var his = (DecorationStyleA) obj;
    return his.alignment == this.alignment && his.flip == this.flip && DoubleUtil.areEqual(his.translateX, this.translateX)
           && DoubleUtil.areEqual(his.scaleX, this.scaleX) && DoubleUtil.areEqual(his.translateY, this.translateY)
           && DoubleUtil.areEqual(his.scaleY, this.scaleY);
  }

  @Override
  public final int hashCode ()
  {
    var hc = 0;
    // The int fields are XORed in directly, while the doubles go through BooleanHasher.hash.
    hc ^= this.alignment;
    hc ^= BooleanHasher.hash(this.translateX);
    hc ^= BooleanHasher.hash(this.scaleX);
    hc ^= BooleanHasher.hash(this.translateY);
    hc ^= BooleanHasher.hash(this.scaleY);
    hc ^= this.flip;
    return hc;
  }

  @Override
  public final void writeNode (final ImageNode node, final RenderContext2 ctx, final ImageInfo info)
  {
    // These steps multiply into the node transform in a fixed sequence: layer, resolution scale,
    // alignment offset, then the user translation last.
    writeFlip(node);
    applyResolution(node, info);
    applyTransform(node, ctx, info);
    writeTranslate(node);
  }

  private void applyTransform (final ImageNode node, final RenderContext2 ctx, final ImageInfo info)
  {
    // The image size is scaled by scaleX and scaleY, then compared with the size of the context
    // bounds moved to the origin.
    var rect = new RectF(0.0F, 0.0F, info.getWidth(), info.getHeight());
    var format = new Transform();
    format.scale((float) this.scaleX, (float) this.scaleY);
    var result = format.transformRect(rect);
    // getSize packs width and height into one long, with width in the low 32 bits (see below) and
    // height read through FixedPoint.getY.
    long min = result.getSize();
    var src = ctx.getBounds();
    var bounds = new RectF(0.0F, 0.0F, src.getWidth(), src.getHeight());
    final var maximum = bounds.getSize();
    var offsetX = 0.0F;
    var offsetY = 0.0F;

    // the low 32 bits of a packed value hold the x component as float bits
    switch (this.alignment)
    {
      // Alignment 0 keeps the tile at the top-left, with no offset.
      case 0:
        break;

      case 1:
        // Centres horizontally: with bounds 300 wide and a scaled image 100 wide, offsetX is (300
        // - 100) / 2 = 100.
        offsetX = (Float.intBitsToFloat((int) maximum) -
            Float.intBitsToFloat((int) min)) / 2.0F;
        break;

      case 2:
        // Lines up the right edge of the scaled image with the right edge of the bounds.
        offsetX = (bounds.getRight() -
            result.getRight());
        break;

      case 3:
        // Centres vertically, in the same way case 1 centres horizontally.
        offsetY = (FixedPoint.getY(maximum) -
            FixedPoint.getY(min)) / 2.0F;
        break;

      case 4:
        // Centres on both axes.
        offsetX = (Float.intBitsToFloat((int) maximum) -
            Float.intBitsToFloat((int) min)) / 2.0F;
        offsetY = (FixedPoint.getY(maximum) -
            FixedPoint.getY(min)) / 2.0F;
        break;

      case 5:
        // Centres vertically and lines up the right edges.
        offsetY = (FixedPoint.getY(maximum) -
            FixedPoint.getY(min)) / 2.0F;
        offsetX = (bounds.getRight() -
            result.getRight());
        break;

      case 6:
        // Lines up the bottom edges, with no horizontal offset.
        offsetY = (bounds.getBottom() -
            result.getBottom());
        break;

      case 7:
        // Lines up the bottom edges and centres horizontally.
        offsetY = (bounds.getBottom() -
            result.getBottom());
        offsetX = (Float.intBitsToFloat((int) maximum) -
            Float.intBitsToFloat((int) min)) / 2.0F;
        break;

      case 8:
        // Lines up the bottom edges and the right edges.
        offsetY = (bounds.getBottom() -
            result.getBottom());
        offsetX = (bounds.getRight() -
            result.getRight());
        break;

      default:
        throw new IllegalArgumentException();
    }
    node.getTransform().translate(offsetX, offsetY, 1);
  }

  private void applyResolution (final ImageNode node, final ImageInfo info)
  {
    var scale = new Transform();
    var src = info.getHorizontalResolution();
    var dest = info.getVerticalResolution();
    // Each axis is scaled by 72 divided by its resolution, so a resolution of 96 gives 0.75 and a
    // resolution of 72 gives 1. scaleX and scaleY are then applied on top.
    scale.scale((float) (1.0D / src * 72.0D), (float) (1.0D / dest * 72.0D));
    scale.scale((float) this.scaleX, (float) this.scaleY);
    node.getTransform().multiply(scale, 1);
  }

  private void writeFlip (final ImageNode node)
  {
    // Flip values map one-to-one onto layer indices 0 to 3; DecorationStyleB uses 4.
    switch (this.flip)
    {
      case 0:
        node.setLayerIndex(0);
        break;

      case 1:
        node.setLayerIndex(1);
        break;

      case 2:
        node.setLayerIndex(2);
        break;

      case 3:
        node.setLayerIndex(3);
        break;

      default:
        throw new IllegalArgumentException();
    }
  }

  private void writeTranslate (final ImageNode node)
  {
    var offset = new Transform();
    offset.translate((float) this.translateX, (float) this.translateY, 1);
    node.getTransform().multiply(offset, 1);
  }

  @Override
  public final void setMarkup (final XmlWriter wr)
  {
    // Format 2 makes the scales be written in percent form.
    var percent = wr.getFormat() == 2;

    wr.writeStartElement("a:tile");
    // tx and ty are always written; sx, sy, flip and algn are written only when their formatter
    // returns a non-empty string.
    wr.writeDoubleAttribute("tx", this.translateX);
    wr.writeDoubleAttribute("ty", this.translateY);
    wr.writeAttributeIfNotEmpty("sx", PercentConverter.formatScale(this.scaleX, percent));
    wr.writeAttributeIfNotEmpty("sy", PercentConverter.formatScale(this.scaleY, percent));
    wr.writeAttributeIfNotEmpty("flip", ValueParser.formatFlip(this.flip));
    wr.writeAttributeIfNotEmpty("algn", ValueParser.formatAlignment(this.alignment));
    wr.closeElementNamed("a:tile");
  }

  @Override
  public final int getPriority ()
  {
    return 2;
  }

  final void setAlignment (final int value)
  {
    this.alignment = value;
  }

  final void setFlip (final int value)
  {
    this.flip = value;
  }

  final void setScaleX (final double value)
  {
    this.scaleX = value;
  }

  final void setScaleY (final double value)
  {
    this.scaleY = value;
  }

  final void setTranslateX (final double value)
  {
    this.translateX = value;
  }

  final void setTranslateY (final double value)
  {
    this.translateY = value;
  }

  private int alignment       = 0;
  private int flip;
  private double scaleX       = 1.0D;
  private double scaleY       = 1.0D;
  private double translateX   = 0.0D;
  private double translateY   = 0.0D;
}
