/*
 * Writes parts of Word document output: the 2D extent of a 3D-extruded shape, DrawingML chart
 * series, drawing graphic wrappers, the styles part, VBA package parts, and the opening of an RTF
 * document. Bounds come from filling an ExtrusionParams record from either ShapeProperties or a
 * Shape, building a rotation and a projection transform from it, and projecting the eight corners
 * of the extruded box. Chart, drawing and style writers all stream through the visitor's current
 * XML writer, so each start element opened here must be closed by the matching end call, in the
 * same nesting order. The styles part pushes its own writer onto the visitor and pops it
 * afterwards, and the RTF writer briefly sends its output into a buffer.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ByteBuffer2;
import com.drarorel.tika.asp.words.internal.EndMarkerMap;
import com.drarorel.tika.asp.words.internal.FixedPoint;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.MathUtil;
import com.drarorel.tika.asp.words.internal.PackageKeyStream;
import com.drarorel.tika.asp.words.internal.PartHandle;
import com.drarorel.tika.asp.words.internal.RectF;
import com.drarorel.tika.asp.words.internal.StringUtil2;
import com.drarorel.tika.asp.words.internal.Transform3D;
import com.drarorel.tika.asp.words.internal.Vertex3D;
import com.drarorel.tika.asp.words.internal.XmlWriter;
import com.drarorel.tika.asp.words.ref.Ref;

import java.util.ArrayList;

/**
 * Groups static writing and geometry helpers, and implements TernaryOperator through combine.
 */
class DocxPartWriter implements TernaryOperator {
	/**
	 * Bounds from the 3D scene and 3D shape settings of ShapeProperties. When either getScene3D or
	 * getShape3D is null, extrusionEnabled stays false and the result is RectF.EMPTY.
	 */
	static RectF computeBounds3D(ShapeProperties w) {
		ExtrusionParams ep = buildExtrusionParams(w, false);
		return computeExtrudedBounds(ep);
	}

	/**
	 * The two Shape variants differ only in the box whose corners are projected: this one uses the
	 * shape's bounds in points, while computeShapeBoundsFlat passes a newly created RectF.
	 */
	static RectF computeShapeBounds3D(Shape shape) {
		ExtrusionParams ep = buildShapeExtrusionParams(shape, true);
		return computeExtrudedBounds(ep);
	}

	static RectF computeShapeBoundsFlat(Shape shape) {
		ExtrusionParams ep = buildShapeExtrusionParams(shape, false);
		return computeExtrudedBounds(ep);
	}

	/**
	 * Fills ExtrusionParams from DrawingML-style 3D properties. Extrusion is enabled only when
	 * both the scene and the 3D shape are present. Otherwise the record returns with every other
	 * field at its Java default, bounds included as null, and computeExtrudedBounds stops before
	 * reading them.
	 */
	private static ExtrusionParams buildExtrusionParams(ShapeProperties w, boolean useBoundingBox) {
		ExtrusionParams ep = new ExtrusionParams();
		ep.extrusionEnabled = (w.getScene3D() != null) && (w.getShape3D() != null);
		if (!ep.extrusionEnabled)
			return ep;

		// projectionType 0 keeps computeExtrudedBounds past its early exit for type 2, and offsetZ
		// 0 puts the front face at z = 0. lightX and lightY are not set on this path, so they stay
		// 0.
		ep.projectionType = 0;
		ep.depth = (float) w.getShape3D().getDepth();
		ep.offsetZ = 0;
		
		// The rotation triple comes from the camera when the camera carries one (getShadow is
		// non-null). Otherwise it comes from the default rotation for the camera's mode.
		RotationSettings rotationSettings;
		if (w.getScene3D().getCamera().getShadow() != null)
			rotationSettings = w.getScene3D().getCamera();
		else
			rotationSettings = NodeUtils.getDefaultRotation(w.getScene3D().getCamera().getMode());
		
		// The three angles are negated here. buildExtrusionRotation negates rotationY once more,
		// so the camera's Y angle reaches Transform3D.rotate with its own sign, while X and Z
		// arrive negated.
		ep.rotationX = -(float)rotationSettings.getShadow().getFirst().getValue();
		ep.rotationY = -(float)rotationSettings.getShadow().getSecond().getValue();
		ep.rotationZ = -(float)rotationSettings.getShadow().getThird().getValue();
		// Presets that map to 0 or 2 select the orthographic branch of buildExtrusionProjection.
		// Any other mapped value selects the perspective branch, which uses centerX, centerY and
		// the light coordinates.
		int projection = Shape3DUtil.mapPreset(w.getScene3D().getCamera().getMode());
		ep.orthographic = projection == 0 || projection == 2;
		ep.rotationAngle = NodeUtils.getRotationAngle(w.getScene3D().getCamera().getMode());
		// The center is half the shape's width and height, converted by NodeUtils.toFixed into the
		// int fields. buildExtrusionProjection later divides those fields by 65536.
		ep.centerX = NodeUtils.toFixed((float) w.getShape().getWidth() / 2);
		ep.centerY = NodeUtils.toFixed((float) w.getShape().getHeight() / 2);
		// This value falls as the camera angle grows. Adding 0.01 keeps the division defined at
		// angle 0. For example, angle 45 gives 8000000 / 45.01 ≈ 177738.3, and angle 0 gives
		// 800000000.
		ep.lightZ = (float) (8000000d / (rotationSettings.getAngle().getValue() + 0.01));

		// The corners in computeExtrudedBounds take their width and height from this rectangle.
		ep.bounds = new RectF();
		return ep;
	}

	/**
	 * Fills ExtrusionParams from a Shape's extrusion properties by rescaling integer properties.
	 * depth, offsetZ and the three light coordinates are divided by 12700, and rotationX,
	 * rotationY and rotationAngle by 65536. For example, a textTopInset of 25400 gives depth 2.0,
	 * and a textPathSpacing of 5898240 gives rotationX 90.0. rotationZ is never assigned here and
	 * stays 0.
	 */
	static ExtrusionParams buildShapeExtrusionParams(Shape shape, boolean useBoundingBox) {
		ExtrusionParams ep = new ExtrusionParams();
		ep.extrusionEnabled = shape.getExtrusionEnabled();
		// A render mode of 2 makes computeExtrudedBounds return RectF.EMPTY whatever the other
		// fields hold.
		ep.projectionType = shape.getExtrusionRenderMode();
		int textTopInset;
		ep.depth = (float) (((textTopInset = shape.getTextTopInset()) / 12700.0));
		int textLeftInset;
		ep.offsetZ = (float) ((textLeftInset = shape.getTextLeftInset()) / 12700d);
		int textPathSpacing;
		ep.rotationX = (float) ((textPathSpacing = shape.getTextPathSpacing()) / 65536d);
		int textPathScale;
		ep.rotationY = (float) ((textPathScale = shape.getTextPathScale()) / 65536d);
		// On this path isLockAspectRatio decides the projection: true selects the orthographic
		// branch and false the perspective branch.
		ep.orthographic = shape.isLockAspectRatio();
		int extrusionDepth;
		ep.rotationAngle = (float) ((extrusionDepth = shape.getExtrusionDepth()) / 65536d);
		// The lighting and specular levels are copied without scaling into centerX and centerY.
		// The perspective branch reads these fields as fractions over 65536 of the box width and
		// height.
		ep.centerX = shape.getLightingLevel();
		ep.centerY = shape.getSpecularLevel();
		int extrusionAngle;
		ep.lightX = (float) ((extrusionAngle = shape.getExtrusionAngle()) / 12700.0);
		int extrusionSkew;
		ep.lightY = (float) ((extrusionSkew = shape.getExtrusionSkew()) / 12700d);
		int extrusionDepthX;
		ep.lightZ = (float) ((extrusionDepthX = shape.getExtrusionDepthX()) / 12700d);

		// With useBoundingBox the corners span the shape's own bounds in points. Without it, they
		// span a newly created RectF.
		RectF bnds;
		if (useBoundingBox)
			bnds = shape.getBoundsInPointsRect();
		else
			bnds = new RectF();

		ep.bounds = bnds;
		return ep;
	}

