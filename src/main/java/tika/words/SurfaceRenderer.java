/*
 * Draws a surface chart as a grid of vertices, one row per series and one column per point, each
 * carrying its category value. Each grid cell is cut into two triangles along a diagonal picked by
 * isFrontFacing. Each triangle is clipped to every value band between consecutive renderer segment
 * scales. The clipped shapes are shaded, or have their fill cleared when stacked, then stored in
 * per-band SegmentBuffer buckets that renderContent later appends to layer 7. The legend gets one
 * "low-high" entry per band from the axis data points, and min and max category values are cached
 * lazily for shading.
 */
package tika.words;

import tika.words.internal.Canvas2;
import tika.words.internal.CollectionUtil;
import tika.words.internal.FillStyle;
import tika.words.internal.Glyph2;
import tika.words.internal.IntList;
import tika.words.internal.MathUtil;
import tika.words.internal.Matrix;
import tika.words.internal.MessageFormatter;
import tika.words.internal.PackedPoint;
import tika.words.internal.PointList;
import tika.words.internal.Rect;
import tika.words.internal.ShapeElement;
import tika.words.internal.SparseArray;

final class SurfaceRenderer extends SeriesRenderer
{
	public SurfaceRenderer(ChartGroup group)
	{
		super(group);

		// The group must be a ChartContext; any other ChartGroup fails here with a
		// ClassCastException.
		this.chart = (ChartContext)group;
	}

	@Override
	protected final void renderValues(LegendLayout layout, RenderContext context) throws Exception
	{
		ChartAxis axis;
		// Without category points on the axis, the deepCopy result is laid out and fed every
		// series' data, so band boundaries are derived without touching the chart's own axis.
		if (!chart.getCategoryAxis().getAxisOptions().hasCategoryPoints())
		{
			axis = chart.getCategoryAxis().deepCopy();
			axis.setMetrics(chart.getContext().computeLayout(chart, new Rect(0L, context.getPosition()), context, true));
			axis.setRenderContext(context);
			axis.setValueAxisFlag(true);
			// Spacing is fixed only for type 13; a Chart3DContext reports 14 and leaves it
			// unfixed.
			axis.setSpacingFixed(chart.getChartType() == 13);
			for (ChartSeries series : chart.getSeries())
			{
				axis.getAxisOptions().addSeriesData(series.getCategories(), series.getValueData(), series.getPointCount());
			}
		}
		else
		{
			axis = chart.getCategoryAxis();
		}
		// Positions 1 and 4 list bands bottom-up; XOR with the orientation test picks the loop
		// direction, and the index expression picks each label's slot.
		boolean rangeBottomUp = layout.getPosition() == 1 || layout.getPosition() == 4;
		if (rangeBottomUp ^ axis.getScaling().getOrientation() == 0)
		{
			// With data point scales 0, 10, 20, 30 this yields 0-10, 10-20, 20-30 at indices 0, 1,
			// 2 when bottom-up, or 2, 1, 0 otherwise; fewer than two data points give no labels.
			for (int i = 0; i < axis.getAxisOptions().getDataPoints().length - 1; i++)
			{
				String label = MessageFormatter.format("{0}-{1}", axis.getAxisOptions().getDataPoints()[i].getScale(),
					axis.getAxisOptions().getDataPoints()[i + 1].getScale());
				drawLabel(layout, context, rangeBottomUp ? i : axis.getAxisOptions().getDataPoints().length - (i + 2), label);
			}
		}
		else
		{
			// With the same four points this walks i = 3, 2, 1, labelling 20-30, 10-20, 0-10 at
			// indices 0, 1, 2 when bottom-up, or 2, 1, 0 otherwise.
			for (int i = axis.getAxisOptions().getDataPoints().length - 1; i > 0; i--)
			{
				String label = MessageFormatter.format("{0}-{1}", axis.getAxisOptions().getDataPoints()[i - 1].getScale(),
					axis.getAxisOptions().getDataPoints()[i].getScale());
				drawLabel(layout, context, rangeBottomUp ? axis.getAxisOptions().getDataPoints().length - (i + 1) : i - 1, label);
			}
		}
	}

	private void drawLabel(LegendLayout layout, RenderContext context, int index, String label) throws Exception
	{
		BorderSource fill;
		// The number-format entry at the band's index styles the legend swatch; finishPolygon
		// reads the same entry for the band's polygons.
		layout.addEntry(NodeUtils.createLabelShape(fill = chart.getNumberFormat().get(index),
			index, layout.getMaxLabelWidth(), chart.isStacked(), context), label);
	}

