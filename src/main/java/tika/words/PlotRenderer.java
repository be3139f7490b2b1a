/*
 * Builds glyphs from accumulated path segments by chaining optional stages onto a ShapeCollection
 * pipeline. The setters configure the stages before buildPath runs, and buildPath needs an outline
 * or it returns an empty array. Stages are added in a fixed order: segments, label layout, line
 * translation, transform filter, shape building for ShapeWrapper strokes, clipper, and finally a
 * PathCollector. The pipeline is replaced with a fresh collection after each build.
 */
package tika.words;

import tika.words.internal.Glyph2;
import tika.words.internal.PackedPoint;
import tika.words.internal.PathShape;
import tika.words.internal.PointList;
import tika.words.internal.Rect;
import tika.words.internal.ShapeCollection;
import tika.words.internal.ShapeWrapper;
import tika.words.internal.Transform2;
import tika.words.internal.TransformFilter;

final class PlotRenderer extends PathBuilder2 {
	PlotRenderer(float width, float height) {
		super(width, height);
	}

	final void drawRectangle(Rect rect) {
		// Corners go in the order top-left, top-right, bottom-right, bottom-left.
		PointList points = new PointList();
		points.add(PackedPoint.packFloats(rect.getLeft(), rect.getTop()));
		points.add(PackedPoint.packFloats(rect.getRight(), rect.getTop()));
		points.add(PackedPoint.packFloats(rect.getRight(), rect.getBottom()));
		points.add(PackedPoint.packFloats(rect.getLeft(), rect.getBottom()));
		this.addPoints(points, false);
	}

	final void setLabelPlacer(LineLayout labelPlacer) {
		this.labelPlacer = labelPlacer;
	}

	final void setLineStyler(PathTranslator lineStyler) {
		this.lineStyler = lineStyler;
	}

	final void setClipper(ClipPathFilter clipper) {
		this.clipper = clipper;
	}

	final void setFillStyle(Transform2 fillStyle) {
		this.fillStyle = fillStyle;
	}

	final void setOutline(Renderer outline) {
		this.outline = outline;
	}

	final Glyph2[] buildPath(Transform2 transform, float x, float y)
			throws Exception {
		if (this.outline == null) {
			return new Glyph2[0];
		} else {
			PathShape[] segments;
			// The taken segments feed the pipeline and also the label placer's line count, even
			// when there are none.
			if ((segments = this.takeSegments()).length > 0) {
				this.pipeline.add(segments);
			}

			// The outline section is opened with the stroke and closed with the fill before any
			// stage is added.
			this.outline.beginSection(this.stroke);
			this.outline.endSection(this.fill);
			int lineCount;
			if (this.labelPlacer != null) {
				lineCount = this.labelPlacer.countLines(segments);
				this.pipeline.add(this.labelPlacer.layout(
						this.pipeline.takeShapes(), this.height, null, null,
						lineCount));
			}

			if (this.lineStyler != null) {
				// The offset passed is width plus height.
				this.pipeline.add(PathTranslator.translate(
						this.pipeline.takeShapes(), this.width + this.height));
			}

			if (this.fillStyle != null) {
				TransformFilter transformFilter;
				this.pipeline.add(transformFilter = new TransformFilter(this.fillStyle));
				// Later stages attach to the filter's output rather than the original collection;
				// the clipper below works the same way.
				this.pipeline = transformFilter.getOutput();
			}

			if (this.stroke instanceof ShapeWrapper) {
				this.pipeline.add(NodeUtils.buildShape(
						this.pipeline.getPoints(), this.pipeline.getTypes(),
						this.pipeline.getCounts()));
			}

			if (this.clipper != null) {
				this.pipeline.add(this.clipper);
				this.pipeline = this.clipper.getOutput();
			}

			PathCollector collector;
			this.pipeline.add(collector = new PathCollector(transform, this.fillStyle,
					x, y, this.outline));
			// Start a fresh pipeline for the next path
			this.pipeline = new ShapeCollection();
			return (Glyph2[]) collector.getResults().toArray(new Glyph2[0]);
		}
	}

	private ShapeCollection pipeline = new ShapeCollection();
	private LineLayout labelPlacer;
	private ClipPathFilter clipper;
	private PathTranslator lineStyler;
	private Renderer outline;
	private Transform2 fillStyle;
}