	/**
	 * Returns RectF.EMPTY when extrusion is off or projectionType is 2. Otherwise it merges the
	 * rotation about the box center and the projection into one Transform3D. It then passes all
	 * eight corners through that transform and returns the rectangle spanned by their minimum and
	 * maximum x and y.
	 */
	private static RectF computeExtrudedBounds(ExtrusionParams ep) {
		if (!ep.extrusionEnabled || ep.projectionType == 2)
			return RectF.EMPTY;
		// The projection is built first but appended to the rotation matrix m, so each corner
		// needs only a single m.transform call.
		Transform3D v = buildExtrusionProjection(ep);
		Transform3D m;
		(m = buildExtrusionRotation(ep)).append(v);

		// Transform the eight corners of the extruded box and take their 2D extent.
		Vertex3D[] corners;
		(corners = new Vertex3D[8])[0] = new Vertex3D(0.0D, 0.0D, ep.offsetZ);
		// Corners 0 to 3 form the front face at z = offsetZ and corners 4 to 7 the back face at z
		// = -depth. Each face traces (0,0), (w,0), (w,h) and (0,h) of bounds.
		corners[1] = new Vertex3D(ep.bounds.getWidth(), 0.0D, ep.offsetZ);
		corners[2] = new Vertex3D(ep.bounds.getWidth(), ep.bounds.getHeight(), ep.offsetZ);
		corners[3] = new Vertex3D(0.0D, ep.bounds.getHeight(), ep.offsetZ);
		corners[4] = new Vertex3D(0.0D, 0.0D, -ep.depth);
		corners[5] = new Vertex3D(ep.bounds.getWidth(), 0.0D, -ep.depth);
		corners[6] = new Vertex3D(ep.bounds.getWidth(), ep.bounds.getHeight(), -ep.depth);
		corners[7] = new Vertex3D(0.0D, ep.bounds.getHeight(), -ep.depth);
		// Starting from the float extremes lets the first transformed corner set all four limits,
		// so no corner needs special handling.
		float minX	= Float.MAX_VALUE;
		float minY 	= Float.MAX_VALUE;
		float maxX 	= -Float.MAX_VALUE;
		float maxY 	= -Float.MAX_VALUE;

		for (int i = 0; i < 8; i++) {
			// The transformed vertex replaces the original in the array. Only its x and y feed the
			// extent, so any z left after projection is ignored.
			corners[i] = m.transform(corners[i]);
			if (corners[i].getX() < minX)
				minX = (float) corners[i].getX(); 
			if (corners[i].getY() < minY)
				minY = (float) corners[i].getY(); 
			if (corners[i].getX() > maxX)
				maxX = (float) corners[i].getX(); 
			if (corners[i].getY() > maxY)
				maxY = (float) corners[i].getY();
		}

		// For example, projected x values from -5 to 105 and y values from 0 to 80 give left -5,
		// top 0, right 105 and bottom 80.
		return RectF.fromLTRB(minX, minY, maxX, maxY);
	}

	/**
	 * Rotates about the center of bounds: it moves the center to the origin, rotates, then moves
	 * it back, so the box turns in place rather than around its top-left corner. For a 100 by 60
	 * box the shifts are (-50, -30, 0) and then (50, 30, 0).
	 */
	private static Transform3D buildExtrusionRotation(ExtrusionParams extrusionParams) {
		Transform3D rotation;
		(rotation = new Transform3D()).translate( -extrusionParams.bounds.getWidth() / 2.0f, -extrusionParams.bounds.getHeight() / 2.0f, 0.0D);
		// rotationY is negated here. On the ShapeProperties path it was already negated once, so
		// the two signs cancel there.
		rotation.rotate(extrusionParams.rotationX, -extrusionParams.rotationY, extrusionParams.rotationZ);
		rotation.translate(extrusionParams.bounds.getWidth() / 2.0f, extrusionParams.bounds.getHeight() / 2.0f, 0.0d);
		return rotation;
	}

	/**
	 * Orthographic mode builds the transform from rotationAngle alone. Perspective mode puts the
	 * viewpoint at (lightX, lightY, lightZ) and packs a 2D center with FixedPoint.pack.
	 */
	private static Transform3D buildExtrusionProjection(ExtrusionParams ep) {
		Transform3D projection;
		if (ep.orthographic) {
			projection = Transform3D.fromAngle(ep.rotationAngle);
		} else {
			// Each coordinate of the center is half the size plus the size times the field over
			// 65536. For example, width 100 with centerX 32768 gives 50 + 100 × 0.5 = 100, and
			// centerX 0 leaves it at 50.
			long center = FixedPoint.pack(
					ep.bounds.getWidth() / 2f + ep.bounds.getWidth() * (float) (ep.centerX / 65536d),
					ep.bounds.getHeight() / 2f + ep.bounds.getHeight() * (float) (ep.centerY / 65536d));
			projection = Transform3D.perspective(new Vertex3D(ep.lightX, ep.lightY, ep.lightZ), center);
		}

		return projection;
	}

	/**
	 * Mutable record that each builder fills and computeExtrudedBounds and its helpers only read.
	 * What a field holds depends on the builder that filled it, as the assignments above show. On
	 * the Shape path, for example, centerX receives the lighting level.
	 */
	static final class ExtrusionParams {
		public boolean extrusionEnabled;
		/**
		 * The value 2 makes computeExtrudedBounds return RectF.EMPTY at once.
		 */
		public int projectionType;
		/**
		 * Distance of the back face behind z = 0.
		 */
		public float depth;
		public float offsetZ;
		public float rotationX;
		public float rotationY;
		public float rotationZ;
		public boolean orthographic;
		public float rotationAngle;
		/**
		 * Read only in the perspective branch, as a fraction over 65536 of bounds width (centerY:
		 * of its height).
		 */
		public int centerX;
		public int centerY;
		public float lightX;
		public float lightY;
		public float lightZ;
		/**
		 * Supplies the corner sizes and the rotation center. Its left and top are not read.
		 */
		public RectF bounds;
	}

	/**
	 * Adds plus and subtracts minus from value, for example combine(10, 3, 1) gives 12.
	 */
	@Override
	public double combine(double value, double plus, double minus) {
		return value + plus - minus;
	}

	/**
	 * @param group ChartGroupBase
	 * @param drawingMLProcessor OoxmlExportVisitor
	 * @throws Exception 
	 */
	static void writeChart(ChartGroupBase group, OoxmlExportVisitor drawingMLProcessor) throws Exception {
		// Raw value 13 of the chart data holds the series list. A null or empty list returns
		// before any ser element is written for the group.
		@SuppressWarnings("unchecked")
		ArrayList<ChartSeries> series = (ArrayList<ChartSeries>) group.getChartData().getRawValue(13);
		if (series == null || series.size() == 0) {
			return;
		}
		
		// The chart type selects the series writer, and several types share one writer. Any type
		// outside 0 to 16 throws IllegalArgumentException.
		switch (group.getChartType()) {
		case 0:
		case 1:
			writeColumnSeries(series, drawingMLProcessor);
			break;
		case 2:
		case 3:
		case 4:
			writeLineSeries(series, drawingMLProcessor);
			break;
		case 5:
			writePieSeries(series, drawingMLProcessor);
			break;
		case 6:
			writeScatterSeries(series, drawingMLProcessor);
			break;
		case 7:
		case 8:
		case 9:
		case 12:
			writeAreaSeries(series, drawingMLProcessor);
			break;
		case 10:
		case 11:
			writeBarSeries(series, drawingMLProcessor);
			break;
		case 13:
		case 14:
			writeRadarSeries(series, drawingMLProcessor);
			break;
		case 15:
			writeSurfaceSeries(series, drawingMLProcessor);
			break;
		case 16:
			writeChartExSeries(series, drawingMLProcessor);
			break;
		default:
			throw new IllegalArgumentException("Unexpected Dml chart type");
		}
	}