	@Override
	protected final void renderLabels(LegendLayout layout, RenderContext context) throws Exception
	{
		// Labels and values share one path, so both render the band legend.
		renderValues(layout, context);
	}

	@Override
	protected final void renderContent(ChartRenderer renderer, RenderContext context) throws Exception
	{
		Vertex[][] vertices = buildVertices(renderer);
		// A cell needs two adjacent series and two adjacent points, so fewer than two of either
		// draws nothing; corners go round the cell as (x,y), (x+1,y), (x+1,y+1), (x,y+1).
		for (int x = 0; x < chart.getSeries().size() - 1; x++)
		{
			for (int y = 0; y < chart.getMaxPointCount() - 1; y++)
			{
				renderQuad(x, renderer, new Vertex[] {vertices[x][y], vertices[x + 1][y], vertices[x + 1][y + 1], vertices[x][y + 1]}, context);
			}
		}
		// Buckets filled by addPolygons are appended in the order valueAt yields them, reversed
		// when the renderer has no rows, which sets the drawing order of the bands.
		Canvas2 root = context.getLayer(7);
		for (int i = 0; i < segments.getCount(); i++)
		{
			int index = i;
			if (renderer.getRowCount() == 0)
			{
				index = segments.getCount() - (index + 1);
			}
			SegmentBuffer buffer;
			if ((buffer = segments.valueAt(index)).getSegments().getCount() > 0)
			{
				root.addAll(buffer.getSegments());
			}
		}
	}

	/**
	 * Returns a grid indexed [series][point]: each position is the renderer's packed series value
	 * moved by the matrix, and each value comes from the category data.
	 */
	private Vertex[][] buildVertices(ChartRenderer context) throws Exception
	{
		Matrix matrix = new Matrix();
		// For 3 series with renderer min 2 and max 5, index 0 starts with translate(4, -10) and
		// each series is followed by translate(-2, 5); other indices start untranslated and each
		// series is followed by translate(2, -5).
		if (context.getIndex() == 0)
		{
			int seriesCount = chart.getSeries().size() - 1;
			matrix.translate(context.getMinValue() * seriesCount, -context.getMaxValue() * seriesCount);
		}
		Vertex[][] vertices = new Vertex[chart.getSeries().size()][chart.getMaxPointCount()];
		CellValue cell;
		for (int i = 0; i < chart.getSeries().size(); i++)
		{
			ChartSeries series = chart.getSeries().get(i);
			long[] transforms = context.getSeriesValues(series);
			// The packed longs hold x as float bits in the low 32 bits and y for
			// PackedPoint.unpackY, which Vertex splits apart again.
			matrix.transformPoints(transforms);
			for (int j = 0; j < transforms.length; j++)
			{
				// Missing points, and non-positive ones on a logarithmic axis, fall back to the axis default
				float value = !CellValue.isMissing(cell = series.getCategories().getPoint(j)) && (!chart.getCategoryAxis().isLogarithmic() || !(cell.getValue() <= 0)) ? cell.getScale() : (float)chart.getCategoryAxis().getAxisOptions().getFallbackValue();
				vertices[i][j] = new Vertex(transforms[j], value);
			}
			// The step comes after the transform, so the first series sees only the initial
			// translate.
			if (context.getIndex() == 0)
			{
				matrix.translate(-context.getMinValue(), context.getMaxValue());
			}
			else
			{
				matrix.translate(context.getMinValue(), -context.getMaxValue());
			}
		}
		return vertices;
	}

