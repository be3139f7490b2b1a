/*
 * Turns the path segments gathered by the PathBuilder2 base into a ShapeCollection. Setters attach
 * an optional stacker, labels object (only its presence is checked) and sorter before build. build
 * sizes a fresh result from their counts, then appends stacked lines, translated label paths, and
 * the sorted strokes or else the raw segments, in that order. A flag colour other than black wraps
 * the stacked output.
 */
package tika.words;

import tika.words.internal.ColorValue;
import tika.words.internal.PathShape;
import tika.words.internal.PointList2;
import tika.words.internal.ShapeCollection;
import tika.words.internal.ShapeWrapper;
import tika.words.internal.StrokeStyle;

final class SeriesBuilder extends PathBuilder2 {

	private PathTranslator labels;
	private ShapeCollection result = new ShapeCollection();
	private LineLayout stacker;
	private StrokeGenerator sorter;
	private int chartType;
	private ColorValue flags;

	SeriesBuilder(float width, float height, int chartType, ColorValue flags) {
		super(width, height);
		this.chartType = chartType;
		this.flags = flags;
	}

	final void setLabels(PathTranslator labels) {
		this.labels = labels;
	}

	final void setStacker(LineLayout stacker) {
		this.stacker = stacker;
	}

	final void setSorter(StrokeGenerator sorter) {
		this.sorter = sorter;
	}

	final ShapeCollection build() {
		PathShape[] segments = takeSegments();
		// With no segments the existing result is returned unchanged, without a reset.
		if (segments.length == 0) {
			return result;
		}
		resetResult(segments);

		// Type 125 first splits each six-point list whose third and sixth points coincide into two
		// closed triangles.
		if (chartType == 125) {
			splitSegments(segments);
		}
		ShapeWrapper wrapper = null;
		if (!ColorValue.areEqual(flags, ColorValue.BLACK_KEY)) {
			wrapper = new ShapeWrapper(flags);
		}

		StrokeStyle strokeStyle = findPairedValue(segments);
		if (stacker != null) {
			// With several segments and a type other than 106, only the first segment is stacked.
			if (segments.length > 1 && chartType != 106) {
				PathShape[] shapes = { segments[0] };
				result.add(stacker.layout(shapes, height, strokeStyle, wrapper, result.getShapeCount()));
			} else {
				result.add(stacker.layout(segments, height, strokeStyle, wrapper, result.getShapes().length));
			}
		}
		if (labels != null) {
			result.add(PathTranslator.translate(segments, width + height));
		}
		if (sorter != null) {
			result.add(sorter.generate(segments, result.getStrokeIndex()));
		} else {
			result.add(segments);
		}
		return result;
	}

	private void resetResult(PathShape[] segments) {

		int dotCount = 0;
		if (sorter != null) {
			dotCount = sorter.countSegments(segments);
		}
		int lineCount = 0;
		if (stacker != null) {
			lineCount = stacker.countLines(segments);
		}
		result = new ShapeCollection(segments.length, segments.length, lineCount, dotCount);
	}

	/**
	 * Returns the second segment's stroke when the count is even and above one and every
	 * odd-indexed segment has a stroke but no fill, e.g. 4 segments with 1 and 3 stroke-only;
	 * otherwise null.
	 */
	private static StrokeStyle findPairedValue(PathShape[] segments) {

		if (segments.length > 1 && segments.length % 2 == 0) {

			boolean hasDash = true;

			for (int i = 1; i < segments.length && hasDash; i += 2) {

				if (segments[i].getFill() == null && segments[i].getStroke() != null) {
					// OK.
				} else {
					hasDash = false;
				}
			}
			if (hasDash) {
				return segments[1].getStroke();
			}
		}
		return null;
	}

	private static void splitSegments(PathShape[] segments) {

		for (PathShape shape : segments) {

			// the count is re-read each pass because the shape changes inside the loop
			for (int i = 0; i < shape.getCount(); i++) {

				PointList2 points = shape.get(i);
				if (points.getCount() == 6 && points.get(2).getX() == points.get(5).getX()
						&& points.get(2).getY() == points.get(5).getY()) {

					// Stepping i back after the removal re-checks the list that slid into slot i;
					// the appended triangles are visited later but, having three points, never
					// match.
					shape.removeAt(i--);
					PointList2 list2 = new PointList2();
					list2.add(points.get(0));
					list2.add(points.get(1));
					list2.add(points.get(2));
					list2.setClosed(true);

					shape.add(list2);

					list2 = new PointList2();
					list2.add(points.get(3));
					list2.add(points.get(4));
					list2.add(points.get(5));
					list2.setClosed(true);
					shape.add(list2);
				}
			}
		}
	}
}