	/**
	 * Every series writer follows one pattern. It opens a ser element, writes the shared children
	 * through writeSeriesCommon, adds its type-specific children, and relies on
	 * writeSeriesExtensions to close the element, so those two calls must stay first and last in
	 * the loop. This one writes invertIfNegative, the x, y and bubble-size sources, and bubble3D.
	 */
	private static void writeSurfaceSeries(ArrayList<ChartSeries> chartSeries, OoxmlExportVisitor drawingMLProcessor) throws Exception {
		com.drarorel.tika.asp.words.XmlWriter ds = drawingMLProcessor.getCurrentWriter();
		for (ChartSeries currentChartSeries : chartSeries) {
			ds.writeStartElement(SfntReader.prefixedName("ser", false));
			writeSeriesCommon(currentChartSeries, drawingMLProcessor, false);
			// invertIfNegative is written for every series, whether its value is true or false.
			ds.writeElementWithAttrs(SfntReader.prefixedName("invertIfNegative", false), "val",
					Boolean.valueOf(currentChartSeries.getDataPointInternal().getInvertIfNegative()));
			SfntReader.writeSeriesDataPoints(currentChartSeries, drawingMLProcessor, false);
			if (currentChartSeries.hasDataLabels())
				SfntReader.writeDataLabels(currentChartSeries.getDataLabels(), drawingMLProcessor, false);
			SfntReader.writeTrendlines(currentChartSeries.getTrendlines(), drawingMLProcessor, false);
			SfntReader.writeErrorBars(currentChartSeries.getPrimaryErrorBars(), drawingMLProcessor, false);
			SfntReader.writeErrorBars(currentChartSeries.getSecondaryErrorBars(), drawingMLProcessor, false);
			// Here getValuesSource feeds xVal and getFormatSource feeds yVal. The other writers
			// send the same two sources to cat and val.
			SfntReader.writeDataSource(SfntReader.prefixedName("xVal", false), currentChartSeries.getValuesSource(), drawingMLProcessor, false);
			SfntReader.writeDataSource(SfntReader.prefixedName("yVal", false), currentChartSeries.getFormatSource(), drawingMLProcessor, false);
			SfntReader.writeDataSource(SfntReader.prefixedName("bubbleSize", false), currentChartSeries.getBubbleSource(), drawingMLProcessor, false);
			ds.writeElementWithAttrs(SfntReader.prefixedName("bubble3D", false), "val",
					Boolean.valueOf(currentChartSeries.getDataPointInternal().getBubble3D()));
			writeSeriesExtensions(currentChartSeries, drawingMLProcessor, false);
		}
	}

	/**
	 * After the common children, line series write a marker, data points, optional labels,
	 * trendlines, both error-bar sets, the cat and val sources, and a smooth flag.
	 */
	private static void writeLineSeries(ArrayList<ChartSeries> chartSeries, OoxmlExportVisitor drawingMLProcessor) throws Exception {
		com.drarorel.tika.asp.words.XmlWriter ds = drawingMLProcessor.getCurrentWriter();
		for (ChartSeries currentChartSeries : chartSeries) {
			ds.writeStartElement(SfntReader.prefixedName("ser", false));
			writeSeriesCommon(currentChartSeries, drawingMLProcessor, false);
			SfntReader.writeMarker(currentChartSeries.getDataPointInternal().getMarker(), drawingMLProcessor, false);
			SfntReader.writeSeriesDataPoints(currentChartSeries, drawingMLProcessor, false);
			if (currentChartSeries.hasDataLabels())
				SfntReader.writeDataLabels(currentChartSeries.getDataLabels(), drawingMLProcessor, false);
			SfntReader.writeTrendlines(currentChartSeries.getTrendlines(), drawingMLProcessor, false);
			SfntReader.writeErrorBars(currentChartSeries.getPrimaryErrorBars(), drawingMLProcessor, false);
			SfntReader.writeErrorBars(currentChartSeries.getSecondaryErrorBars(), drawingMLProcessor, false);
			SfntReader.writeDataSource(SfntReader.prefixedName("cat", false), currentChartSeries.getValuesSource(), drawingMLProcessor, false);
			SfntReader.writeDataSource(SfntReader.prefixedName("val", false), currentChartSeries.getFormatSource(), drawingMLProcessor, false);
			ds.writeElementWithAttrs(SfntReader.prefixedName("smooth", false), "val",
					Boolean.valueOf(currentChartSeries.getSmooth()));
			writeSeriesExtensions(currentChartSeries, drawingMLProcessor, false);
		}
	}

	private static void writeAreaSeries(ArrayList<ChartSeries> chartSeries, OoxmlExportVisitor drawingMLProcessor) throws Exception {
		com.drarorel.tika.asp.words.XmlWriter ds = drawingMLProcessor.getCurrentWriter();
		for (ChartSeries currentChartSeries : chartSeries) {
			ds.writeStartElement(SfntReader.prefixedName("ser", false));
			writeSeriesCommon(currentChartSeries, drawingMLProcessor, false);
			
			// An explosion of -1 writes no element. Every other value, 0 included, is written.
			if (currentChartSeries.getDataPointInternal().getExplosion() != -1)
				ds.writeElementWithAttrs(SfntReader.prefixedName("explosion", false), "val",
						Integer.valueOf(currentChartSeries.getDataPointInternal().getExplosion()));
			SfntReader.writeSeriesDataPoints(currentChartSeries, drawingMLProcessor, false);
			
			if (currentChartSeries.hasDataLabels())
				SfntReader.writeDataLabels(currentChartSeries.getDataLabels(), drawingMLProcessor, false);
			
			SfntReader.writeDataSource(SfntReader.prefixedName("cat", false), currentChartSeries.getValuesSource(), drawingMLProcessor, false);
			SfntReader.writeDataSource(SfntReader.prefixedName("val", false), currentChartSeries.getFormatSource(), drawingMLProcessor, false);
			writeSeriesExtensions(currentChartSeries, drawingMLProcessor, false);
		}
	}

	/**
	 * Radar series write only the common children and the cat and val sources, with no marker,
	 * data points or labels.
	 */
	private static void writeRadarSeries(ArrayList<ChartSeries> chartSeries, OoxmlExportVisitor drawingMLProcessor) throws Exception {
		com.drarorel.tika.asp.words.XmlWriter ds = drawingMLProcessor.getCurrentWriter();
		for (ChartSeries currentChartSeries : chartSeries) {
			ds.writeStartElement(SfntReader.prefixedName("ser", false));
			writeSeriesCommon(currentChartSeries, drawingMLProcessor, false);
			SfntReader.writeDataSource(SfntReader.prefixedName("cat", false), currentChartSeries.getValuesSource(), drawingMLProcessor, false);
			SfntReader.writeDataSource(SfntReader.prefixedName("val", false), currentChartSeries.getFormatSource(), drawingMLProcessor, false);
			writeSeriesExtensions(currentChartSeries, drawingMLProcessor, false);
		}
	}

	/**
	 * Scatter series write the same children as line series, but send the two sources to xVal and
	 * yVal instead of cat and val.
	 */
	private static void writeScatterSeries(ArrayList<ChartSeries> chartSeries, OoxmlExportVisitor drawingMLProcessor) throws Exception {
		com.drarorel.tika.asp.words.XmlWriter ds = drawingMLProcessor.getCurrentWriter();
		for (ChartSeries currentChartSeries : chartSeries) {
			ds.writeStartElement(SfntReader.prefixedName("ser", false));
			writeSeriesCommon(currentChartSeries, drawingMLProcessor, false);
			SfntReader.writeMarker(currentChartSeries.getDataPointInternal().getMarker(), drawingMLProcessor, false);
			SfntReader.writeSeriesDataPoints(currentChartSeries, drawingMLProcessor, false);
			if (currentChartSeries.hasDataLabels())
				SfntReader.writeDataLabels(currentChartSeries.getDataLabels(), drawingMLProcessor, false);
			SfntReader.writeTrendlines(currentChartSeries.getTrendlines(), drawingMLProcessor, false);
			SfntReader.writeErrorBars(currentChartSeries.getPrimaryErrorBars(), drawingMLProcessor, false);
			SfntReader.writeErrorBars(currentChartSeries.getSecondaryErrorBars(), drawingMLProcessor, false);
			
			SfntReader.writeDataSource(SfntReader.prefixedName("xVal", false), currentChartSeries.getValuesSource(), drawingMLProcessor, false);
			SfntReader.writeDataSource(SfntReader.prefixedName("yVal", false), currentChartSeries.getFormatSource(), drawingMLProcessor, false);
			ds.writeElementWithAttrs(SfntReader.prefixedName("smooth", false), "val",
					Boolean.valueOf(currentChartSeries.getSmooth()));
			writeSeriesExtensions(currentChartSeries, drawingMLProcessor, false);
		}
	}

