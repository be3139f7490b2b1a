/*
 * Draws comment balloon decoration for a CommentBalloonLayout as ShapeNode elements added to the
 * drawing context's canvas, each shape built from one Subpath attached to its geometry.
 * drawShading adds a light gray backdrop and then fills cell rectangles for non-vertical balloon
 * frames. drawBorders rescales the layout's matrix and then, for each frame, may add a rounded
 * frame shape and adds ticks, corner marks and dashed leader lines. Fill and stroke colors come
 * from the canvas owner after Color2.ensureColor is called on each with black.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Arc;
import com.drarorel.tika.asp.words.internal.Color2;
import com.drarorel.tika.asp.words.internal.FixedPoint;
import com.drarorel.tika.asp.words.internal.FloatUtil;
import com.drarorel.tika.asp.words.internal.PathUtil;
import com.drarorel.tika.asp.words.internal.RectF;
import com.drarorel.tika.asp.words.internal.RectFList;
import com.drarorel.tika.asp.words.internal.ShapeNode;
import com.drarorel.tika.asp.words.internal.StrokeStyle;
import com.drarorel.tika.asp.words.internal.Subpath;
import com.drarorel.tika.asp.words.internal.Transform;
import com.drarorel.tika.asp.words.internal.ValueNode3;
import com.drarorel.tika.asp.words.ref.RefFloat;

/**
 * Implements drawing logic for table borders.
 */
final class TableBorderDrawer {
   /**
    * Creates TableBorderDrawer.
    */
   TableBorderDrawer(underline drawingContext) {
      // The context serves both as the target canvas for every shape and as the visitor that
      // matching frames accept in drawBorders.
      this.drawingContext = drawingContext;
   }

   /**
    * Draws table cells background.
    */
   final void drawShading(CommentBalloonLayout owner, RenderState canvas) throws Exception {
      // The backdrop is added before the balloon check, so it is drawn even when there are no
      // balloons, and it is added ahead of any cell shading.
      this.drawBackdrop(owner);
      // The method returns only when both checks report no balloons; either kind is enough to
      // continue.
      if (!owner.hasBalloons(false) && !owner.hasPrimaryBalloons()) return;
      // Balloons are laid out before their frames are read.
      owner.layoutBalloons();
      for (TableNode frame : owner.getBalloonFrames()) {
         // Vertical frames get no cell fill here; drawTableFrame fills them white instead.
         if (frame.isVertical()) {
            continue;
         }
         this.drawCellShading(frame, owner, canvas);
      }
   }

   /**
    * Draws background layer.
    */
   private void drawBackdrop(CommentBalloonLayout owner) throws Exception {
      ShapeNode background = new ShapeNode();
      // Stroke and fill share the fixed gray, so the outline blends into the fill.
      background.setStroke(new StrokeStyle(this.backgroundColor));
      background.setFill(new ValueNode3(this.backgroundColor));
      Subpath path = new Subpath();
      PathUtil.addSubpath(background.getGeometry(), path);
      path.setClosed(true);
      path.addRectangle(owner.createLayoutBox());
      this.drawingContext.getCanvas().addElement(background);
   }

   /**
    * Draws table borders.
    */
   final void drawBorders(CommentBalloonLayout owner, RenderState canvas) throws Exception {
      // The matrix changes before the balloon check, so it is rescaled even when nothing else is
      // drawn.
      applyBalloonTransform(owner);
      if (!owner.hasBalloons(false) && !owner.hasPrimaryBalloons()) return;
      for (TableNode frame : owner.getBalloonFrames()) {
         // This is a reference comparison: only the frame whose source section is the owner's
         // source object gets a rounded frame and is visited by the context, while every frame
         // gets its borders.
         if (frame.source.asSection() == ((ParagraphEntity)owner.source)) {
            this.drawTableFrame(frame, canvas);
            frame.accept(this.drawingContext);
         }
         this.drawTableBorders(frame, owner, canvas);
      }
   }