	private void renderQuad(int series, ChartRenderer renderer, Vertex[] vertices, RenderContext context) throws Exception
	{
		// Front-facing cells are cut along diagonal 0-2, others along 1-3; both triangles are then
		// clipped to every band.
		boolean frontFacing = isFrontFacing(vertices, renderer);
		boolean reversed = renderer.getRowCount() == 0;
		Vertex[] frontVertices;
		Vertex[] backVertices;
		if (frontFacing)
		{
			frontVertices = new Vertex[] {vertices[0], vertices[1], vertices[2]};
			backVertices = new Vertex[] {vertices[0], vertices[3], vertices[2]};
		}
		else
		{
			frontVertices = new Vertex[] {vertices[1], vertices[2], vertices[3]};
			backVertices = new Vertex[] {vertices[1], vertices[0], vertices[3]};
		}
		float[] colors = computeShading(vertices, frontFacing);
		for (int i = 0; i < renderer.getSegments().length - 1; i++)
		{
			float segmentMin = renderer.getSegments()[i].getScale();
			float segmentMax = renderer.getSegments()[i + 1].getScale();
			int index = i;
			// With 5 segment scales (4 bands) and no rows, i = 0 maps to index 3 and i = 3 to 0.
			if (reversed)
			{
				index = renderer.getSegments().length - (index + 2);
			}
			// Stacked charts merge the two clipped triangles when they share an edge and use
			// colors[0] for both, with bucket segments.length - i (5 scales: 5 down to 2);
			// unstacked ones use bucket i and give the back triangle colors[1].
			if (chart.isStacked())
			{
				PointList frontPolygon = clipQuad(frontVertices, segmentMin, segmentMax);
				PointList backPolygon = clipQuad(backVertices, segmentMin, segmentMax);
				joinSegments(frontPolygon, backPolygon);
				ShapeElement[] shapes = new ShapeElement[2];
				if (frontPolygon.getCount() > 0)
				{
					shapes[0] = finishPolygon(frontPolygon, index, colors[0], chart.getNumberFormat().get(index), context);
				}
				if (backPolygon.getCount() > 0)
				{
					shapes[1] = finishPolygon(backPolygon, index, colors[0], chart.getNumberFormat().get(index), context);
				}
				addPolygons(frontFacing, renderer.getSegments().length - i, series, shapes);
			}
			else
			{
				ShapeElement[] shapes;
				(shapes = new ShapeElement[2])[0] = buildPolygon(frontVertices, segmentMin, segmentMax, index, colors[0], context);
				shapes[1] = buildPolygon(backVertices, segmentMin, segmentMax, index, colors[1], context);
				addPolygons(frontFacing, i, series, shapes);
			}
		}
	}

	private static void joinSegments(PointList frontPolygon, PointList backPolygon)
	{
		if (frontPolygon.getCount() == 0 || backPolygon.getCount() == 0)
		{
			return;
		}
		// Merging happens only when exactly two points match; the merged outline replaces
		// frontPolygon and backPolygon is left empty, so the caller builds a single shape.
		IntList intersections = new IntList();
		for (int i = 0; i < frontPolygon.getCount(); i++)
		{
			for (int k = 0; k < backPolygon.getCount(); k++)
			{
				if (samePoint(frontPolygon.get(i), backPolygon.get(k)))
				{
					// The pair is read back with the front index in the low 32 bits and the back
					// index in the high 32 bits.
					intersections.add(CollectionUtil.pairOf(i, k));
				}
			}
		}
		if (intersections.getCount() != 2)
		{
			return;
		}
		PointList polygon = new PointList();
		// The front outline runs from the first shared point to the second, then the back outline
		// from the second back to the first, so each shared point appears once from each side at
		// the joins.
		rotateSegment(frontPolygon, polygon, (int)intersections.get(0), (int)intersections.get(1));
		rotateSegment(backPolygon, polygon, (int) (intersections.get(1) >> 32), (int) (intersections.get(0) >> 32));
		frontPolygon.clear();
		backPolygon.clear();
		frontPolygon.addAll(polygon);
	}

	/**
	 * Appends every point of source once, starting at begin and ending at end when the two are
	 * neighbours on the cycle: with 4 points, begin 1 and end 2 give 1, 0, 3, 2, and begin 2 and
	 * end 1 give 2, 3, 0, 1.
	 */
	private static void rotateSegment(PointList source, PointList dest, int begin, int end)
	{
		// The wrap-around neighbours 0 and count-1 need their own branches; for begin 0 and end 3
		// the general rule would give 0, 3, 2, 1 and end on the wrong point.
		if (begin == 0 && end == source.getCount() - 1)
		{
			dest.addAll(source);
		}
		else if (end == 0 && begin == source.getCount() - 1)
		{
			for (int i = source.getCount() - 1; i >= 0; i--)
			{
				dest.add(source.get(i));
			}
		}
		else if (begin < end)
		{
			for (int i = begin, j = 0; j < source.getCount(); i--, j++)
			{
				dest.add(source.get(wrapIndex(i, source.getCount())));
			}
		}
		else
		{
			for (int i = begin, j = 0; j < source.getCount(); i++, j++)
			{
				dest.add(source.get(wrapIndex(i, source.getCount())));
			}
		}
	}