	/**
	 * Pie series write a marker, data points and optional labels before the cat and val sources,
	 * with no trendlines or error bars.
	 */
	private static void writePieSeries(ArrayList<ChartSeries> chartSeries, OoxmlExportVisitor drawingMLProcessor) throws Exception {
		com.drarorel.tika.asp.words.XmlWriter ds = drawingMLProcessor.getCurrentWriter();
		for (ChartSeries currentChartSeries : chartSeries) {
			ds.writeStartElement(SfntReader.prefixedName("ser", false));
			writeSeriesCommon(currentChartSeries, drawingMLProcessor, false);
			
			SfntReader.writeMarker(currentChartSeries.getDataPointInternal().getMarker(), drawingMLProcessor, false);
			SfntReader.writeSeriesDataPoints(currentChartSeries, drawingMLProcessor, false);
			if (currentChartSeries.hasDataLabels())
				SfntReader.writeDataLabels(currentChartSeries.getDataLabels(), drawingMLProcessor, false);
			
			SfntReader.writeDataSource(SfntReader.prefixedName("cat", false), currentChartSeries.getValuesSource(), drawingMLProcessor, false);
			SfntReader.writeDataSource(SfntReader.prefixedName("val", false), currentChartSeries.getFormatSource(), drawingMLProcessor, false);
			writeSeriesExtensions(currentChartSeries, drawingMLProcessor, false);
		}
	}

	/**
	 * Column series write picture options straight to the writer ds, not through the visitor,
	 * before the data points.
	 */
	private static void writeColumnSeries(ArrayList<ChartSeries> chartSeries, OoxmlExportVisitor drawingMLProcessor) throws Exception {
		com.drarorel.tika.asp.words.XmlWriter ds = drawingMLProcessor.getCurrentWriter();
		for (ChartSeries currentChartSeries : chartSeries) {
			ds.writeStartElement(SfntReader.prefixedName("ser", false));
			writeSeriesCommon(currentChartSeries, drawingMLProcessor, false);
			
			SfntReader.writePictureOptions(currentChartSeries.getDataPointInternal().getExtension(), ds, false);
			SfntReader.writeSeriesDataPoints(currentChartSeries, drawingMLProcessor, false);
			if (currentChartSeries.hasDataLabels())
				SfntReader.writeDataLabels(currentChartSeries.getDataLabels(), drawingMLProcessor, false);
			SfntReader.writeTrendlines(currentChartSeries.getTrendlines(), drawingMLProcessor, false);
			SfntReader.writeErrorBars(currentChartSeries.getPrimaryErrorBars(), drawingMLProcessor, false);
			SfntReader.writeErrorBars(currentChartSeries.getSecondaryErrorBars(), drawingMLProcessor, false);
			
			SfntReader.writeDataSource(SfntReader.prefixedName("cat", false), currentChartSeries.getValuesSource(), drawingMLProcessor, false);
			SfntReader.writeDataSource(SfntReader.prefixedName("val", false), currentChartSeries.getFormatSource(), drawingMLProcessor, false);
			writeSeriesExtensions(currentChartSeries, drawingMLProcessor, false);
		}
	}

	/**
	 * @param chartSeries ArrayList
	 * @param drawingMLProcessor OoxmlExportVisitor
	 * @throws Exception 
	 */
	private static void writeBarSeries(ArrayList<ChartSeries> chartSeries, OoxmlExportVisitor drawingMLProcessor) throws Exception {
		com.drarorel.tika.asp.words.XmlWriter ds = drawingMLProcessor.getCurrentWriter();
		for (ChartSeries currentChartSeries : chartSeries) {
			
			ds.writeStartElement(SfntReader.prefixedName("ser", false));
			writeSeriesCommon(currentChartSeries, drawingMLProcessor, false);
			ds.writeElementWithAttrs(SfntReader.prefixedName("invertIfNegative", false), "val",
					Boolean.valueOf(currentChartSeries.getDataPointInternal().getInvertIfNegative()));
			SfntReader.writePictureOptions(currentChartSeries.getDataPointInternal().getExtension(), ds, false);
			SfntReader.writeSeriesDataPoints(currentChartSeries, drawingMLProcessor, false);
			if (currentChartSeries.hasDataLabels())
				SfntReader.writeDataLabels(currentChartSeries.getDataLabels(), drawingMLProcessor, false);
			SfntReader.writeTrendlines(currentChartSeries.getTrendlines(), drawingMLProcessor, false);
			SfntReader.writeErrorBars(currentChartSeries.getPrimaryErrorBars(), drawingMLProcessor, false);
			SfntReader.writeErrorBars(currentChartSeries.getSecondaryErrorBars(), drawingMLProcessor, false);
			SfntReader.writeDataSource(SfntReader.prefixedName("cat", false), currentChartSeries.getValuesSource(), drawingMLProcessor, false);
			SfntReader.writeDataSource(SfntReader.prefixedName("val", false), currentChartSeries.getFormatSource(), drawingMLProcessor, false);
			
			// shape is written only when the line type is not 6 and differs from raw value 16 of
			// the chart data, so a series matching that chart-wide value writes nothing. The raw
			// value is cast to Integer and unboxed, so it must be present.
			if (currentChartSeries.getLineType() != 6 &&
					currentChartSeries.getLineType() != ((Integer)currentChartSeries.getChart().getChartData().getRawValue(16)).intValue())
				ds.writeElementWithAttrs(SfntReader.prefixedName("shape", false), "val",
						ChartEnumParser.formatShape3D(currentChartSeries.getLineType()));
			writeSeriesExtensions(currentChartSeries, drawingMLProcessor, false);
		}
	}

	/**
	 * ChartEx series use the strict name form and the element name series. Their identity goes
	 * into attributes rather than idx and order children.
	 */
	private static void writeChartExSeries(ArrayList<ChartSeries> chartSeries, OoxmlExportVisitor drawingMLProcessor) throws Exception {
		com.drarorel.tika.asp.words.XmlWriter ds = drawingMLProcessor.getCurrentWriter();
		for (ChartSeries currentChartSeries : chartSeries) {
			ds.writeStartElement(SfntReader.prefixedName("series", true));
			// layoutId comes from the series' chart type, and writeAttributeIfNotEmpty drops it
			// when the formatted value is empty.
			ds.writeAttributeIfNotEmpty("layoutId", ChartEnumParser.formatChartKindEx(currentChartSeries.getChartType()));
			// hidden is written only when it is true.
			if (currentChartSeries.getHidden())
				ds.writeBooleanAttribute("hidden", currentChartSeries.getHidden());
			
			int i;
			// ownerIdx is the parent's position in this same list. A parent missing from the list
			// gives indexOf -1, and the attribute is skipped. For example, a parent at position 2
			// writes ownerIdx 2.
			if (currentChartSeries.getParentSeries() != null && (i = chartSeries.indexOf(currentChartSeries.getParentSeries())) >= 0)
				ds.writeIntAttribute("ownerIdx", i);
			
			ds.writeAttributeIfNotEmpty("uniqueId", currentChartSeries.getNameRef());
			// A negative value means absent for formatIdx here, and likewise for the dataId and
			// axisId elements below.
			if (currentChartSeries.getAxisId() >= 0)
				ds.writeIntAttribute("formatIdx", currentChartSeries.getAxisId());
			
			writeSeriesCommon(currentChartSeries, drawingMLProcessor, true);
			SfntReader.writeValueColors(currentChartSeries.getValueColors(), drawingMLProcessor);
			SfntReader.writeSeriesDataPoints(currentChartSeries, drawingMLProcessor, true);
			if (currentChartSeries.hasDataLabels())
				SfntReader.writeDataLabels(currentChartSeries.getDataLabels(), drawingMLProcessor, true);
			if (currentChartSeries.getChartGroupIndex() >= 0)
				ds.writeElementWithAttrs(SfntReader.prefixedName("dataId", true), "val",
						Integer.valueOf(currentChartSeries.getChartGroupIndex()));
			SfntReader.writeLayoutProperties(currentChartSeries.getLayoutProperties(), drawingMLProcessor);
			if (currentChartSeries.getBubbleIndex() >= 0)
				ds.writeElementWithAttrs(SfntReader.prefixedName("axisId", true), "val", Integer.valueOf(currentChartSeries.getBubbleIndex()));
			writeSeriesExtensions(currentChartSeries, drawingMLProcessor, true);
		}
	}

