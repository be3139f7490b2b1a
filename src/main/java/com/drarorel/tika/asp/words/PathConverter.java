/*
 * A visitor that rebuilds a DrawCanvas tree into a new tree. convert sets the font, context and
 * outlined flag, lets the source accept the visitor, and returns outPath. Canvases are mirrored as
 * nested children, shape nodes are appended in smoothed form, image sources are appended and then
 * visited further, and text annotations become one filled and stroked shape per glyph path.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Annotation;
import com.drarorel.tika.asp.words.internal.DrawCanvas;
import com.drarorel.tika.asp.words.internal.FixedPoint;
import com.drarorel.tika.asp.words.internal.FontFactory;
import com.drarorel.tika.asp.words.internal.ImageCanvasSource;
import com.drarorel.tika.asp.words.internal.ImageUtil;
import com.drarorel.tika.asp.words.internal.PathSmoother;
import com.drarorel.tika.asp.words.internal.ShapeNode;
import com.drarorel.tika.asp.words.internal.ShapeSink;
import com.drarorel.tika.asp.words.internal.StrokeStyle;
import com.drarorel.tika.asp.words.internal.ValueNode3;

final class PathConverter extends ImageUtil {
   private DrawCanvas outPath;
   private FontFactory font;
   private ShapeSink context;
   private boolean outlined;
   PathConverter() {
   }

   @Override
   public final void visitParagraph(DrawCanvas canvasSource) {
      if (this.outPath == null) {
         this.outPath = new DrawCanvas();
      } else {
         DrawCanvas child;
         (child = new DrawCanvas()).setTag(canvasSource.getTag());
         this.outPath.append(child);
         this.outPath = child;
      }

      this.outPath.setTransform(canvasSource.getTransform());
   }

   @Override
   public final void leaveParagraph(DrawCanvas canvasSource) {
      // The root has no parent, so outPath stays on it. After balanced visits, convert therefore
      // returns the top-level canvas.
      if (this.outPath.getParent() != null) {
         this.outPath = (DrawCanvas)this.outPath.getParent();
      }

   }

   @Override
   public final void visitTable(ShapeNode shapeSourceSink) throws Exception {
      this.outPath.append(PathSmoother.smoothStyle(shapeSourceSink, this.outlined));
   }

   @Override
   public final void visitRow(ImageCanvasSource imageNodeSource) throws Exception {
      this.outPath.append(imageNodeSource);
      super.visitRow(imageNodeSource);
   }

   @Override
   public final void visitAnnotation(Annotation annotation) throws Exception {
      TextRunLayout layout;
      // The baseline is the annotation position with its y raised by the font's descent. The x is
      // taken from the low 32 bits of the packed position as float bits, and the y comes from
      // FixedPoint.getY.
      ShapeNode[] glyphPaths = (layout = new TextRunLayout(annotation.getFont(), new StrokeStyle(annotation.getTextColor()), new ValueNode3(annotation.getTextColor()), this.font, this.context)).layoutText(annotation.getText(), FixedPoint.pack(Float.intBitsToFloat((int)annotation.getPosition()), FixedPoint.getY(annotation.getPosition()) + annotation.getFont().getDescentPoints()), false);

      for(int i = 0; i < glyphPaths.length; ++i) {
         ShapeNode glyphPath;
         (glyphPath = glyphPaths[i].deepCopy()).setStroke(new StrokeStyle(annotation.getTextColor()));
         glyphPath.setFill(new ValueNode3(annotation.getTextColor()));
         if (annotation.getTransform() != null) {
            glyphPath.setTransform(annotation.getTransform());
         }

         this.outPath.append(glyphPath);
      }

   }

   static DrawCanvas convert(DrawCanvas div, boolean isSpecification, FontFactory font, ShapeSink metrics) throws Exception {
      PathConverter batcher = new PathConverter();
      batcher.font = font;
      batcher.context = metrics;
      batcher.outlined = true;
      div.accept(batcher);
      return batcher.outPath;
   }
}