	/**
	 * Maps an index into [0, length): -1 with length 4 gives 3, 5 gives 1, and -4 first becomes 4
	 * before the second test reduces it to 0.
	 */
	private static int wrapIndex(int index, int length)
	{
		if (index < 0)
		{
			index = index % length + length;
		}
		if (index >= length)
		{
			index %= length;
		}
		return index;
	}

	private static boolean samePoint(long a, long b)
	{
		// Compares x (low 32 bits as float bits) and y, each within MathUtil.nearlyEqual's
		// tolerance, so interpolated points still match corners.
		return MathUtil.nearlyEqual(Float.intBitsToFloat((int)a), Float.intBitsToFloat((int)b)) && MathUtil.nearlyEqual(PackedPoint.unpackY(a), PackedPoint.unpackY(b));
	}

	private static boolean isFrontFacing(Vertex[] vertices, ChartRenderer context) throws Exception
	{
		// Strict comparisons keep the first vertex on ties for both min and max.
		int min = 0, max = 0;
		float minValue = vertices[0].value, maxValue = vertices[0].value;
		for (int i = 0; i < vertices.length; i++)
		{
			if (minValue > vertices[i].value)
			{
				minValue = vertices[i].value;
				min = i;
			}
			if (maxValue < vertices[i].value)
			{
				maxValue = vertices[i].value;
				max = i;
			}
		}
		// With rows present only the highest corner counts: a maximum at 0 or 2 selects diagonal
		// 0-2.
		if (context.getRowCount() != 0)
		{
			if (max != 0 && max != 2)
			{
				return false;
			}
			else
			{
				return true;
			}
		}
		// Otherwise diagonal 0-2 is chosen when the lowest corner lies on it or both its ends
		// share one band, unless the 1-3 ends also share a band.
		boolean check = min == 0 || min == 2;
		boolean sideA = crossesRange(vertices[0].value, vertices[2].value, context);
		boolean sideB = crossesRange(vertices[1].value, vertices[3].value, context);
		if ((check || sideA) && !sideB)
		{
			return true;
		}
		return false;
	}

	private float[] computeShading(Vertex[] vertices, boolean frontFacing)
	{
		// Returns [0] for the right face and [1] for the left. sin(atan2(p, f)) is p / sqrt(p² +
		// f²), in (0, 1] for positive p, so each factor lies in [20, 100]; with 4 points p = 0.25
		// and f = 0.25 gives about 0.707, so 88.3 or 31.7.
		float faceplanePerPoint = 1f / chart.getMaxPointCount();
		// Slopes are normalised by the cached category range from getMaxValue and getMinValue, not
		// the renderer's range.
		float faceLeft = (vertices[0].value - vertices[3].value) / (getMaxValue() - getMinValue());
		float faceRight = (vertices[1].value - vertices[2].value) / (getMaxValue() - getMinValue());
		float midPoint = frontFacing ? (vertices[0].value + vertices[2].value) / 2 : (vertices[1].value + vertices[3].value) / 2;
		float depthLeft = frontFacing ? vertices[1].value - midPoint : vertices[0].value - midPoint;
		float depthRight = frontFacing ? midPoint - vertices[3].value : midPoint - vertices[2].value;
		int sideLeft = depthLeft > 0 ? 1 : -1;
		int sideRight = depthRight > 0 ? 1 : -1;
		float computedShadingLeft = (float)Math.sin(Math.atan2(faceplanePerPoint, faceLeft)) * sideLeft;
		float computedShadingRight = (float)Math.sin(Math.atan2(faceplanePerPoint, faceRight)) * sideRight;
		return new float[] {60 + 40 * computedShadingRight, 60 + 40 * computedShadingLeft};
	}

	private ShapeElement buildPolygon(Vertex[] vertices, float segmentMin, float segmentMax, int index, float shadingFactor, RenderContext context) throws Exception
	{
		PointList polygon;
		// A triangle with no part in the band yields null, which SegmentBuffer.add skips.
		if ((polygon = clipQuad(vertices, segmentMin, segmentMax)).getCount() == 0)
		{
			return null;
		}
		return finishPolygon(polygon, index, shadingFactor, chart.getNumberFormat().get(index), context);
	}