	/**
	 * strict selects the name form for each element. idx and order are written only in the
	 * non-strict form, which every writer except the ChartEx one uses. The series text is passed
	 * as null when there is no name object.
	 */
	private static void writeSeriesCommon(ChartSeries series, OoxmlExportVisitor drawingMLProcessor, boolean strict) throws Exception {
		com.drarorel.tika.asp.words.XmlWriter ds = drawingMLProcessor.getCurrentWriter();
		if (!strict) {
			ds.writeElementWithAttrs(SfntReader.prefixedName("idx", strict), "val",
					Integer.valueOf(series.getIndex()));
			ds.writeElementWithAttrs(SfntReader.prefixedName("order", strict), "val",
					Integer.valueOf(series.getOrder()));
		}
		SfntReader.writeSeriesText(series.getNameObject() != null ? series.getNameObject().getContent() : null, drawingMLProcessor, strict);
		ChartShapeProperties shapeProperties = series.getDataPointInternal().getFormat();
		SfntReader.writeShapeProperties(shapeProperties, drawingMLProcessor, strict,
				null);
	}

	/**
	 * @param currentChartSeries ChartSeries
	 * @param drawingMLWriter OoxmlExportVisitor
	 * @throws Exception 
	 */
	private static void writeSeriesExtensions(ChartSeries currentChartSeries, OoxmlExportVisitor drawingMLWriter, boolean strict)
			throws Exception {
		// Writes the extension list when there is one, then closes the element opened by the
		// caller. The closing name must match the opening one: ser for standard series and series
		// for ChartEx, both chosen by strict.
		EndMarkerMap extensions;
		if ((extensions = currentChartSeries.getExtensions()) != null)
			ExtensionListWriter.writeExtensionList(SfntReader.namespacePrefix(strict), extensions, drawingMLWriter);
		com.drarorel.tika.asp.words.XmlWriter ds = drawingMLWriter.getCurrentWriter();
		String name = strict ? "series" : "ser";
		ds.closeElementNamed(SfntReader.prefixedName(name, strict));
	}

	/**
	 * Opens a:graphic and a:graphicData only when isGraphicDataNeeded is true, then writes the
	 * start of the shape for its kind. writeDrawingGraphicEnd undoes this in reverse order and
	 * calls isGraphicDataNeeded again. So the node's place in the tree must not change between the
	 * two calls, or the wrapper elements would be unbalanced.
	 */
	static void writeDrawingGraphicStart(ShapeBase node, OoxmlExportVisitor visitor) throws Exception {
		if (isGraphicDataNeeded(node)) {
			WordXmlWriter writer = visitor.getCurrentWriter();
			// Strict compliance switches the namespace URIs used for both the a prefix and the
			// graphicData uri.
			boolean useStrict = (visitor.getCompliance() == OoxmlCompliance.ISO_29500_2008_STRICT);
			writer.writeStartElement("a:graphic");
			writer.writeAttributeIfNotEmpty("xmlns:a", OoxmlNamespaces.lookupNamespace(6, useStrict));
			writer.writeStartElement("a:graphicData");
			writer.writeAttributeIfNotEmpty("uri", DrawingMlNamespaces.namespaceFor(node.getShapeData().getShapeKind(), useStrict));
		} 
		writeShapeByType(node, visitor);
	}

	static void writeDrawingGraphicEnd(ShapeBase node, OoxmlExportVisitor visitor) throws Exception {
		writeShapeEndByType(node, visitor);
		if (isGraphicDataNeeded(node)) {
			visitor.getCurrentWriter().closeElementNamed("a:graphicData");
			visitor.getCurrentWriter().closeElementNamed("a:graphic");
		} 
	}

	/**
	 * True for top-level shapes and for shapes whose parent is a group shape of kind 12. A
	 * non-top-level node must have a parent, because getParentNode is read without a null check.
	 */
	private static boolean isGraphicDataNeeded(ShapeBase node) {
		if (node.isTopLevel())
			return true;
		CompositeNode parent = node.getParentNode();
		if (parent.getNodeType() == NodeType.GROUP_SHAPE) {
			ShapeBase shapeParent = (ShapeBase)parent;
			if (shapeParent.getShapeData() != null && shapeParent.getShapeData().getShapeKind() == 12)
				return true; 
		} 
		return false;
	}

	/**
	 * @param node ShapeBase
	 * @param visitor OoxmlExportVisitor
	 * @throws Exception 
	 */
	private static void writeShapeByType(ShapeBase node, OoxmlExportVisitor visitor) throws Exception {
		ShapeWrapper shapeData = node.getShapeData();
		switch (shapeData.getShapeKind()) {
			case 0:
			case 1:
			case 8:
				AutoNumHelper.writeShape(node, visitor);
				break;
			case 2:
				writePicture(node, visitor);
				break;
			case 3:
			case 9:
				GroupShapeWriter.writeGroupStart(node, visitor);
				break;
			case 5:
			case 10:
				NodeUtils.writeShapeGroup(node, visitor);
				break;
			case 6:
			case 13:
				NodeUtils.writeShapeLink(node, visitor);
				break;
			case 7:
				NodeUtils.writeShapeData(node.getShapeData(), visitor);
				break;
			case 11:
				SfntReader.writeContentPart(node, visitor);
				break;
			case 12:
				OoxmlPartWriter.writeGraphicFrame(node, visitor);
				break;
			default:
				throw new IllegalArgumentException("Unexpected DrawingML type.");
		}
	}

	/**
	 * @param node ShapeBase
	 * @param visitor OoxmlExportVisitor
	 * @throws Exception 
	 */
	private static void writeShapeEndByType(ShapeBase node, OoxmlExportVisitor visitor) throws Exception {
		ShapeWrapper shapeData = node.getShapeData();
		switch (shapeData.getShapeKind()) {
			case 0:
			case 1:
			case 8:
				AutoNumHelper.writeTextBox(node, visitor);
				break;
			case 2:
			case 6:
			case 7:
			case 11:
			case 13:
				break;
			case 3:
			case 9:
				visitor.getCurrentWriter().endElement();
				break;
			case 5:
			case 10:
				visitor.getCurrentWriter().endElement();
				break;
			case 12:
				OoxmlPartWriter.writeShapeExtensions(visitor, node);
				break;
			default:
				throw new IllegalArgumentException("Unexpected DrawingML type.");
		}
	}

	/**
	 * @param node ShapeBase
	 * @param visitor OoxmlExportVisitor
	 * @throws Exception 
	 */
	static void writePicture(ShapeBase node, OoxmlExportVisitor visitor) throws Exception {
		ShapeWrapper shapeData;
		if ((shapeData = node.getShapeData()).getShapeKind() != 2)
			throw new IllegalArgumentException("Unexpected Dml node type.");
		
		String prefix = "pic";
		ShapeBase topLevelShape;
		if ((topLevelShape = node.getTopLevelShape()) != null &&
				topLevelShape.getShapeData().getShapeKind() == 5)
			prefix = "a";
		
		// For example, the default prefix gives pic:pic, and a top-level shape of kind 5 gives
		// a:pic.
		String ds = MessageFormatter.format("{0}:pic", prefix);
		BlipFill drawingMLInterface = (BlipFill)shapeData;
		WordXmlWriter writer = visitor.getCurrentWriter();
		boolean useStrict = (visitor.getCompliance() == OoxmlCompliance.ISO_29500_2008_STRICT);
		writer.writeStartElement(ds);
		writer.writeAttributeIfNotEmpty("xmlns:pic", DrawingMlNamespaces.namespaceFor(drawingMLInterface.getShapeKind(), useStrict));
		NodeUtils.writeShapeDataNamed(prefix, (ShapeWrapper)drawingMLInterface, visitor);
		NodeUtils.writePictureData(prefix, drawingMLInterface.getPictureData(), visitor);
		NodeUtils.writeShapeSettings(prefix, (ShapePropertiesHolder)drawingMLInterface, visitor);
		ExtensionListWriter.writeExtensionList(drawingMLInterface.getExtensions(), visitor);
		SfntReader.writeDmlNode(drawingMLInterface, visitor);
		writer.closeElementNamed(ds);
	}

