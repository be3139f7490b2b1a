/*
 * Writes a stretch fill. writeNode marks the node with layer index 4 and maps the node's bounds
 * onto the context bounds as adjusted by the fill rectangle. setMarkup writes that fill rectangle
 * inside an a:stretch element. Because the fill is created lazily, equals and hashCode both work
 * on a default RectTransform when none has been set.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Transform;
import com.drarorel.tika.asp.words.internal.ImageInfo;
import com.drarorel.tika.asp.words.internal.ImageNode;

import com.drarorel.tika.asp.words.internal.DoubleUtil;
import com.drarorel.tika.asp.words.internal.RectF;

class DecorationStyleB implements NodeMarkupWriter
{
  @Override
  public final NodeMarkupWriter getNextWriter ()
  {
    var next = new DecorationStyleB();
    if (this.fill != null) next.fill = this.fill.copy();
    return next;
  }

  @Override
  public boolean equals (final Object obj)
  {
    if (obj == this) return true;
    if (!NodeUtils.sameClass(this, obj))
    {
      return false;
    }
    var his = (DecorationStyleB) obj;
    return NodeUtils.objectsEqual(his.getFill(), this.getFill());
  }

  @Override
  public int hashCode ()
  {
    return getFill().hashCode();
  }

  @Override
  public final void writeNode (final ImageNode node, final RenderContext2 ctx, final ImageInfo info)
  {
    // Layer index 4 sets a stretched node apart from tiled ones, which use 0 to 3.
    node.setLayerIndex(4);
    var src = new RectF(ctx.getBounds());
    var destRect = getFill().transformRect(src);
    // A non-empty fill has its left and top rounded through NodeUtils.toInt, while its width and
    // height are kept unrounded.
    if (!getFill().isEmpty())
    {
      var left = NodeUtils.toInt(destRect.getLeft());
      var top = NodeUtils.toInt(destRect.getTop());
      destRect = new RectF(left, top, destRect.getWidth(), destRect.getHeight());
    }
    // A zero-width or zero-height target returns before the multiply, so the node transform stays
    // as it was rather than collapsing to nothing.
    if (DoubleUtil.isZero(destRect.getWidth()) ||
        DoubleUtil.isZero(destRect.getHeight()))
    {
      return;
    }
    var dest = Transform.fromRects(node.getBounds(), destRect);
    node.getTransform().multiply(dest, 1);
  }

  @Override
  public final void setMarkup (final XmlWriter wr)
  {
    wr.writeStartElement("a:stretch");
    wr.writeRelativeRect(getFill(), "a", "fillRect", true);
    wr.closeElementNamed("a:stretch");
  }

  @Override
  public final int getPriority ()
  {
    return 3;
  }

  final RectTransform getFill ()
  {
    if (this.fill == null)
    {
      this.fill = new RectTransform();
    }
    return this.fill;
  }

  final void setFill (final RectTransform value)
  {
    this.fill = value;
  }

  private RectTransform fill = null;
}