	private static PointList clipQuad(Vertex[] vertices, float segmentMin, float segmentMax)
	{
		// Walks each edge, including the closing edge back to vertex 0, emitting kept corners and
		// band-boundary crossings in order.
		PointList packedPoints = new PointList();
		float valueMin = vertices[0].value, valueMax = vertices[0].value;
		for (Vertex vertex : vertices)
		{
			valueMin = Math.min(valueMin, vertex.value);
			valueMax = Math.max(valueMax, vertex.value);
		}
		// A polygon that only touches a band boundary counts as outside, so no zero-area piece is
		// produced.
		if (valueMin >= segmentMax || valueMax <= segmentMin)
		{
			return packedPoints;
		}
		for (int i = 0; i < vertices.length; i++)
		{
			Vertex currentPoint = vertices[i];

			Vertex nextPoint = i + 1 < vertices.length ? vertices[i + 1] : vertices[0];

			if (spansRange(currentPoint.value, nextPoint.value, segmentMin, segmentMax))
			{
				addPoint(packedPoints, PackedPoint.packFloats(currentPoint.x, currentPoint.y));
				addPoint(packedPoints, PackedPoint.packFloats(nextPoint.x, nextPoint.y));
			}
			else
			{
				if (inRange(currentPoint.value, segmentMin, segmentMax))
				{
					addPoint(packedPoints, PackedPoint.packFloats(currentPoint.x, currentPoint.y));
				}
				// Rising edges meet segmentMin first and falling edges segmentMax first; values 0
				// to 10 against band 2..6 add points at fractions 0.2 and 0.6.
				if (currentPoint.value < nextPoint.value)
				{
					addCrossing(segmentMin, currentPoint, nextPoint, packedPoints);
					addCrossing(segmentMax, currentPoint, nextPoint, packedPoints);
				}
				else
				{
					addCrossing(segmentMax, currentPoint, nextPoint, packedPoints);
					addCrossing(segmentMin, currentPoint, nextPoint, packedPoints);
				}
				if (inRange(nextPoint.value, segmentMin, segmentMax))
				{
					addPoint(packedPoints, PackedPoint.packFloats(nextPoint.x, nextPoint.y));
				}
			}
		}
		// The walk ends where it started, so a trailing copy of the first point is dropped;
		// addPoint has already removed consecutive repeats.
		if (packedPoints.getCount() > 1 && samePoint(packedPoints.get(0), packedPoints.get(packedPoints.getCount() - 1)))
		{
			packedPoints.removeAt(packedPoints.getCount() - 1);
		}
		return packedPoints;
	}

	private static void addCrossing(float segmentValue, Vertex pointA, Vertex pointB, PointList outPoints)
	{
		// Bounds are inclusive, so a crossing is added even when segmentValue equals an endpoint's
		// value.
		if (!inRange(segmentValue, pointA.value, pointB.value))
		{
			return;
		}
		float position = interpolate(pointA.value, pointB.value, segmentValue);
		addPoint(outPoints, PackedPoint.packFloats(pointA.x + (pointB.x - pointA.x) * position, pointA.y + (pointB.y - pointA.y) * position));
	}

	private static void addPoint(PointList points, long pt)
	{
		// Skipping a point equal to the last one keeps shared corners and crossings from
		// repeating.
		if (points.getCount() == 0 || !samePoint(pt, points.get(points.getCount() - 1)))
		{
			points.add(pt);
		}
	}

	private ShapeElement finishPolygon(PointList points, int index, float shadingFactor, BorderSource fill, RenderContext context) throws Exception
	{
		ShapeElement polygon;
		// The band's series format is applied with the current item's theme; stacked shapes then
		// lose their fill, unstacked ones get it scaled by shadingFactor.
		ChartRenderUtil.renderSeriesFormat(polygon = ShapeElement.fromPackedArray(points, false, true), fill, null, context.getCurrentItem().getTheme(), index);
		if (chart.isStacked())
		{
			ChartRenderUtil.fixEmptyLabel(polygon);
			polygon.setFill((FillStyle)null);
		}
		else
		{
			polygon.setFill(ChartSeriesShapes.scaleImage(polygon.getFill(), shadingFactor));
			ChartRenderUtil.fixEmptyLabel(polygon);
		}
		polygon.getLabelMeasure().setLevel(1);
		return polygon;
	}

	private void addPolygons(boolean mirrored, int index, int series, ShapeElement[] shapes)
	{
		SegmentBuffer buffer;
		(buffer = bucketAt(index)).setIndex(series);
		for (int i = 0; i < 2; i++)
		{
			buffer.add(shapes[mirrored ? i : 2 - (i + 1)]);
		}
	}