	/**
	 * Creates styles.xml and writes docDefaults, latentStyles and each style, in that order,
	 * before ending the document. pushWriter must come before the helpers because they all write
	 * through getCurrentWriter, and popWriter restores the previous writer afterwards.
	 */
	static void writeStylesPart(OoxmlExportVisitor visitor) throws Exception {
		com.drarorel.tika.asp.words.XmlWriter ds = visitor.createPart("styles.xml", "application/vnd.openxmlformats-officedocument.wordprocessingml.styles+xml", visitor.getNameProvider().getStylesRelationship());
		visitor.pushWriter(ds);
		ds.writeStylesRoot();
		writeDocDefaults(visitor);
		writeLatentStyles(visitor);
		writeAllStyles(visitor);
		ds.endDocument();
		visitor.popWriter();
	}

	private static void writeDocDefaults(OoxmlExportVisitor visitor) throws Exception {
		StyleCollection styles = visitor.getDocument().getStyles();
		com.drarorel.tika.asp.words.XmlWriter ds;
		(ds = visitor.getCurrentWriter()).writeStartElement("w:docDefaults");
		ds.writeStartElement("w:rPrDefault");
		// The default run attributes are passed as both arguments of writeRunAttrs.
		EffectApplier.writeRunAttrs(styles.getDefaultRunAttributes(), styles.getDefaultRunAttributes(), visitor);
		ds.endElement();
		ds.writeStartElement("w:pPrDefault");
		ParagraphStyleWriter.writeParagraphProperties(styles.getDefaultParagraphAttributes(), visitor);
		ds.endElement();
		// Closes w:docDefaults. The two earlier endElement calls closed rPrDefault and pPrDefault.
		ds.endElement();
	}

	/**
	 * Writes the defaults as attributes of w:latentStyles. It then writes one w:lsdException per
	 * entry that has a built-in name, carrying only the attributes that differ from those
	 * defaults.
	 */
	private static void writeLatentStyles(OoxmlExportVisitor visitor) {
		DocumentBase document;
		StyleDefaults latentStyles = (document = visitor.getDocument()).getStyles().getExtraData();
		com.drarorel.tika.asp.words.XmlWriter ds;
		(ds = visitor.getCurrentWriter()).writeStartElement("w:latentStyles");
		ds.writeBooleanAttribute("w:defLockedState", latentStyles.isHeaderRow());
		ds.writeIntAttribute("w:defUIPriority", latentStyles.getStyleLimit());
		ds.writeBooleanAttribute("w:defSemiHidden", latentStyles.isFirstColumn());
		ds.writeBooleanAttribute("w:defUnhideWhenUsed", latentStyles.isBandedRows());
		ds.writeBooleanAttribute("w:defQFormat", latentStyles.isTotalRow());
		ds.writeIntAttribute("w:count", latentStyles.getStyleCount());
		// An empty entry list calls resetAlternate. The loop condition then reads getCount again,
		// so it sees whatever the reset leaves.
		if (latentStyles.getStyles().getCount() <= 0)
			latentStyles.resetAlternate();
		
		for (int j = 0; j < latentStyles.getStyles().getCount(); j++) {
			LatentStyleEntry styleProperties = latentStyles.getStyles().getAt(j);
			String name;
			// ValueParser is given "" as its second argument here, and an entry whose name comes
			// back empty writes no element.
			if (!StringUtil2.isNotEmpty(name = ValueParser.getBuiltInName(styleProperties.getStyleIdentifier(), "")))
				continue;
			ds.writeStartElement("w:lsdException");
			ds.writeAttribute("w:name", name);
			// Each check must pair with the default written under the same attribute name. For
			// example, w:locked compares isHidden with isHeaderRow.
			if (styleProperties.isHidden() != latentStyles.isHeaderRow())
				ds.writeBooleanAttribute("w:locked", styleProperties.isHidden());
			
			if (styleProperties.isQuickFormat() != latentStyles.isFirstColumn())
				ds.writeBooleanAttribute("w:semiHidden", styleProperties.isQuickFormat());
			
			if (styleProperties.getPriority() != latentStyles.getStyleLimit())
				ds.writeIntAttribute("w:uiPriority", styleProperties.getPriority());
			
			if (styleProperties.isLocked() != latentStyles.isBandedRows())
				ds.writeBooleanAttribute("w:unhideWhenUsed", styleProperties.isLocked());
			
			if (styleProperties.isSemiHidden() != latentStyles.isTotalRow())
				ds.writeBooleanAttribute("w:qFormat", styleProperties.isSemiHidden());
			
			ds.endElement();
		}
		ds.endElement();
	}

	/**
	 * Writes the styles in collection order. writeStyle skips any style that StyleUtils.isWritable
	 * rejects.
	 */
	private static void writeAllStyles(OoxmlExportVisitor visitor) throws Exception {
		StyleCollection styles = visitor.getDocument().getStyles();
		for (int i = 0; i < styles.getCount(); i++)
			writeStyle(visitor, styles.get(i));
	}

	/**
	 * Writes one w:style in a fixed order: the type, default and custom flags, id, name, aliases,
	 * basedOn, next and link, then flag elements, rsid, paragraph and run properties, and finally
	 * the table sections for table styles.
	 */
	private static void writeStyle(OoxmlExportVisitor visitor, Style style) throws Exception {
		if (!StyleUtils.isWritable(style, visitor.getDocument().getWarningCallback(), 9))
			return;
		
		com.drarorel.tika.asp.words.XmlWriter ds;
		(ds = visitor.getCurrentWriter()).writeStartElement("w:style");
		ds.writeAttribute("w:type", SdtEnumParser.typeName(style.getType()));
		// Identifiers 0, 65, 105 and 107 get w:default and 4094 gets w:customStyle. All others get
		// neither attribute.
		switch (style.getStyleIdentifier()) {
			case 0:
			case 65:
			case 105:
			case 107:
				ds.writeAttribute("w:default", "1");
				break;
			case 4094:
				ds.writeAttribute("w:customStyle", "1");
				break;
		}
		// Ids come from the visitor by index, so basedOn, next and link name the same id that the
		// referenced style writes as its own w:styleId.
		ds.writeAttribute("w:styleId", visitor.getStyleIdByIndex(style.getIndex()));
		ds.writeOptionalValue("w:name", ValueParser.getBuiltInName(style.getStyleIdentifier(), style.getName()));
		ds.writeStringValue("w:aliases", style.getStyles().getUniqueName(style, false));
		if (StyleUtils.isValidIndex(style.getBasedOnIndex()))
			ds.writeStringValue("w:basedOn", visitor.getStyleIdByIndex(style.getBasedOnIndex()));
		
		// next is skipped when a style names itself as next, and also when the index is invalid.
		if (style.getNextStyleIndex() != style.getIndex() && StyleUtils.isValidIndex(style.getNextStyleIndex()))
			ds.writeStringValue("w:next", visitor.getStyleIdByIndex(style.getNextStyleIndex()));
		
		if (StyleUtils.isValidIndex(style.getLinkedStyleIndex()))
			ds.writeStringValue("w:link", visitor.getStyleIdByIndex(style.getLinkedStyleIndex()));
		
		// Each writeEmptyIfTrue writes its element only when the flag is true.
		ds.writeEmptyIfTrue("w:autoRedefine", style.isPrimaryFlag());
		ds.writeEmptyIfTrue("w:hidden", style.getHidden());
		ds.writeIntValue("w:uiPriority", style.getUiPriority());
		ds.writeEmptyIfTrue("w:semiHidden", style.isSemiHiddenFlag());
		ds.writeEmptyIfTrue("w:unhideWhenUsed", style.isLocked());
		ds.writeEmptyIfTrue("w:qFormat", style.isQuickStyle());
		ds.writeEmptyIfTrue("w:locked", style.isUnhideWhenUsed());
		ds.writeEmptyIfTrue("w:personal", style.isAuxFlagF());
		ds.writeEmptyIfTrue("w:personalCompose", style.isPersonalFlag());
		ds.writeEmptyIfTrue("w:personalReply", style.isRsidFlag());
		// rsid is written only when non-zero, as text from SdtLockMode.toHexString.
		if (style.getAuxIndex() != 0)
			ds.writeStringValue("w:rsid", SdtLockMode.toHexString(style.getAuxIndex()));
		
		// Removes key 1140 from the paragraph properties when its tab-stop collection exists but
		// holds no entries. A null collection is left alone. This changes the style itself before
		// its properties are written.
		if (style.getParagraphProps().getTabStops() != null && style.getParagraphProps().getTabStops().getCount() <= 0)
			style.getParagraphProps().remove(1140);
		
		// Character styles get no paragraph properties. Every written style gets run properties.
		if (style.getType() != StyleType.CHARACTER)
			ParagraphStyleWriter.writeParagraphProperties(style.getParagraphProps(), visitor);
		 
		EffectApplier.writeRunAttrs(style.getRunProps(), style, visitor);
		// Table styles add table, row and cell properties and one w:tblStylePr per conditional
		// style, all before the closing endElement.
		if (style.getType() == StyleType.TABLE) {
			TableStyle tableStyle;
			TablePropertiesWriter.writeTable((tableStyle = (TableStyle)style).getTableProperties(), true, true, visitor);
			TablePropertiesWriter.writeTable(tableStyle.getRowProperties(), false, true, visitor);
			NodeUtils.writeCellAttributes(tableStyle.getCellProperties(), visitor);
			for (ConditionalStyle conditionalStyle : tableStyle.getConditionalStyles().getAllStyles()) {
				writeConditionalStyle(conditionalStyle, visitor);
			}
		} 
		ds.endElement();
	}