   /**
    * Draws color background in the table cells.
    */
   private void drawCellShading(TableNode frame, CommentBalloonLayout owner, RenderState canvas) throws Exception {
      Color2.ensureColor(canvas.getOwner().getFillColor(), Color2.BLACK);
      Color2 color = canvas.getOwner().getFillColor();
      // One rectangle per cell, laid out against the owner; an empty list draws nothing.
      RectFList cellRectangles = frame.layoutRects(owner);
      // Draw shading color background in each table cell.
      for (int j = 0; j < cellRectangles.getCount(); j++) {
         RectF r = cellRectangles.get(j);
         ShapeNode shading = new ShapeNode();
         // A thin 0.2 stroke in the fill color keeps adjacent cells from showing gaps in a
         // different color.
         shading.setStroke(new StrokeStyle(color, 0.2f));
         shading.setFill(new ValueNode3(color));
         Subpath path = new Subpath();
         PathUtil.addSubpath(shading.getGeometry(), path);
         path.setClosed(true);
         path.addRectangle(r);
         this.drawingContext.getCanvas().addElement(shading);
      }
   }

   /**
    * Draws table frame (background and border).
    */
   private void drawTableFrame(TableNode frame, RenderState canvas) throws Exception {
      // Draw table
      Color2.ensureColor(canvas.getOwner().getFillColor(), Color2.BLACK);
      Color2.ensureColor(canvas.getOwner().getStrokeColor(), Color2.BLACK);
      // Vertical frames are filled white and the others use the canvas fill color; the outline
      // always uses the stroke color at width 0.5.
      Color2 color = frame.isVertical() ? Color2.WHITE : canvas.getOwner().getFillColor();
      Color2 strokeColor = canvas.getOwner().getStrokeColor();
      RectF tableRectangle = frame.getRect();
      ShapeNode tableShape = new ShapeNode();
      tableShape.setStroke(new StrokeStyle(strokeColor, 0.5f));
      tableShape.setFill(new ValueNode3(color));
      Subpath path = new Subpath();
      PathUtil.addSubpath(tableShape.getGeometry(), path);
      path.setClosed(true);
      // Make rounded corners.
      float radius = 6;
      // Four 90 degree arcs with start angles 180, 270, 0 and 90 are placed by the top-left of
      // their 6 by 6 boxes; for example, a rectangle spanning x 0 to 100 and y 0 to 50 puts them
      // at (0,0), (94,0), (94,44) and (0,44).
      addCornerArc(path, tableRectangle.getLocation(), radius, 180, 90);
      addCornerArc(path, FixedPoint.pack(tableRectangle.getRight() - radius, tableRectangle.getTop()), radius, 270, 90);
      addCornerArc(path, FixedPoint.pack(tableRectangle.getRight() - radius, tableRectangle.getBottom() - radius), radius, 0, 90);
      addCornerArc(path, FixedPoint.pack(tableRectangle.getLeft(), tableRectangle.getBottom() - radius), radius, 90, 90);
      this.drawingContext.getCanvas().addElement(tableShape);
   }

   /**
    * Creates an arc.
    */
   private static void addCornerArc(Subpath path, long point, float radiusValue, float startAngle, float arc) {
      Arc segment = new Arc();
      // Size and sweep are fixed at 6 by 6 and 90 degrees, matching the radius 6 that
      // drawTableFrame uses to place the corners.
      segment.setSize(FloatUtil.packFloats(6.0f, 6.0f));
      segment.setStartAngle(startAngle);
      segment.setSweepAngle(90.0);
      segment.setLocation(point);
      path.appendFrom(segment);
   }

