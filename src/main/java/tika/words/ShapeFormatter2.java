/*
 * Produces an adjusted copy of a diagram shape: when the copy has geometry, it gives every child
 * paragraph of the geometry's numbering properties one run style, copies a click link from the
 * parent diagram part's extensions, and then reconciles the rotation of the geometry's transform
 * with the shape's own transform. The run style starts from a lazily built default (theme font
 * family and theme color) whose text fill is replaced by a color resolved from the shape owner's
 * diagram part. That color comes from the colors definition, then effects, then the shape's font
 * reference, with a remapped key for four known layouts. Every lookup goes through the render
 * context and document context captured by the constructor.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.KeywordTable;
import tika.words.internal.MathUtil;
import tika.words.internal.Matrix;
import tika.words.internal.Rect;
import tika.words.internal.StringUtil;

final class ShapeFormatter2 {
  public ShapeFormatter2(ShapeContext context, StyledShape styledShape) {
    myDocumentContext = context.getShape();
    myRenderContext = new RenderContext2(context, styledShape);
  }

  /**
   * The clone from copy(true, null) is the only object adjusted and returned; the argument itself
   * is not passed on to adjustShape.
   */
  public final DmlTypedShape applyTo(final DmlTypedShape dmlTypedShape) throws Exception {
    DmlTypedShape clone = (DmlTypedShape) dmlTypedShape.copy(true, null);
    adjustShape(clone);
    return clone;
  }

  /**
   * Rotation is handled last, after styling and the click link, and the whole sequence is skipped
   * for a copy without geometry.
   */
  private void adjustShape(DmlTypedShape dmlTypedShape) throws Exception {
    StyleProperties shapes = dmlTypedShape.getGeometry();
    if (shapes != null) {
      applyStyleToChildren(shapes, dmlTypedShape.getMargins(), dmlTypedShape.getOwner());
      applyTextExtension(dmlTypedShape);
      adjustRotation(dmlTypedShape);
    }
  }

  /**
   * Each missing link (no owner, no diagram part, no parent part) ends the method with the copy
   * unchanged; doc props and point format are created only when a link is found and they are
   * absent.
   */
  private void applyTextExtension(DmlTypedShape copy) {
    if (copy.getOwner() == null) {
      return;
    }
    DiagramPart owner = myRenderContext.getTextMetrics().findPart(copy.getOwner());
    if (owner == null) {
      return;
    }
    DiagramPart parent = myRenderContext.getTextMetrics().findParent(owner);
    if (parent == null) {
      return;
    }
    if (parent.hasExtensions()) {
      // the first extension carrying a click link is copied onto the shape
      for (String key : parent.getExtensions().getKeys()) {
        // The cast expects each extension value to be ElementProperties; any other type throws
        // ClassCastException.
        ElementProperties ext = (ElementProperties) parent.getExtensions().get(key);
        if (ext.getShadow().getClickLink() != null) {
          if (copy.getDocProps() == null) {
            copy.setDocProps(new SlotKind4());
          }
          if (copy.getDocProps().getPointFormat() == null) {
            copy.getDocProps().setPointFormat(new DrawingProps());
          }
          copy.getDocProps().getPointFormat().setClickLink(ext.getShadow().getClickLink());
          break;
        }
      }
    }
  }

  /**
   * Cancels out the shape's rotation on the diagram geometry, or resets it when both are turned by 180 degrees and
   * the shape is flipped.
   */
  private void adjustRotation(DmlTypedShape pptShape) throws Exception {
    Angle powerPointRotationBug = null;
    ShapeTransform powerPointBugXfrm = pptShape.getPageSetup();
    ShapeTransform modelBugXfrm = pptShape.getGeometry().getPageSetup();
    double powerPointBug = MathUtil.normalizeAngle(powerPointBugXfrm.getRotation().toDegrees());
    double modelBug = MathUtil.normalizeAngle(modelBugXfrm.getRotation().toDegrees());

    // Legacy layouts test three cases in order: equal transforms, a near-zero geometry rotation,
    // then equal rotations; otherwise nothing changes. Other layouts change rotation only when
    // both are near 180 degrees and the flip orientation is 2.
    if (isLegacyLayout()) {
      if (modelBugXfrm.isEqualTo(powerPointBugXfrm)) {
        // grab the rect before we adjust the rotation
        Rect modelRect = computeBounds(pptShape.getHeader(), pptShape.getPageSetup());

        // The geometry transform takes the expanded text bounds, so its position and size follow
        // the rotated text rectangle before its rotation is negated.
        applyBounds(modelBugXfrm, expandBounds(modelRect));
        modelBugXfrm.setRotation(Angle.ofDegrees(-powerPointBug));
      }
      else if (MathUtil.isNearZero(modelBug)) {
        powerPointRotationBug = Angle.ofDegrees(-powerPointBug);
        modelBugXfrm.setRotation(powerPointRotationBug);
      }
      else if (MathUtil.isApproxEqual(powerPointBug, modelBug)) {
        powerPointRotationBug = Angle.ofDegrees(-powerPointBug);
        modelBugXfrm.setRotation(powerPointRotationBug);
      }
    }
    else {
      if (MathUtil.isApproxEqual(powerPointBug, 180.0) && MathUtil.isApproxEqual(modelBug, 180.0)
          && powerPointBugXfrm.getFlipOrientation() == 2) {
        powerPointRotationBug = new Angle();
        modelBugXfrm.setRotation(powerPointRotationBug);
      }
    }
  }

  /**
   * Sizing the geometry's adjustments to the transform's width and height makes computeTextRect
   * work at shape size; this leaves that size set on the geometry. The text rect is then
   * translated by x and y and rotated about the packed center.
   */
  private static Rect computeBounds(Geometry node, ShapeTransform setUp) {
    Matrix m = new Matrix();
    m.translate((float) setUp.getX(), (float) setUp.getY(), 1);

    {
      final float theta = (float) setUp.getRotation().toDegrees();
      m.rotate(theta, setUp.getPackedCenter(), 1);
    }

    node.getAdjustments().setSize(setUp.getWidth(), setUp.getHeight());

    return CollectionUtil.transformRect(node.computeTextRect(), m);
  }

  /**
   * For example, a 200 by 100 rect at (10, 20) gives deltas 0.2 and 0.1 and becomes (9.9, 19.95,
   * 200.2, 100.1).
   */
  private static Rect expandBounds(Rect modelRect) {
    // grow the rect by 0.1% of its size, keeping it centred
    final float deltaW = 0.001f * modelRect.getWidth();
    final float deltaH = 0.001f * modelRect.getHeight();

    return new Rect(modelRect.getX() - (deltaW / 2), modelRect.getY() - (deltaH / 2), modelRect.getWidth()
        + deltaW, modelRect.getHeight() + deltaH);
  }

  private static void applyBounds(ShapeTransform xfrm, Rect rect) {
    xfrm.setX(rect.getX());
    xfrm.setY(rect.getY());
    xfrm.setWidth(rect.getWidth());
    xfrm.setHeight(rect.getHeight());
  }

  /**
   * Any document that castTo does not give back as a Document counts as non-legacy.
   */
  private boolean isLegacyLayout() throws Exception {
    Document docProps = CollectionUtil.castTo(myDocumentContext.getDocument(), Document.class);
    if (docProps != null) {
      return docProps.getBuiltInDocumentProperties().isLegacyLayout();
    }
    return false;
  }

  private void applyStyleToChildren(StyleProperties target, StyleRefs styleRef, ValueBase dataSource)
      throws Exception {
    if (target == null) {
      // we can avoid the style work here...
      return;
    }
    // The style is built once and its values copied into every child's run properties, so all
    // children share the same font and fill.
    RunProperties style = buildStyle(styleRef, dataSource);
    for (ParagraphStyle layout : target.getNumberingProperties().getChildren()) {
      layout.getProperties().getRunProperties().copyFrom(style);
    }
  }

  /**
   * Without a resolved color the cached default instance is returned, not a copy; with one, a new
   * object is filled so the cache keeps its theme fill.
   */
  private RunProperties buildStyle(StyleRefs styleRef, ValueBase dataSource) throws Exception {
    AbstractColor fillClr = resolveFont(styleRef, dataSource);
    if (fillClr == null) {
      // no color found: use the default style
      return getDefaultStyle();
    }

    RunProperties clonedStyle = new RunProperties();
    clonedStyle.copyFrom(getDefaultStyle());
    clonedStyle.setTextFill(new ShadowDraw(fillClr));
    return clonedStyle;
  }

  /**
   * With a remapped key, only the colors definition and effects are searched and the style refs
   * are never used; without one, the original key is tried first and the shape's font reference is
   * the fallback.
   */
  private AbstractColor resolveFont(StyleRefs styleRef, ValueBase dataSource) {
    if (dataSource == null) {
      return null;
    }
    // find the element for this dataSource
    DiagramPart parent = myRenderContext.getTextMetrics().findPart(dataSource);
    // A null part gives a null key; a raw property that is not a String throws ClassCastException.
    String fontKey = (String) getRawProperty(parent, 2);
    String mappedKey = mapLegacyKey(fontKey);
    if (mappedKey != null) {
      // we have a key that needs remapping...
      AbstractColor clr = lookupFontFace(mappedKey);
      if (clr == null) {
        // try looking up a key
        clr = lookupFontByKey(mappedKey);
      }
      return clr;
    }
    AbstractColor clr = lookupFontFace(fontKey);
    if (clr == null) {
      clr = getFontFromRun(styleRef);
    }
    return clr;
  }

  /**
   * Takes the first color of the matching style's text style; a missing style or an empty text
   * style gives null.
   */
  private AbstractColor lookupFontFace(String fontKey) {
    ShapeStyle clrStyle = myRenderContext.getDrawingData().getColorsDef().findStyle(fontKey);
    if (clrStyle != null && clrStyle.getTextStyle() != null && !clrStyle.getTextStyle().isEmpty()) {
      return clrStyle.getTextStyle().toArray()[0];
    }
    return null;
  }

  /**
   * Uses the font reference of the found effect's layout, so a missing effect or font reference
   * gives null.
   */
  private AbstractColor lookupFontByKey(String fontKey) {
    NamedChartItem item = myRenderContext.getDrawingData().getEffects().findEffect(fontKey);
    if (item != null) {
      return getFontFromRun(item.getLayout());
    }
    return null;
  }

  private static AbstractColor getFontFromRun(StyleRefs styleRef) {
    if (styleRef != null && styleRef.getFontRef() != null) {
      return styleRef.getFontRef().getFormat();
    }
    return null;
  }

  /**
   * The index is the geometry id's position in knownLayoutUrns: positions 0 and 1 remap one key, 2
   * and 3 another, and any other result or key gives null.
   */
  private String mapLegacyKey(final String fontKey) {
    // only the known layouts get their key remapped
    switch (knownLayoutUrns.indexOf(myRenderContext.getDrawingData().getGeometry().getUniqueId())) {
      case 0:
      case 1:
        return "alignImgPlace1".equals(fontKey) ? "revTx" : null;
      case 2:
      case 3:
        return "node1".equals(fontKey) ? "revTx" : null;
    }
    return null;
  }

  /**
   * Returns null when the part or its geometry is missing.
   */
  private static Object getRawProperty(DiagramPart p, int propertyIndex) {
    if (p != null && p.getGeometry() != null) {
      return p.getGeometry().getTextProperties().getRawProperty(2);
    }
    return null;
  }

  /**
   * Built only on the first call and reused afterwards; if the theme gives a family name without
   * text, a fixed family name is used instead.
   */
  private RunProperties getDefaultStyle() throws Exception {
    if (myDefaultStyle == null) {
      myDefaultStyle = new RunProperties();
      myDefaultStyle.setFont(new TextStyle2());
      myDefaultStyle.getFont().setFontFamily(getThemeInfo().getFontName(131073));
      if (!StringUtil.hasText(myDefaultStyle.getFont().getFontFamily())) {
        myDefaultStyle.getFont().setFontFamily("Calibri");
      }
      myDefaultStyle.setTextFill(new ShadowDraw(getThemeInfo().getThemeColor(12)));
    }
    return myDefaultStyle;
  }

  /**
   * Both the theme font and the theme color are read through the document context's cursor.
   */
  private ColorContext getThemeInfo() throws Exception {
    return myDocumentContext.getCursor();
  }

  private ContextHolder myDocumentContext;
  private RenderContext2 myRenderContext;
  /**
   * Null until getDefaultStyle first runs.
   */
  private RunProperties myDefaultStyle;

  /*
   * layouts whose style key gets remapped, see mapLegacyKey
   */
  private static final KeywordTable knownLayoutUrns = new KeywordTable(
      "urn:microsoft.com/office/officeart/2011/layout/InterconnectedBlockProcess",
      "urn:microsoft.com/office/officeart/2009/3/layout/OpposingIdeas",
      "urn:microsoft.com/office/officeart/2005/8/layout/pyramid1",
      "urn:microsoft.com/office/officeart/2005/8/layout/pyramid3");
}
