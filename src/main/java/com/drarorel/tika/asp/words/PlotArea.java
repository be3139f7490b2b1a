/*
 * Collects segments through SegmentBuffer and turns them into Drawables by passing them through a
 * chain of optional stages. buildShapes returns an empty array when no axis ranges are set.
 * Otherwise it adds the taken segments to the current output, lets axisRanges visit the style and
 * brush, and optionally arranges and projects the segments. It then wires in the transform, path
 * rebuilding for ColorPairEffect styles and label clipping as filters, and each filter's output
 * becomes the new current buffer.
 */
package com.drarorel.tika.asp.words;

final class PlotArea extends SegmentBuffer {
  private com.drarorel.tika.asp.words.internal.ChartSeriesOutput currentBuffer =
      new com.drarorel.tika.asp.words.internal.ChartSeriesOutput();
  private ShapeArranger seriesStyle;
  private ClipFilter labelStyle;
  private ShapeProjector markerStyle;
  private ContentAppender axisRanges;
  private com.drarorel.tika.asp.words.internal.Transform3D transform;

  PlotArea(float x, float y) {
    super(x, y);
  }

  final void drawRectangle(com.drarorel.tika.asp.words.internal.RectF bounds) {
    // Corners are added in the order top-left, top-right, bottom-right, bottom-left.
    com.drarorel.tika.asp.words.internal.LongList points =
        new com.drarorel.tika.asp.words.internal.LongList();
    points.add(com.drarorel.tika.asp.words.internal.PackedPoint.pack(bounds.getLeft(), bounds.getTop()));
    points.add(com.drarorel.tika.asp.words.internal.PackedPoint.pack(bounds.getRight(), bounds.getTop()));
    points.add(com.drarorel.tika.asp.words.internal.PackedPoint.pack(bounds.getRight(), bounds.getBottom()));
    points.add(com.drarorel.tika.asp.words.internal.PackedPoint.pack(bounds.getLeft(), bounds.getBottom()));
    appendPoints(points, false);
  }

  final void setSeriesStyle(ShapeArranger value) {
    seriesStyle = value;
  }

  final void setMarkerStyle(ShapeProjector value) {
    markerStyle = value;
  }

  final void setLabelStyle(ClipFilter value) {
    labelStyle = value;
  }

  final void setTransform(com.drarorel.tika.asp.words.internal.Transform3D value) {
    transform = value;
  }

  final void setAxisRanges(ContentAppender value) {
    axisRanges = value;
  }

  final com.drarorel.tika.asp.words.internal.Drawable[] buildShapes(
      com.drarorel.tika.asp.words.internal.Transform3D transform, float width, float height) throws Exception {
    if (axisRanges == null)
      return new com.drarorel.tika.asp.words.internal.Drawable[0];
    // Segments are taken from the buffer, so a second call only sees segments added after this
    // one.
    com.drarorel.tika.asp.words.internal.ContourShape[] segments = takeSegments();
    if (segments.length > 0)
      currentBuffer.addSegments(segments);
    axisRanges.visitStyle(style);
    axisRanges.visitSection(brush);
    if (seriesStyle != null) {
      int count = seriesStyle.countItems(segments);
      currentBuffer
          .addSegments(seriesStyle.arrange(currentBuffer.getSegments(), originY, null, null, count));
    }
    if (markerStyle != null)
      currentBuffer.addSegments(ShapeProjector.project(currentBuffer.getSegments(), originX + originY));
    if (this.transform != null) {
      com.drarorel.tika.asp.words.internal.TransformFilter translate =
          new com.drarorel.tika.asp.words.internal.TransformFilter(this.transform);
      // Later stages append to the filter's output, so every step below acts on transformed
      // segments.
      currentBuffer.connect(translate);
      currentBuffer = translate.getOutput();
    }
    if (((style instanceof com.drarorel.tika.asp.words.internal.ColorPairEffect))) {
      currentBuffer.addSegments(NodeUtils.buildSegments(currentBuffer.getPathPoints(), currentBuffer.getPathTypes(),
          currentBuffer.getPathCount()));
    }
    if (labelStyle != null) {
      currentBuffer.connect(labelStyle);
      currentBuffer = labelStyle.getOutput();
    }
    // The collector closes the chain and receives both the transform argument and the transform
    // field.
    OutlineCollector dm = new OutlineCollector(transform, this.transform, width, height,
        axisRanges);
    currentBuffer.connect(dm);
    // Resets the buffer so the next call starts from an empty output.
    currentBuffer = new com.drarorel.tika.asp.words.internal.ChartSeriesOutput();
    return dm.getShapes().toArray(
        new com.drarorel.tika.asp.words.internal.Drawable[0]);
  }
}