   /**
    * Draws table borders.
    */
   private void drawTableBorders(TableNode frame, CommentBalloonLayout owner, RenderState canvas) throws Exception {
      Color2.ensureColor(canvas.getOwner().getStrokeColor(), Color2.BLACK);
      Color2 color = canvas.getOwner().getStrokeColor();
      RectFList cellRectangles = frame.layoutRects(owner);
      // This requires at least one cell rectangle, since both the first and the last entry are
      // read.
      RectF first = cellRectangles.get(0);
      RectF last = cellRectangles.get(cellRectangles.getCount() - 1);
      boolean isRightAligned = owner.isRightAligned();
      // Balloon for vertical table needs special treatment.
      if (frame.isVertical()) {
         // A vertical frame gets only a tick and a two-point leader at its last cell, then returns
         // before any corner marks.
         ShapeNode tickShape = createTick(color, last, frame.getRect(), true, isRightAligned);
         ShapeNode line = createDashedLeader(color, last, frame.getRect(), true, isRightAligned);
         this.drawingContext.getCanvas().addElement(tickShape);
         this.drawingContext.getCanvas().addElement(line);
         return;
      }
      // Draw corner mark at the left side of the first cell.
      if (frame.isAtEnd(owner)) {
         ShapeNode cornerShape = createLeftCornerMark(color, first);
         this.drawingContext.getCanvas().addElement(cornerShape);
      }
      // Draw corner mark at the right side of the last cell.
      if (frame.isAtStart(owner)) {
         ShapeNode cornerShape = createRightCornerMark(color, last);
         this.drawingContext.getCanvas().addElement(cornerShape);
         // Only a frame at its start gets a leader, which begins at the last cell's bottom-right
         // corner.
         ShapeNode line = createDashedLeader(color, last, frame.getRect(), false, isRightAligned);
         this.drawingContext.getCanvas().addElement(line);
      }
   }

   /**
    * Draws dashed line.
    */
   private static ShapeNode createDashedLeader(Color2 color, RectF rect, RectF frame, boolean isVertical, boolean isRightAligned) {
      // The RefFloat holders receive the two x values from computeLeaderBounds.
      RefFloat first = new RefFloat(0f);
      RefFloat second = new RefFloat(0f);
      computeLeaderBounds(frame, isRightAligned, first, second);
      float x1 = first.get();
      float x2 = second.get();
      StrokeStyle s = new StrokeStyle(color, 0.25f);
      s.setDashStyle(2);
      ShapeNode line = new ShapeNode();
      line.setStroke(s);
      Subpath path = new Subpath();
      PathUtil.addSubpath(line.getGeometry(), path);
      // Vertical runs from (x2, cell top) to (x1, frame bottom + 3); otherwise the line runs from
      // the cell's bottom-right corner along its bottom to x2, then to (x1, frame bottom + 3).
      if (isVertical) {
         path.addLongs(new long[]{
               FixedPoint.pack(x2, rect.getTop()),
               FixedPoint.pack(x1, frame.getBottom() + 3)
         }, false);
      } else {
         path.addLongs(new long[]{
               FixedPoint.pack(rect.getRight(), rect.getBottom()),
               FixedPoint.pack(x2, rect.getBottom()),
               FixedPoint.pack(x1, frame.getBottom() + 3)
         }, false);
      }
      return line;
   }

   /**
    * Draws a tick mark on the cell.
    */
   private static ShapeNode createTick(Color2 color, RectF rect, RectF frame, boolean isVertical, boolean isRightAligned) {
      ShapeNode tick = new ShapeNode();
      tick.setStroke(new StrokeStyle(color, 0.1f));
      tick.setFill(new ValueNode3(color));
      Subpath path = new Subpath();
      PathUtil.addSubpath(tick.getGeometry(), path);
      if (isVertical) {
         RefFloat first = new RefFloat(0f);
         RefFloat second = new RefFloat(0f);
         computeLeaderBounds(frame, isRightAligned, first, second);
         first.get();
         float x2 = second.get();
         // This makes a triangle pointing left with its tip 2.6 before x2: x2 180 and top 20 give
         // (177.4, 20), (180, 18.7) and (180, 21.3).
         path.addLongs(new long[]{
               FixedPoint.pack(x2 - 2.6f, rect.getTop()),
               FixedPoint.pack(x2, rect.getTop() - 1.3f),
               FixedPoint.pack(x2, rect.getTop() + 1.3f)
         }, false);
      } else {
         // This makes a triangle with its tip at the cell's bottom-right corner and its base 2.6
         // above, 1.3 to each side.
         path.addLongs(new long[]{
               FixedPoint.pack(rect.getRight(), rect.getBottom()),
               FixedPoint.pack(rect.getRight() - 1.3f, rect.getBottom() - 2.6f),
               FixedPoint.pack(rect.getRight() + 1.3f, rect.getBottom() - 2.6f)
         }, false);
      }
      return tick;
   }