	/**
	 * Writes one w:tblStylePr and includes each property group only when its has check passes.
	 */
	private static void writeConditionalStyle(ConditionalStyle conditionalStyle, OoxmlExportVisitor drawingMLProcessor) throws Exception {
		com.drarorel.tika.asp.words.XmlWriter ds;
		(ds = drawingMLProcessor.getCurrentWriter()).writeStartElement("w:tblStylePr");
		ds.writeAttributeIfNotEmpty("w:type", ValueParser.formatConditionType(conditionalStyle.getOverrideType()));
		if (conditionalStyle.hasParaAttrs())
			ParagraphStyleWriter.writeParagraphProperties(conditionalStyle.getParaAttrs(), drawingMLProcessor);
		 
		if (conditionalStyle.hasRunAttrs())
			EffectApplier.writeRunAttrs(conditionalStyle.getRunAttrs(), conditionalStyle.getRunAttrs(), drawingMLProcessor);
		 
		// Shading attributes are written when either shading or border attributes exist, so a
		// conditional style with borders alone still gets this table-properties block.
		if (conditionalStyle.hasShadingAttrs() || conditionalStyle
				.hasBorderAttrs())
			TablePropertiesWriter.writeTable(conditionalStyle.getShadingAttrs(), true, true, drawingMLProcessor);
		
		if (conditionalStyle.hasCellAttrs())
			TablePropertiesWriter.writeTable(conditionalStyle.getCellAttrs(), false, true, drawingMLProcessor);
		
		if (conditionalStyle.hasBorderAttrs())
			NodeUtils.writeCellAttributes(conditionalStyle.getBorderAttrs(), drawingMLProcessor);
		
		ds.endElement();
	}

	/**
	 * Does nothing unless the document has macros. The project part is written first because its
	 * handle is the parent of the signature and data parts.
	 */
	static void writeVbaParts(MainDocumentWriter mainDocumentWriter) throws Exception {
		if (!mainDocumentWriter.getDocument().hasMacros())
			return;
		
		PartHandle partHandle = writeVbaProjectPart(mainDocumentWriter);
		writeVbaSignaturePart(mainDocumentWriter, partHandle);
		writeVbaDataPart(mainDocumentWriter, partHandle);
	}

	private static PartHandle writeVbaProjectPart(MainDocumentWriter docxWriter) throws Exception {
		PartHandle part = docxWriter.getPackage().addPart(docxWriter
				.getMainPart(), "vbaProject.bin", "application/vnd.ms-office.vbaProject", docxWriter
				.getNameProvider().getVbaRelationship());
		// The VBA project is rebuilt into a storage, and that storage is saved into the new part's
		// stream.
		PackageKeyStream generator = new PackageKeyStream(docxWriter.getDocument().getVbaProject().buildStorage());
		generator.save(part.getStream());
		return part;
	}

	/**
	 * Writes no part when there is no VBA project or no signature.
	 */
	private static void writeVbaSignaturePart(MainDocumentWriter docxWriter, PartHandle parentPart) throws Exception {
		if (docxWriter.getDocument().getVbaProject() == null)
			return;
		byte[] signature;
		if ((signature = docxWriter.getDocument().getVbaProject().getSignature()) == null)
			return;
		
		PartHandle part = docxWriter.getPackage().addPart(parentPart, "vbaProjectSignature.bin", "application/vnd.ms-office.vbaProjectSignature", docxWriter
				.getNameProvider().getVbaSignatureRelationship());
		
		// The first 8 bytes of the stored signature are left out. For example, a 100-byte array
		// writes 92 bytes.
		part.getStream().write(signature, 8, signature.length - 8);
	}

	/**
	 * Writes vbaData.xml only when event flags are set or macro names are pending.
	 */
	private static void writeVbaDataPart(MainDocumentWriter docxWriter, PartHandle parentPart) throws Exception {
		Document doc;
		if (!hasDocEvents(doc = docxWriter.getDocument()) && !hasMacroNames(doc))
			return;
		
		// createPartWriter stores the created part in this holder.
		Ref refPart = new Ref<>(null);
		com.drarorel.tika.asp.words.XmlWriter ds = docxWriter.createPartWriter(parentPart, "vbaData.xml", "application/vnd.ms-word.vbaData+xml", docxWriter
				.getNameProvider().getVbaDataRelationship(), refPart);
		
		refPart.get();
		// Inside the vbaSuppData root, docEvents comes before mcds, and each is written only when
		// it has content.
		ds.writeDocumentRoot("wne:vbaSuppData");
		writeDocEvents(docxWriter.getDocument(), ds);
		writeMacroNames(docxWriter.getDocument(), ds);
		ds.endDocument();
	}

	/**
	 * True only when a VBA project exists and its pending string list is non-null and non-empty.
	 */
	private static boolean hasMacroNames(Document doc) {
		if (doc.getVbaProject() == null)
			return false; 
		ArrayList<String> m;
		if ((m = doc.getVbaProject().getPendingStrings()) != null && m.size() > 0)
			return true;
		return false;
	}

	/**
	 * Any non-zero macro flag value counts as having document events.
	 */
	private static boolean hasDocEvents(Document doc) {
		if (doc.getMacroFlags() != 0)
			return true; 
		return false;
	}

	/**
	 * Writes one empty element for each listed bit that is set. Bits outside the listed masks,
	 * such as 64, 128 and those above 16384, are ignored. For example, flags 6 = 2 + 4 give
	 * eventDocOpen and eventDocClose.
	 */
	private static void writeDocEvents(Document doc, XmlWriter writer) {
		if (!hasDocEvents(doc))
			return;
		
		writer.writeStartElement("wne:docEvents");
		int flag;
		writeEventFlag(flag = doc.getMacroFlags(), 1, "wne:eventDocNew", writer);
		writeEventFlag(flag, 2, "wne:eventDocOpen", writer);
		writeEventFlag(flag, 4, "wne:eventDocClose", writer);
		writeEventFlag(flag, 8, "wne:eventDocSync", writer);
		writeEventFlag(flag, 16, "wne:eventDocXmlAfterInsert", writer);
		writeEventFlag(flag, 32, "wne:eventDocXmlBeforeDelete", writer);
		writeEventFlag(flag, 256, "wne:eventDocContentControlAfterInsert", writer);
		writeEventFlag(flag, 512, "wne:eventDocContentControlBeforeDelete", writer);
		writeEventFlag(flag, 1024, "wne:eventDocContentControlOnExit", writer);
		writeEventFlag(flag, 2048, "wne:eventDocContentControlOnEnter", writer);
		writeEventFlag(flag, 4096, "wne:eventDocStoreUpdate", writer);
		writeEventFlag(flag, 8192, "wne:eventDocContentControlContentUpdate", writer);
		writeEventFlag(flag, 16384, "wne:eventDocBuildingBlockAfterInsert", writer);
		
		writer.endElement();
	}

