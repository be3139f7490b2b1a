/*
 * Turns chart title text into a self-contained canvas. The text is rendered into its own canvas,
 * measured, and given a rectangular backing shape with fill, stroke and effects. The shape's
 * canvas then receives the text and is shifted so the measured bounds start at the origin. build
 * drives this path, and placeShape chooses between padding by font descent and growing by line
 * width. buildShapeFor sets the renderer's bounds only while the paints are made, and the result
 * exposes the canvas and a bounds rectangle.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.DrawCanvas;
import com.drarorel.tika.asp.words.internal.Drawable;
import com.drarorel.tika.asp.words.internal.ShapeNode;

final class TextShapeBuilder
{
  private com.drarorel.tika.asp.words.internal.DrawCanvas layout;
  private com.drarorel.tika.asp.words.internal.RectF bounds;
  
  /**
   * Instances come only from createEmpty and build; bounds from build always start at 0, 0.
   */
  private TextShapeBuilder(DrawCanvas layout, com.drarorel.tika.asp.words.internal.RectF bounds)
  {
    this.layout = layout;
    this.bounds = bounds;
  }
  
  static TextShapeBuilder createEmpty()
  {
    return new TextShapeBuilder(new DrawCanvas(), com.drarorel.tika.asp.words.internal.RectF.EMPTY);
  }
  
  static TextShapeBuilder build(ChartText title, LayoutContext context, ChartBuildContext buildContext, boolean outlined)
    throws Exception
  {
    return build(title, context, buildContext, outlined, false);
  }
  
  static TextShapeBuilder build(ChartText title, LayoutContext context, ChartBuildContext buildContext, boolean outlined, boolean padded)
    throws Exception
  {
    // Kind 0 titles are converted with AxisFormats.toTitle and built again through the
    // four-argument overload, so that pass runs with padded false.
    if (title.getKind() == 0) {
      return build(AxisFormats.toTitle(title.getText()), context, buildContext, outlined);
    }
    // The layout area is as wide as the context scale and as tall as the Y value FloatUtil.unpackY
    // takes from the build context's packed size bits.
    com.drarorel.tika.asp.words.internal.RectF area = new com.drarorel.tika.asp.words.internal.RectF(0.0F, 0.0F, context.getScale(), 
      com.drarorel.tika.asp.words.internal.FloatUtil.unpackY(buildContext.getSizeBits()));
    
    TextFormat textFormat = new TextFormat();
    textFormat.setParaProps(title.getContent());
    if (context.getOwner() != null) {
      textFormat.getParaProps().getSectionProperties().setOwner(context.getOwner());
    }
    textFormat.getParaProps().getSectionProperties().setAlignment(2);
    // Besides counting, this writes the text style and tab stops into each paragraph, which is why
    // it comes before the text is rendered.
    int emptyLines = countTrailingEmpty(textFormat.getParaProps(), context);
    
    com.drarorel.tika.asp.words.internal.DrawCanvas textCanvas = EmbeddedMetafileRenderer.buildStandalone(textFormat, area, buildContext.getLayoutContext().getDocument());
    // The ascent repacking is applied to the rendered text before its bounds are measured.
    AscentAdjustingHandler.register(textCanvas);
    
    com.drarorel.tika.asp.words.internal.RectF textBounds = extendBounds(textCanvas, emptyLines, context.getParent(), buildContext);
    
    // The rotation is kept normalized to 0..360 degrees; an angle past 180 is the negative one, so
    // that a title turned by -90 (kept as 270) meets the 90 degree checks below.
    double rotation = textFormat.getParaProps().getSectionProperties().getPreferredWidth().getDegrees();
    // For example, 270 becomes -90 and 90 stays 90, so both pass the Math.abs(angle) checks
    // against 90; 180 stays 180.
    float angle = (float)(rotation > 180 ? rotation - 360 : rotation);
    com.drarorel.tika.asp.words.internal.ShapeNode shape = placeShape(textBounds, buildContext, context, outlined, angle, padded);
    
    com.drarorel.tika.asp.words.internal.DrawCanvas canvas = new com.drarorel.tika.asp.words.internal.DrawCanvas();
    finishShape(shape, context, buildContext.getMetrics().defaultLineWidth, canvas, angle, padded);
    // The text is appended after anything finishShape drew, and the translate moves the measured
    // top-left to the origin: bounds at (3, 5) sized 40 by 10 shift the content by (-3, -5), and
    // the builder reports (0, 0, 40, 10).
    canvas.append(textCanvas);
    canvas.setTransform(new com.drarorel.tika.asp.words.internal.Transform());
    canvas.getTransform().translate(-textBounds.getX(), -textBounds.getY());
    
    return new TextShapeBuilder(canvas, new com.drarorel.tika.asp.words.internal.RectF(0.0F, 0.0F, textBounds.getWidth(), textBounds.getHeight()));
  }
  
  /**
   * Padded titles grow by font descent through adjustForRotation; the others grow by the default
   * line width through expandWidth.
   */
  private static com.drarorel.tika.asp.words.internal.ShapeNode placeShape(com.drarorel.tika.asp.words.internal.RectF rect, ChartBuildContext buildContext, LayoutContext context, boolean outlined, float angle, boolean padded)
    throws Exception
  {
    if (padded) {
      return placeShapeFor(rect, buildContext, context, angle, outlined);
    }
    return buildShape(rect, buildContext, context.getLayoutInfo(), context.getRenderer(), outlined);
  }
  
  private static com.drarorel.tika.asp.words.internal.ShapeNode placeShapeFor(com.drarorel.tika.asp.words.internal.RectF rect, ChartBuildContext buildContext, LayoutContext context, float angle, boolean outlined)
    throws Exception
  {
    ChartShapeProperties properties = context.getLayoutInfo();
    RenderState renderer = context.getRenderer();
    
    com.drarorel.tika.asp.words.internal.RectF adjusted = adjustForRotation(rect, context.getParent(), angle, buildContext);
    
    return buildShapeFor(adjusted, properties, renderer, outlined);
  }
  
  static com.drarorel.tika.asp.words.internal.ShapeNode buildShape(com.drarorel.tika.asp.words.internal.RectF rect, ChartBuildContext buildContext, ChartShapeProperties properties, RenderState renderer, boolean outlined)
    throws Exception
  {
    com.drarorel.tika.asp.words.internal.RectF expanded = expandWidth(rect, buildContext.getMetrics().defaultLineWidth);
    return buildShapeFor(expanded, properties, renderer, outlined);
  }
  
  private static com.drarorel.tika.asp.words.internal.ShapeNode buildShapeFor(com.drarorel.tika.asp.words.internal.RectF rect, ChartShapeProperties properties, RenderState renderer, boolean outlined)
    throws Exception
  {
    com.drarorel.tika.asp.words.internal.ShapeNode shape = ShapeNode.ofRectangle(rect);
    
    // the renderer's frame is set to the shape's rectangle while the paints are created
    com.drarorel.tika.asp.words.internal.RectF previousRect = renderer.getShapeRenderer().getBounds();
    renderer.getShapeRenderer().setBounds(rect);
    shape.setFill(AxisFormats.borderFill(properties, renderer, 0, shape));
    
    // Without an outline, a blank ChartShapeProperties is used for the stroke.
    shape.setStroke(AxisFormats.borderStroke(outlined ? properties : new ChartShapeProperties(), renderer, 0));
    
    // Restoring the earlier bounds leaves the shared renderer as it was found for whatever draws
    // with it next.
    renderer.getShapeRenderer().setBounds(previousRect);
    
    return shape;
  }
  
  /**
   * Returns how many paragraphs at the end have no children, since any non-empty one resets the
   * count: empty, text, empty, empty gives 2, and an empty container gives 0.
   */
  private static int countTrailingEmpty(ElementContainer container, LayoutContext context)
  {
    int count = 0;
    for (ShapeGroup group : container.getChildren())
    {
      group.getProperties().applyProperties(context.getTextStyle());
      group.getProperties().getTabList().assignFrom(context.getBounds());
      if (group.getChildren().size() == 0) {
        count++;
      } else {
        count = 0;
      }
    }
    return count;
  }
  
  private static com.drarorel.tika.asp.words.internal.RectF extendBounds(Drawable drawable, int emptyLines, ChartDataSource measure, ChartBuildContext buildContext)
    throws Exception
  {
    float extraHeight = 0.0F;
    if (emptyLines > 0) {
      // Each trailing empty paragraph adds one line spacing, so 2 lines at a spacing of 12 add 24
      // to the measured height while x, y and width stay as measured.
      extraHeight = emptyLines * AxisFormats.lineSpacing(measure, buildContext);
    }
    com.drarorel.tika.asp.words.internal.BoundsCalculator2 calculator = new com.drarorel.tika.asp.words.internal.BoundsCalculator2();
    com.drarorel.tika.asp.words.internal.RectF measured = calculator.calculate(drawable);
    
    return new com.drarorel.tika.asp.words.internal.RectF(measured.getX(), 
      measured.getY(), measured.getWidth(), measured.getHeight() + extraHeight);
  }
  
  private static void finishShape(ShapeNode shape, LayoutContext context, float lineWidth, DrawCanvas canvas, float angle, boolean padded)
    throws Exception
  {
    if (AxisFormats.hasVisibleStyle(shape)) {
      // text rotated by 90 degrees
      if (com.drarorel.tika.asp.words.internal.DoubleUtil.areEqual(Math.abs(angle), 90.0F))
      {
        shape.setTransform(new com.drarorel.tika.asp.words.internal.Transform());
        // Only for text at ±90 degrees with a visible style: unpadded shapes move up by half the
        // line width (for example -1 for width 2), and padded ones stay put.
        shape.getTransform().translate(0.0F, padded ? 0.0F : -lineWidth / 2.0F);
      }
      AxisFormats.applyEffects(shape, canvas, context.getLayoutInfo(), context.getRenderer());
    }
  }
  
  /**
   * X moves left by half the line width, width and height grow by the whole width, and Y stays:
   * (10, 10, 100, 20) with width 2 becomes (9, 10, 102, 22).
   */
  static com.drarorel.tika.asp.words.internal.RectF expandWidth(com.drarorel.tika.asp.words.internal.RectF rect, float lineWidth)
  {
    return new com.drarorel.tika.asp.words.internal.RectF(rect.getX() - lineWidth / 2.0F, rect.getY(), rect.getWidth() + lineWidth, 
      rect.getHeight() + lineWidth);
  }
  
  private static com.drarorel.tika.asp.words.internal.RectF adjustForRotation(com.drarorel.tika.asp.words.internal.RectF rect, ChartDataSource measure, float angle, ChartBuildContext buildContext)
    throws Exception
  {
    float padding = AxisFormats.descent(measure, buildContext);
    // Descent padding goes to the width for text at ±90 degrees and to the height otherwise, so a
    // 4-point descent turns 50 by 12 into 54 by 12 when rotated and into 50 by 16 when not.
    float extraWidth = com.drarorel.tika.asp.words.internal.DoubleUtil.areEqual(Math.abs(angle), 90.0F) ? padding : 0.0F;
    float extraHeight = com.drarorel.tika.asp.words.internal.DoubleUtil.areEqual(Math.abs(angle), 90.0F) ? 0.0F : padding;
    return new com.drarorel.tika.asp.words.internal.RectF(rect.getX(), rect.getY(), rect.getWidth() + extraWidth, 
      rect.getHeight() + extraHeight);
  }
  
  /**
   * Decided by the bounds alone, not by whether the canvas holds anything.
   */
  final boolean isEmpty()
  {
    return this.bounds.isEmpty();
  }
  
  final com.drarorel.tika.asp.words.internal.DrawCanvas getLayout()
  {
    return this.layout;
  }
  
  final com.drarorel.tika.asp.words.internal.RectF getBounds()
  {
    return this.bounds;
  }
}