   /**
    * Computes leader bounds.
    */
   private static void computeLeaderBounds(RectF rect, boolean isRightAligned, RefFloat x1, RefFloat x2) {
      // x2 lies 30 beyond x1 on the aligned side. Example: y 100 and height 50 give x1 150
      // and x2 180 when right aligned, or x1 100 and x2 70 otherwise.
      x1.set(isRightAligned ? rect.getY() + rect.getHeight() : rect.getY());
      x2.set(isRightAligned ? x1.get() + 30 : x1.get() - 30);
   }

   /**
    * Creates corner mark at left.
    */
   private static ShapeNode createLeftCornerMark(Color2 color, RectF rect) {
      // The offset is 3% of the cell width, so width 200 gives 6; the four points bracket the left
      // edge, with both ends bent inward by that offset.
      float offset = rect.getWidth() * 0.03f;
      return createPolygon(color, 0.2f, new long[]{
            FixedPoint.pack(rect.getLeft() + offset, rect.getTop()),
            FixedPoint.pack(rect.getLeft(), rect.getTop() + offset),
            FixedPoint.pack(rect.getLeft(), rect.getBottom() - offset),
            FixedPoint.pack(rect.getLeft() + offset, rect.getBottom())
      });
   }

   /**
    * Creates corner mark.
    */
   private static ShapeNode createRightCornerMark(Color2 color, RectF rect) {
      float offset = rect.getWidth() * 0.03f;
      // This mirrors the left mark onto the right edge, using the same 3% offset.
      return createPolygon(color, 0.2f, new long[]{
            FixedPoint.pack(rect.getRight() - offset, rect.getTop()),
            FixedPoint.pack(rect.getRight(), rect.getTop() + offset),
            FixedPoint.pack(rect.getRight(), rect.getBottom() - offset),
            FixedPoint.pack(rect.getRight() - offset, rect.getBottom())
      });
   }

   /**
    * Creates a polygon.
    */
   private static ShapeNode createPolygon(Color2 color, float w, long[] points) {
      ShapeNode shape = new ShapeNode();
      // The shape has a stroke only, at width 0.2 as both callers pass, and no fill.
      shape.setStroke(new StrokeStyle(color, 0.2f));
      Subpath path = new Subpath();
      PathUtil.addSubpath(shape.getGeometry(), path);
      path.addLongs(points, false);
      return shape;
   }

   /**
    * Scales and translates the balloon layout matrix.
    */
   private static void applyBalloonTransform(CommentBalloonLayout owner) throws Exception {
      // Compute table scaling ratio.
      float scale = owner.getRight() / (owner.getRight() + owner.getBalloonOffset());
      // Right 600 with balloon offset 200 gives scale 0.75; bottom 800 then gives height 600 and
      // translateY 100, which centers the shrunk height vertically.
      float height = owner.getBottom() * scale;
      float translateY = (owner.getBottom() - height) / 2;
      // When right aligned, translateX is 600 - 450 = 150 with the numbers above; otherwise it is
      // 0.
      float translateX = owner.isRightAligned() ? owner.getRight() - owner.getRight() * scale : 0;
      // A missing matrix is created first, while an existing one is scaled and translated in
      // place, so each call to drawBorders compounds onto the previous result.
      if (owner.getMatrix() == null) owner.setMatrix(new Transform());
      owner.getMatrix().scale(scale, scale, 1);
      owner.getMatrix().translate(translateX, translateY, 1);
   }

   private underline drawingContext;
   /**
    * RGB 242, 242, 242 is used for both the stroke and the fill of the backdrop.
    */
   private Color2 backgroundColor = Color2.fromRgb(242, 242, 242);
}