	/**
	 * True when a and b both lie in at least one band: with scales 0, 10, 20, values 5 and 8 give
	 * true, 5 and 15 false.
	 */
	private static boolean crossesRange(float a, float b, ChartRenderer context) throws Exception
	{
		boolean alpha = false;
		for (int i = 0; i < context.getSegments().length - 1; i++)
		{
			alpha |= spansRange(a, b, context.getSegments()[i].getScale(), context.getSegments()[i + 1].getScale());
		}
		return alpha;
	}

	private static boolean spansRange(float a, float b, float min, float max)
	{
		if (inRange(a, min, max) && inRange(b, min, max))
		{
			return true;
		}
		return false;
	}

	private static boolean inRange(float a, float min, float max)
	{
		// Inclusive at both ends and independent of bound order, so 5 with bounds 10 and 0 is in
		// range.
		if (a >= min && a <= max || a >= max && a <= min)
		{
			return true;
		}
		return false;
	}

	/**
	 * A grid corner: screen x and y unpacked from a packed point, plus the category value that
	 * decides its bands.
	 */
	final class Vertex
	{
		public Vertex(long point, float value)
		{
			this.x = Float.intBitsToFloat((int)point);
			this.y = PackedPoint.unpackY(point);
			this.value = value;
		}

		public float x, y, value;
	}

	/**
	 * Solves the line through (0, b0) and (1, b1) for x, giving (value − b0) / (b1 − b0); b0 = 2,
	 * b1 = 6 and value 3 yield 0.25.
	 */
	private static float interpolate(float b0, float b1, float value)
	{
		return interpolateBits(PackedPoint.packFloats(0, b0), PackedPoint.packFloats(1, b1), value);
	}

	private static float interpolateBits(long a0, long a1, float value)
	{
		float valueX = Float.intBitsToFloat((int)a1) - Float.intBitsToFloat((int)a0);
		float valueY = PackedPoint.unpackY(a1) - PackedPoint.unpackY(a0);
		// A vertical line returns its x; a horizontal one has no single crossing and yields NaN.
		if (MathUtil.isNearZero(valueX))
		{
			return Float.intBitsToFloat((int)a0);
		}
		if (MathUtil.isNearZero(valueY))
		{
			return Float.NaN;
		}
		float result = (value - PackedPoint.unpackY(a0)) / (valueY / valueX);
		result += Float.intBitsToFloat((int)a0);
		return result;
	}

	/**
	 * Holds one bucket's shapes; index is the series last written and size the next slot, so a new
	 * series restarts puts from slot 0 while the same series keeps appending.
	 */
	static final class SegmentBuffer
	{
		private Canvas2 items = new Canvas2();

		private SegmentBuffer()
		{
		}

		public final void setIndex(int value)
		{
			if (value == index)
			{
				return;
			}
			index = value;
			size = 0;
		}
		private int index;

		public final void add(Glyph2 item)
		{
			if (item == null)
			{
				return;
			}
			items.put(size, item);
			size++;
		}
		private int size;

		public final Canvas2 getSegments()
		{
			return items;
		}
	}

	private SegmentBuffer bucketAt(int index)
	{
		// Buckets are created on first use, so renderContent only meets buckets some quad wrote
		// to.
		if (segments.get(index) == null)
		{
			segments.set(index, new SegmentBuffer());
		}
		return segments.get(index);
	}

	/**
	 * Scans every non-missing category point of every series; a NaN extreme is seeded by the first
	 * value found.
	 */
	private void updateExtremes()
	{
		CellValue value;
		for (ChartSeries series : chart.getSeries())
		{
			for (int i = 0; i < series.getPointCount(); i++)
			{
				if (!CellValue.isMissing(value = series.getCategories().getPoint(i)))
				{
					maxValue = Float.isNaN(maxValue) ? value.getScale() : Math.max(maxValue, value.getScale());
					minValue = Float.isNaN(minValue) ? value.getScale() : Math.min(minValue, value.getScale());
				}
			}
		}
	}

	private float getMaxValue()
	{
		// Computed on first use; if no point is present both stay NaN and every call rescans.
		if (Float.isNaN(maxValue))
		{
			updateExtremes();
		}
		return maxValue;
	}

	private float getMinValue()
	{
		if (Float.isNaN(minValue))
		{
			updateExtremes();
		}
		return minValue;
	}

	/**
	 * NaN marks the extremes as not yet computed.
	 */
	private float maxValue = Float.NaN, minValue = Float.NaN;
	/**
	 * Buckets keyed by band index, filled through addPolygons and drained by renderContent.
	 */
	private SparseArray<SegmentBuffer> segments = new SparseArray<SegmentBuffer>();
	private ChartContext chart;
}