	/**
	 * Each mask is a single bit, so the test checks one event.
	 */
	private static void writeEventFlag(int flag, int mask, String wne, XmlWriter writer) {
		if ((flag & mask) != 0)
			writer.writeEmptyElement(wne);
	}

	/**
	 * Writes one wne:mcd per pending name: macroName holds the upper-cased form, name the
	 * original, and bEncrypt and cmg fixed values.
	 */
	private static void writeMacroNames(Document doc, WordXmlWriter writer) {
		if (!hasMacroNames(doc))
			return;
		
		ArrayList<String> macroNames = doc.getVbaProject().getPendingStrings();
		writer.writeStartElement("wne:mcds");
		for (String macroName : macroNames) {
			writer.writeStartElement("wne:mcd");
			writer.writeAttributeIfNotEmpty("wne:macroName", macroName.toUpperCase());
			writer.writeAttributeIfNotEmpty("wne:name", macroName);
			writer.writeAttributeIfNotEmpty("wne:bEncrypt", "00");
			writer.writeAttributeIfNotEmpty("wne:cmg", "56");
			writer.endElement();
		}
		writer.endElement();
	}

	/**
	 * Writes the RTF header control words, the default font slots and, if present, the theme
	 * languages. Then come the font table, the stylesheet part, the file table, the buffered
	 * stylesheet and list table, the color table, list overrides and the info group, in that
	 * order.
	 */
	static void writeRtfDocument(RtfWriterContext rt) throws Exception {
		RtfTokenWriter rtfWriter2;
		(rtfWriter2 = rt.getWriter()).writeControlWord("\\rtf1");
		rtfWriter2.writeControlWord("\\ansi");
		rtfWriter2.writeControlWord("\\ansicpg1252");
		rtfWriter2.writeControlWord("\\uc0");
		StyleCollection styles;
		RunAttrCollection style = (styles = rt.getDocument().getStyles()).getDefaultRunAttributes();
		// The East Asian slot falls back to a fixed font name given to resolveFontIndex. The other
		// slots use getFontIndex directly, and \deff uses the font stored under key 230 of the
		// default run attributes.
		rtfWriter2.writeControlWordValue("\\stshfdbch", rt.resolveFontIndex(style.getEastAsiaFont(), "MS Mincho"));
		rtfWriter2.writeControlWordValue("\\stshfloch", rt.getFontIndex(style.getAsciiFont()));
		rtfWriter2.writeControlWordValue("\\stshfhich", rt.getFontIndex(style.getHighAnsiFont()));
		rtfWriter2.writeControlWordValue("\\stshfbi", rt.getFontIndex(style.getComplexScriptFont()));
		rtfWriter2.writeControlWordValue("\\deff", rt.getFontIndex((FontRef)styles.getDefaultRunAttributes().get(230)));
		rtfWriter2.writeControlWord("\\adeff0");
		if (rt.hasThemeFonts())
			writeRtfThemeLanguages(rt);
		 
		// Font options are applied before the stylesheet and list table are rendered into the
		// buffer and before the font table is written.
		applyFontInfo(rt.getDocument());
		// The stylesheet and list table are rendered now, before the font table, but their bytes
		// are written out later, after the file table.
		ByteBuffer2 byteBuffer = captureRtfBody(rt);
		OoxmlPartWriter.writeFontTable(rt);
		NodeUtils.writeStyleSheetPart(rt);
		SfntReader.writeFileTable(rt);
		// Flushing first makes the tokens already queued reach the output ahead of the buffered
		// bytes.
		rtfWriter2.flush();
		rtfWriter2.getOutput().writeElement(byteBuffer);
		NodeUtils.writeColorTable(rt);
		NodeUtils.writeListOverrides(rt);
		NodeUtils.writeInfoGroup(rt);
		// Paragraph groups are written only when the document holder enables them.
		if (rt.getDocumentHolder().paragraphGroupsEnabled)
			FieldBookmarkHelper.writeParagraphGroups(rt);
		
		// The generator destination is written only when the save option asks for it, between two
		// line breaks.
		if (rt.getSaveOptions().getExportGeneratorName()) {
			rtfWriter2.newLine();
			rtfWriter2.writeNamedEntry("\\*\\generator", "Aspose.Words for Java 21.1.0");
			rtfWriter2.newLine();
		} 
	}

	/**
	 * Writes the three theme language control words, skipping each one whose value is 1024.
	 */
	private static void writeRtfThemeLanguages(RtfWriterContext rt) throws Exception {
		StyleOptions styleOptions = rt.getDocument().getDisplaySettings().styleOptions;
		writeRtfThemeLang(rt, styleOptions.themeLang, "\\themelang");
		writeRtfThemeLang(rt, styleOptions.themeLangFe, "\\themelangfe");
		writeRtfThemeLang(rt, styleOptions.themeLangCs, "\\themelangcs");
	}

	private static void writeRtfThemeLang(RtfWriterContext rt, int language, String keyword) throws Exception {
		if (language != 1024)
			rt.getWriter().writeControlWordValue(keyword, language); 
	}

	private static void applyFontInfo(DocumentBase document) {
		document.getFontInfos().applyOptions(document.getDisplaySettings());
	}

	/**
	 * Sends the writer's output into a fresh buffer, renders the stylesheet and list table there,
	 * then restores the original output. The first flush sends pending tokens to the original
	 * output so they are not captured. The second flush moves all rendered content into the buffer
	 * before the switch back.
	 */
	private static ByteBuffer2 captureRtfBody(RtfWriterContext rt) throws Exception {
		RtfTokenWriter rtfWriter2;
		(rtfWriter2 = rt.getWriter()).flush();
		RtfOutputWriter rtfOutput = rtfWriter2.getOutput();
		ByteBuffer2 buffer = new ByteBuffer2();
		rtfWriter2.setOutput(new BufferedRtfWriter(buffer));
		RtfStyleSheetWriter styleSheetWriter;
		(styleSheetWriter = new RtfStyleSheetWriter()).writeStylesheet(rt);
		ListTableWriter listTableWriter;
		(listTableWriter = new ListTableWriter()).write(rt);
		rtfWriter2.flush();
		rtfWriter2.setOutput(rtfOutput);
		return buffer;
	}

	/**
	 * Maps theme font values to names. Combined values add a group value (65536 or 131072) to a
	 * script value from 1 to 4, for example 131075 = 131072 + 3 gives MinorEastAsia. Any value not
	 * listed throws IllegalArgumentException.
	 */
	static String toString(int enumValue) {
		switch (enumValue) {
			case 0:
				return "None";
			case 65536:
				return "Major";
			case 131072:
				return "Minor";
			case 1:
				return "Ascii";
			case 2:
				return "Bidi";
			case 3:
				return "EastAsia";
			case 4:
				return "HAnsi";
			case 16711680:
				return "GroupMask";
			case 65535:
				return "RegionMask";
			case 65537:
				return "MajorAscii";
			case 65538:
				return "MajorBidi";
			case 65539:
				return "MajorEastAsia";
			case 65540:
				return "MajorHAnsi";
			case 131073:
				return "MinorAscii";
			case 131074:
				return "MinorBidi";
			case 131075:
				return "MinorEastAsia";
			case 131076:
				return "MinorHAnsi";
		} 
		throw new IllegalArgumentException(
				"Specified argument was out of the range of valid values.\r\nParameter name: Unknown ThemeFont value, please update ThemeFontHelper.ToString().");
	}
}
