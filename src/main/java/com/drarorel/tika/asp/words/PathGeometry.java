/*
 * Renders a fill path whose shape depends on pathType: 0 uses a deep copy of the context's shape,
 * or a circle if there is none; 1 always uses a circle; 2 uses the context's bounds rectangle.
 * renderNode builds that shape, maps it onto the target rectangle when pathType is not 0, and
 * wraps it in a ColorShade centred on the context bounds as mapped through the guides. writeTo
 * recomputes the context bounds from its shape, and applyStyle writes the path type and the guides
 * as a path element with fillToRect.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Arc;
import com.drarorel.tika.asp.words.internal.BoundsCalculator2;
import com.drarorel.tika.asp.words.internal.Drawable;
import com.drarorel.tika.asp.words.internal.AbstractShape;
import com.drarorel.tika.asp.words.internal.FixedPoint;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.ColorShade;
import com.drarorel.tika.asp.words.internal.RectF;
import com.drarorel.tika.asp.words.internal.ShapeNode;
import com.drarorel.tika.asp.words.internal.Subpath;
import com.drarorel.tika.asp.words.internal.Transform;

class PathGeometry
  implements Renderer
{
  /**
   * Created lazily by getGuides(); it supplies the shade centre, the fillToRect output, equality
   * and the hash code.
   */
  private RectTransform guides;
  /**
   * buildPath accepts only 0, 1 and 2 and throws for any other value.
   */
  private int pathType;
  
  @Override
  public final Renderer copyRenderer()
  {
    PathGeometry localPathGeometry = new PathGeometry();
    localPathGeometry.pathType = this.pathType;
    // getGuides() creates guides on the source if they are missing, so the copy always receives a
    // guides object.
    localPathGeometry.setGuides(getGuides().copy());
    return localPathGeometry;
  }
  
  @Override
  public boolean equals(Object paramObject)
  {
    if (paramObject == this) {
      return true;
    }
    if (!NodeUtils.isSameType(this, paramObject)) {
      return false;
    }
    PathGeometry localPathGeometry = (PathGeometry)paramObject;
    return (localPathGeometry.pathType == this.pathType) && (NodeUtils.areEqual(localPathGeometry.getGuides(), getGuides()));
  }
  
  @Override
  public int hashCode()
  {
    // Uses getGuides(), as equals does, so a null field and fresh default guides are handled the
    // same way in both.
    return 0x0 ^ this.pathType ^ getGuides().hashCode();
  }
  
  @Override
  public final AbstractShape renderNode(RectF paramRectF, RenderContext2 paramBubbleDrawContext, boolean paramBoolean)
  {
    // The centre comes from the context bounds before the path is built or transformed.
    long l = packCenter(paramBubbleDrawContext.getBounds());
    ShapeNode localShapePath = buildPath(paramBubbleDrawContext, paramRectF);
    ColorShade localPathGradientBrush = new ColorShade(localShapePath.getGeometry(), l);
    // The extra transform, computed from the context and its bounds, is set only when the flag is
    // true.
    if (paramBoolean) {
      localPathGradientBrush.setTransform(com.drarorel.tika.asp.words.NodeUtils.computeTransform(paramBubbleDrawContext, paramBubbleDrawContext.getBounds()));
    }
    return localPathGradientBrush;
  }
  
  final int connectionSiteCount()
  {
    // Values other than 0, 1 and 2 return 4, although buildPath rejects them.
    switch (this.pathType)
    {
    case 0: 
    case 1: 
      return 6;
    case 2: 
      return 5;
    default: 
      return 4;
    }
  }
  
  private static Transform transformFor(RectF paramRectF1, RectF paramRectF2)
  {
    Transform localTransform = new Transform();
    localTransform.translate(-paramRectF1.getX(), -paramRectF1.getY(), 1);
    // Each scale is target size over source size; for example, a width of 100 mapped to 200 gives
    // 2, and a source width of 0 falls back to 1 to avoid dividing by zero.
    localTransform.scale(paramRectF1.getWidth() > 0.0F ? paramRectF2.getWidth() / paramRectF1.getWidth() : 1.0F, paramRectF1.getHeight() > 0.0F ? paramRectF2.getHeight() / paramRectF1.getHeight() : 1.0F, 1);
    localTransform.translate(paramRectF2.getX(), paramRectF2.getY(), 1);
    return localTransform;
  }
  
  private long packCenter(RectF paramRectF)
  {
    // The bounds are first mapped through the guides, and the packed centre is the middle of the
    // resulting rectangle.
    paramRectF = getGuides().transformRect(paramRectF);
    return FixedPoint.pack(paramRectF.getLeft() + paramRectF.getWidth() / 2.0F, paramRectF.getTop() + paramRectF.getHeight() / 2.0F);
  }
  
  private ShapeNode buildPath(RenderContext2 paramBubbleDrawContext, RectF paramRectF)
  {
    ShapeNode localShapePath;
    switch (this.pathType)
    {
    case 0: 
      localShapePath = pathFromGuides(paramBubbleDrawContext);
      break;
    case 1: 
      localShapePath = ellipsePath(paramBubbleDrawContext);
      break;
    case 2: 
      localShapePath = singlePointPath(paramBubbleDrawContext);
      break;
    default: 
      throw new IllegalArgumentException();
    }
    // Runs after every successful case, but it only changes the path when pathType is not 0.
    applyTransform(paramBubbleDrawContext, localShapePath, paramRectF);
    return localShapePath;
  }
  
  private static ShapeNode singlePointPath(RenderContext2 paramBubbleDrawContext)
  {
    ShapeNode localShapePath = new ShapeNode();
    // The rectangle is exactly the context bounds; mapping onto the target happens later in
    // applyTransform.
    NodeUtils.add(localShapePath.getGeometry().getSubpaths(), Subpath.createFromRectangle(paramBubbleDrawContext.getBounds()));
    return localShapePath;
  }
  
  private static ShapeNode pathFromGuides(RenderContext2 paramBubbleDrawContext)
  {
    ShapeNode localShapePath;
    if (paramBubbleDrawContext.getShape() == null) {
      localShapePath = ellipsePath(paramBubbleDrawContext);
    } else {
      // A deep copy keeps later changes to the rendered path from reaching the context's own
      // shape.
      localShapePath = paramBubbleDrawContext.getShape().deepCopy();
    }
    return localShapePath;
  }
  
  /**
   * Builds the circle around the bounds: its centre is the middle of the bounds and its radius is
   * the distance from that centre to the top-left corner. For bounds at 0,0 of size 6 by 8, the
   * centre is 3,4, the radius is 5 and the arc box is -2,-1 with size 10 by 10.
   */
  private static ShapeNode ellipsePath(RenderContext2 paramBubbleDrawContext)
  {
    Subpath localSubpath = new Subpath();
    RectF localRectF = paramBubbleDrawContext.getBounds();
    // the center is packed as two float bit patterns in one long, x in the low half
    long l = FixedPoint.pack(localRectF.getLeft() + localRectF.getWidth() / 2.0F, localRectF.getTop() + localRectF.getHeight() / 2.0F);
    // The horizontal offset from the centre to the left edge; it is squared together with the
    // vertical offset to get the radius.
    float f = localRectF.getLeft() - Float.intBitsToFloat((int)l);
    float f1 = (float)Math.sqrt(f * (localRectF.getLeft() - Float.intBitsToFloat((int)l)) + (localRectF.getTop() - FixedPoint.getY(l)) * (localRectF.getTop() - FixedPoint.getY(l)));
    RectF localRectF1 = new RectF(Float.intBitsToFloat((int)l) - f1, FixedPoint.getY(l) - f1, f1 * 2.0F, f1 * 2.0F);
    localSubpath.appendFrom(new Arc(localRectF1));
    ShapeNode localShapePath = new ShapeNode();
    NodeUtils.add(localShapePath.getGeometry().getSubpaths(), localSubpath);
    return localShapePath;
  }
  
  private void applyTransform(RenderContext2 paramBubbleDrawContext, ShapeNode paramShapePath, RectF paramRectF)
  {
    // Type 0 paths keep the coordinates of the context shape; types 1 and 2 are moved from the
    // context bounds onto the target rectangle.
    if (this.pathType != 0) {
      paramShapePath.applyTransform(transformFor(paramBubbleDrawContext.getBounds(), paramRectF));
    }
  }
  
  @Override
  public final void applyStyle(XmlWriter paramWordmlWriter, boolean paramBoolean)
  {
    // The flag picks between the w14 and a namespaces for both the element and the attribute name.
    String str = paramBoolean ? "w14:path" : "a:path";
    paramWordmlWriter.writeStartElement(str);
    // The attribute is omitted when the path type string is empty.
    paramWordmlWriter.writeAttributeIfNotEmpty(paramBoolean ? "w14:path" : "path", ValueParser.toPathTypeString(this.pathType));
    paramWordmlWriter.writeRelativeRect(getGuides(), paramBoolean ? "w14" : "a", "fillToRect", false);
    paramWordmlWriter.closeElementNamed(str);
  }
  
  @Override
  public final boolean isRendering()
  {
    return true;
  }
  
  @Override
  public final void writeTo(RenderContext2 paramBubbleDrawContext)
    throws Exception
  {
    // Without a shape the bounds stay as they are. A shape that is not a Drawable fails the
    // cast below.
    if (paramBubbleDrawContext.getShape() == null) {
      return;
    }
    paramBubbleDrawContext.setBounds(new BoundsCalculator2().calculate((Drawable)paramBubbleDrawContext.getShape()));
  }
  
  final RectTransform getGuides()
  {
    // Lazy creation means reads never see null, but it also mutates the object on first read.
    if (this.guides == null) {
      this.guides = new RectTransform();
    }
    return this.guides;
  }
  
  final void setGuides(RectTransform paramRectTransform)
  {
    this.guides = paramRectTransform;
  }
  
  final int getPathType()
  {
    return this.pathType;
  }
  
  final void setPathType(int paramInt)
  {
    this.pathType = paramInt;
  }
}
