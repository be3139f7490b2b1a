/*
 * Turns the segments held by the SegmentBuffer base into a ChartSeriesOutput. The setters attach
 * optional helpers, and these decide which parts of the output get filled. build takes the pending
 * segments and sizes a new output from the helpers' counts. It then fills arranged items, labels,
 * and either outlined or plain contours. The output field persists, so a build with no pending
 * segments returns the previous result.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ChartSeriesOutput;
import com.drarorel.tika.asp.words.internal.Color2;
import com.drarorel.tika.asp.words.internal.Contour;
import com.drarorel.tika.asp.words.internal.ContourShape;
import com.drarorel.tika.asp.words.internal.StrokeStyle;
import com.drarorel.tika.asp.words.internal.ValueNode3;

final class ChartDataBuilder extends SegmentBuffer {

	private ShapeProjector labelSource;

	private ShapeArranger stackLayout;

	private StrokeOutliner gapLayout;

	private int chartType;

	private Color2 options;

	private ChartSeriesOutput output;

	ChartDataBuilder(float a, float b, int chartType, Color2 colors) {
		super(a, b);
		this.output = new ChartSeriesOutput();
		this.chartType = chartType;
		this.options = colors;
	}

	/** The shapes built last (the empty output before build ran with segments). */
	final ChartSeriesOutput getOutputSettings() {
		return this.output;
	}

	final void setLabelSource(ShapeProjector labelSource) {
		this.labelSource = labelSource;
	}

	final void setStackLayout(ShapeArranger stackLayout) {
		this.stackLayout = stackLayout;
	}

	final void setGapLayout(StrokeOutliner gapLayout) {
		this.gapLayout = gapLayout;
	}

	final ChartSeriesOutput build() {
		ContourShape[] segments;
		if ((segments = this.takeSegments()).length == 0)
			return this.output;
		this.allocateOutput(segments);
		// For this chart type, matching six-point contours are split into triangle pairs before
		// any helper reads the segments.
		if (this.chartType == 125)
			splitPairs(segments);
		ValueNode3 base = !Color2.areEqual(this.options, Color2.EMPTY) ? new ValueNode3(this.options) : null;
		StrokeStyle common = ChartDataBuilder.findCommonCategory(segments);
		// With more than one segment and a chart type other than 106, only the first segment is
		// arranged, against the series count; otherwise all segments are arranged against the item
		// count.
		if (this.stackLayout != null)
			if (segments.length > 1 && this.chartType != 106)
				this.output.setArranged(
						this.stackLayout.arrange(new ContourShape[] { segments[0] }, this.originY, common, base,
								this.output.getSeriesCount()));
			else
				this.output.setArranged(this.stackLayout.arrange(segments, this.originY, common, base,
						this.output.getItems().length));
		// Only the presence of labelSource matters here; the labels themselves come from the
		// static project call.
		if (this.labelSource != null)
			this.output.setLabels(ShapeProjector.project(segments, this.originX + this.originY));
		if (this.gapLayout != null)
			this.output.setOutlined(this.gapLayout.outline(segments, this.output.getStartIndex()));
		else
			this.output.setContours(segments);
		return this.output;
	}

	private void allocateOutput(ContourShape[] segments) {
		int outline = 0;
		if (this.gapLayout != null)
			outline = this.gapLayout.countSegments(segments);
		int arranged = 0;
		if (this.stackLayout != null)
			arranged = this.stackLayout.countItems(segments);
		this.output = new ChartSeriesOutput(segments.length, segments.length, arranged, outline);
	}

	private static StrokeStyle findCommonCategory(ContourShape[] segments) {
		// A stroke is returned only for an even count above one where every odd-index segment has
		// no fill but has a stroke. With four segments, indices 1 and 3 are checked and segment
		// 1's stroke is returned.
		if (segments.length > 1 && segments.length % 2 == 0) {
			boolean contours = true;
			for (int index = 1; index < segments.length && contours; index += 2)
				contours = segments[index].getFill() == null && segments[index].getStroke() != null;
			if (contours)
				return segments[1].getStroke();
		}

		return null;
	}

	private static void splitPairs(ContourShape[] segments) {
		for (ContourShape segment : segments)
			for (int contour = 0; contour < segment.getCount(); contour++) {
				Contour contour1;
				// Matches contours with exactly six vertices where vertex 2 and vertex 5 share
				// both coordinates.
				if ((contour1 = segment.getContour(contour)).getCount() == 6
						&& contour1.getVertex(2).getX() == contour1.getVertex(5).getX()
						&& contour1.getVertex(2).getY() == contour1.getVertex(5).getY()) {
					// The decrement makes the next pass read this index again after removal. The
					// appended three-vertex triangles are reached later but never match again.
					segment.removeAt(contour--);
					Contour left;
					(left = new Contour()).addVertex(contour1.getVertex(0));
					left.addVertex(contour1.getVertex(1));
					left.addVertex(contour1.getVertex(2));
					left.setClosed(true);
					segment.addContour(left);
					Contour right;
					(right = new Contour()).addVertex(contour1.getVertex(3));
					right.addVertex(contour1.getVertex(4));
					right.addVertex(contour1.getVertex(5));
					right.setClosed(true);
					segment.addContour(right);
				}
			}
	}
}
