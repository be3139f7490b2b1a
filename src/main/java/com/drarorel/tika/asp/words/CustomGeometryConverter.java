/*
 * Turns a legacy shape's stored path commands, packed coordinates and text-box guide data into a
 * ShapeGeometry. When the shape type has no custom path, it loads a preset geometry instead and
 * rewrites that preset's adjustment values from the shape's own attributes. convert creates a
 * private instance per call because the path walk keeps mutable cursor state: the current command,
 * the coordinate array, the read index and the last point read. Each command handler pulls its
 * points in order through nextCoord, so handlers must run in command order. Static helpers for
 * presets and text insets read or update shape attributes directly, and a static table maps shape
 * types to default adjustments.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Arc;
import com.drarorel.tika.asp.words.internal.ArcPathList;
import com.drarorel.tika.asp.words.internal.CurveSegment;
import com.drarorel.tika.asp.words.internal.DoubleUtil;
import com.drarorel.tika.asp.words.internal.FixedPoint;
import com.drarorel.tika.asp.words.internal.FloatUtil;
import com.drarorel.tika.asp.words.internal.GeometryUtil;
import com.drarorel.tika.asp.words.internal.IdMap2;
import com.drarorel.tika.asp.words.internal.IntKeyMap;
import com.drarorel.tika.asp.words.internal.IntParser;
import com.drarorel.tika.asp.words.internal.MathUtil;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.RectF;
import com.drarorel.tika.asp.words.internal.Transform;
import java.util.ArrayList;

// Converts the path and adjustment data of legacy shapes into shape geometry
final class CustomGeometryConverter {
	// region Constructors

	private CustomGeometryConverter(ShapeBase shape) {
		// Only the shape is set here, so coordValues_ stays null until convertShape fills it.
		shape_ = shape;
	}

	// endregion

	// region Public Methods

	static ShapeGeometry convert(ShapeBase shape) throws Exception {
		// A fresh converter per call keeps the cursor fields from carrying over between shapes;
		// the result is null when neither a custom path nor a parsed preset applies.
		return new CustomGeometryConverter(shape).convertShape();
	}

	// endregion

	// region Private Methods

	private ShapeGeometry convertShape() throws Exception {
		// Stays null unless one of the branches below builds or parses a geometry.
		ShapeGeometry src = null;

		if (hasCustomGeometry()) {
			// Commands and points come from two separate shape attributes, and either may be
			// absent.
			PathCommand[] segments = (PathCommand[])shape_.fetchShapeAttr(326);
			// The same coordCounts array is used for the coordinate conversion here and again for
			// the guide bounds in writeGuides.
			int[] coordCounts = NodeUtils.buildGlueIndexMap((Shape)shape_);

			coordValues_ = NodeUtils.toCoordValues((ShapePoint[])shape_.fetchShapeAttr(325), coordCounts);

			// Missing commands or coordinates fall back to an image-based geometry, which may
			// itself be null.
			if (segments == null || coordValues_ == null) {
				src = buildImageFallback();
			} else {
				src = new ShapeGeometry();

				// Convert path geometry
				ShapeExtent dstPath = newPathWithSize();

				// The read index into coordValues_ is never reset between commands, so a handler
				// that consumes the wrong number of points shifts every later command.
				for (int i = 0; i < segments.length; i++) {
					pathCommand_ = segments[i];

					switch (pathCommand_.getType()) {
					// These command types are skipped without reading any coordinates.
					case -1:
					case 160:
					case 169:
					case 172:
					case 173:
					case 174:
					case 175:
					case 176:
					case 177:
					case 178:
					case 179:
					case 180:
					case 181:
					case 182:
						break;
					case 0: {
						// Each move also updates currentCoord_, which later arc commands use as
						// their starting point.
						addMoveTos(dstPath);
						break;
					}

					case 1: {
						addCubicTos(dstPath);
						break;
					}

					case 2: {
						// Reads exactly one point, whatever the command's count.
						addLineTos(dstPath);
						break;
					}

					case 3:
						// Closing adds an item but reads no coordinate.
						dstPath.addItem(new CloseElement());
						break;
					case 4:
						// A path is attached to the geometry only here; the replacement path gets
						// the same width and height.
						src.addPath(dstPath);
						dstPath = newPathWithSize();
						break;
					case 170: {
						// Overwrites the flags value 5 given by newPathWithSize.
						dstPath.setFlags(4);
						break;
					}

					case 171: {
						dstPath.setVisible(false);
						break;
					}

					case 167: {
						// Quadrant arcs take one point each and alternate direction, starting
						// clockwise for this type and counter-clockwise for the next.
						addQuadrantArcs(dstPath, true);
						break;
					}

					case 168: {
						addQuadrantArcs(dstPath, false);
						break;
					}

					case 161: {
						// The flag lets even the first arc get an explicit start segment when it
						// does not begin at currentCoord_.
						addArcTos(dstPath, true);
						break;
					}

					case 162: {
						addArcTos(dstPath, false);
						break;
					}

					case 163: {
						// The second argument goes straight to GeometryUtil.createArc; the third
						// controls the first arc's start segment, as in addArcTos.
						addSweepArcTos(dstPath, 1, true);
						break;
					}

					case 164: {
						addSweepArcTos(dstPath, 1, false);
						break;
					}

					case 165: {
						addSweepArcTos(dstPath, 0, true);
						break;
					}

					case 166: {
						addSweepArcTos(dstPath, 0, false);
						break;
					}

					default:
						// An unknown command type aborts the whole conversion instead of being
						// skipped.
						throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: pathInfo");
					}
				}

				// Compute the text rectangle
				writeGuides((QuadFlags[])shape_.fetchShapeAttr(343), coordCounts, src);
			}
		} else if ((src = GeometryParser.parsePreset(ValueParser.toPresetName(shape_.getShapeType()))) != null && !shape_.isWordArt()) {
			// src is assigned inside the condition, so a WordArt shape still returns the parsed
			// preset, only without its adjustments rewritten from shape attributes.
			applyPreset(shape_, src.getGuides());
		}

		return src;
	}

	private ShapeGeometry buildImageFallback() throws Exception {
		ShapeGeometry src = null;

		// Without an image there is nothing to fall back to, so the shape gets no geometry.
		if (!((Shape)shape_).hasImage()) {
			return null;
		}

		ShapePoint[] vertices = (ShapePoint[])shape_.fetchShapeAttr(337);
		ShapeFormula[] adjust3Values = (ShapeFormula[])shape_.fetchShapeAttr(342);

		// A plain rect preset is used only when both attributes are absent or empty; content in
		// either one leads to a warning and a null result.
		if ((vertices == null || vertices.length <= 0) && (adjust3Values == null || adjust3Values.length <= 0)) {
			// Assume a simple rectangular picture
			src = new ShapeGeometry();
			src.setPresetName("rect");
		} else {
			NodeUtils.reportWarning(shape_.getDocument().getWarningCallback(), 1, 4,
					"Unsupported geometry of the custom shape with image.");
		}

		return src;
	}

	private void writeGuides(QuadFlags[] segmentInfo, int[] coordCounts, ShapeGeometry src) {
		// With no guide sets, the text rectangle covers the whole shape, from 0,0 to the r and b
		// references.
		if (segmentInfo != null && segmentInfo.length > 0) {
			QuadFlags quad = selectGuideSet(segmentInfo, coordCounts);
			// The builder starts numbering from the highest guide index already found in src.
			int tId = ShapeFormulaBuilder.findMaxTIndex(src.getGuides()); // Find max guide index

			ShapeFormulaBuilder builder = new ShapeFormulaBuilder((Shape)shape_, tId);
			// Each edge becomes one scaling guide: left and right scale by width, top and bottom
			// by height.
			String left = writeGuideValue(builder, src, quad.minX, true);
			String top = writeGuideValue(builder, src, quad.minY, false);
			String right = writeGuideValue(builder, src, quad.maxX, true);
			String bottom = writeGuideValue(builder, src, quad.maxY, false);

			src.setTextRect(new RectangleSpec(left, top, right, bottom));
		} else {
			// Use full rectangle
			src.setTextRect(new RectangleSpec("0", "0", "r", "b"));
		}
	}

	private QuadFlags selectGuideSet(QuadFlags[] segmentInfo, int[] coordCounts) {
		Shape shape = (Shape)shape_;
		int layoutFlow = shape.getTextBox().getLayoutFlow();
		// Layout flows 0 and 4 select the first of two guide sets; any other flow selects the
		// second.
		boolean useFirstSet = (layoutFlow == 0 || layoutFlow == 4);

		switch (segmentInfo.length) {
		case 1: {
			return segmentInfo[0];
		}

		// Select guide set based on layout flow
		case 2:
			return useFirstSet ? segmentInfo[0] : segmentInfo[1];

		// Compute bounds
		case 3:
		// Three or six sets are not chosen between; the text box becomes the bounds NodeUtils
		// computes from the shape and coordCounts.
		case 6: {
			RectF bounds = NodeUtils.computeBounds(shape, coordCounts, null);

			return makeGuide(bounds.getLeft(), bounds.getTop(), bounds.getRight(), bounds.getBottom());
		}

		default:
			// Any other count uses the full 0 to 21600 box, which writeGuideValue scales to the
			// whole width and height.
			return makeGuide(0, 0, 21600, 21600);
		}
	}

	private static QuadFlags makeGuide(double left, double top, double right, double bottom) {
		QuadFlags quad = new QuadFlags();

		// Each edge is rounded to an int because FlaggedInt holds whole numbers.
		quad.minY = new FlaggedInt(DoubleUtil.roundToInt(top));
		quad.minX = new FlaggedInt(DoubleUtil.roundToInt(left));
		quad.maxX = new FlaggedInt(DoubleUtil.roundToInt(right));
		quad.maxY = new FlaggedInt(DoubleUtil.roundToInt(bottom));

		return quad;
	}

	private String writeGuideValue(ShapeFormulaBuilder builder, ShapeGeometry src, FlaggedInt value, boolean horizontal) {
		String valueRef = "21600";
		ShapeFormula[] guides = ((Shape)shape_).getGuides();

		// An unmarked value is written as its number. A marked value with no shape guides to
		// resolve falls back to 21600, the full extent.
		if (!value.isMarked() || guides == null) {
			valueRef = IntParser.format(value.isMarked() ? 21600 : value.getValue(), 0);
		} else {
			// Use formula ref
			IntKeyMap<Formula> formulas = builder.collectFormulas(value.getValue());

			// Every formula the builder collected for this value is added as a guide before the
			// reference to it is written.
			appendEntries(formulas, src);

			// If the builder has no id for the value, valueRef keeps its default of 21600.
			if (builder.getIdMap().containsKey(value.getValue())) {
				valueRef = ShapeFormulaBuilder.makeTName(builder.getIdMap().get(value.getValue()));
			}
		}

		String scaleRef = horizontal ? "w" : "h";

		// Add simple formula to scale the value from 21600 units to the shape size
		String guideName = ShapeFormulaBuilder.makeTName(builder.allocateId());

		src.getGuides().addGuide(
				guideName,
				MessageFormatter.format("*/ {0} {1} 21600", valueRef, scaleRef),
				false);

		// The text rectangle refers to this guide name, not to the raw value.
		return guideName;
	}

	private static void appendEntries(IntKeyMap<Formula> formulas, ShapeGeometry geo) {
		// Entries are appended straight to the guide list in the map's key order, each named from
		// its id.
		for (int i = 0; i < formulas.getCount(); i++) {
			int id = formulas.getKeyAt(i);
			AdjustmentEntry entry = new AdjustmentEntry(ShapeFormulaBuilder.makeTName(id), formulas.get(id), false);

			geo.getGuides().getGuideEntries().add(entry);
		}
	}

	private boolean hasCustomGeometry() {
		// These shape types always use their stored path.
		switch (shape_.getShapeType()) {
		case 0:
		case 8:
		case 19:
		case 74:
		case 76:
		case 83:
		case 89:
		case 90:
		case 91:
		case 95:
		case 99:
		case 100:
		case 101:
		case 182:
			return true;

		default:
			// Other types count as custom only when they carry an adjust attribute and are outside
			// the arc, path and connector families, whose adjustments applyPreset maps onto a
			// preset instead.
			return hasAdjustValues(shape_) && !isAdjustableType(shape_.getShapeType());
		}
	}

	private ShapeExtent newPathWithSize() {
		ShapeExtent fillPath = new ShapeExtent();
		// Each path gets flags 5 and a coordinate space sized from two shape attributes; the casts
		// expect both attributes to hold an Integer.
		fillPath.setFlags(5);
		fillPath.setWidth(((Integer)shape_.fetchShapeAttr(4127)).intValue());
		fillPath.setHeight(((Integer)shape_.fetchShapeAttr(4128)).intValue());

		return fillPath;
	}

	private void addMoveTos(ShapeExtent dst) {
		// Reads one point per count. The packed long keeps X as float bits in its low 32 bits, and
		// FixedPoint.getY extracts Y.
		for (int i = 0; i < pathCommand_.getCount(); i++) {
			MoveToSegment mt = new MoveToSegment();

			currentCoord_ = nextCoord();
			mt.setPoint(new NumPair(Float.intBitsToFloat((int)currentCoord_), FixedPoint.getY(currentCoord_)));

			dst.addItem(mt);
		}
	}

	private void addLineTos(ShapeExtent dst) {
		// Unlike addMoveTos, this emits a MoveTo rather than a MoveToSegment and reads a single
		// point.
		MoveTo mt = new MoveTo();
		currentCoord_ = nextCoord();
		mt.setPoint(new NumPair(Float.intBitsToFloat((int)currentCoord_), FixedPoint.getY(currentCoord_)));
		dst.addItem(mt);
	}

	private void addCubicTos(ShapeExtent dst) {
		// Each cubic consumes three points, two control points and then an end point, so
		// currentCoord_ ends on the end point.
		for (int i = 0; i < pathCommand_.getCount(); i++) {
			currentCoord_ = nextCoord();
			NumPair pt1 = new NumPair(Float.intBitsToFloat((int)currentCoord_), FixedPoint.getY(currentCoord_));
			currentCoord_ = nextCoord();
			NumPair pt2 = new NumPair(Float.intBitsToFloat((int)currentCoord_), FixedPoint.getY(currentCoord_));
			currentCoord_ = nextCoord();
			NumPair pt3 = new NumPair(Float.intBitsToFloat((int)currentCoord_), FixedPoint.getY(currentCoord_));

			dst.addItem(new CubicBezierSegment(new NumPair[] { pt1, pt2, pt3 }));
		}
	}

	private void addQuadrantArc(ShapeExtent dst, boolean clockwise) {
		// The arc starts at the last point read, and both ends are truncated to whole units before
		// the ellipse is sized.
		long start = FixedPoint.pack((int)Float.intBitsToFloat((int)currentCoord_), (int)FixedPoint.getY(currentCoord_));
		currentCoord_ = nextCoord();
		long end = FixedPoint.pack((int)Float.intBitsToFloat((int)currentCoord_), (int)FixedPoint.getY(currentCoord_));
		// The quarter ellipse spans the full X and Y distances between the ends, so each distance
		// becomes a radius; a start of 0,0 and an end of 100,50 give radii of 100 and 50.
		float halfWidth = Math.abs(Float.intBitsToFloat((int)end) - Float.intBitsToFloat((int)start));
		float halfHeight = Math.abs(FixedPoint.getY(end) - FixedPoint.getY(start));
		// Clockwise puts the ellipse centre at start X and end Y, otherwise at end X and start Y.
		// The example above, clockwise, gives an origin of -100,0 and a size of 200 by 100.
		long origin = clockwise ? FixedPoint.pack(Float.intBitsToFloat((int)start) - halfWidth, FixedPoint.getY(end) - halfHeight) : FixedPoint.pack(
				Float.intBitsToFloat((int)end) - halfWidth, FixedPoint.getY(start) - halfHeight);
		long size = FloatUtil.packFloats(2 * halfWidth, 2 * halfHeight);
		float startAngle = 0;
		float angle = 0;

		// The quadrant is chosen from the direction between start and end. In the clockwise
		// example the arc starts at 270 degrees and sweeps 90, ending at 100,50.
		if (Float.intBitsToFloat((int)start) < Float.intBitsToFloat((int)end) && FixedPoint.getY(start) < FixedPoint.getY(end)) {
			// to the right-bottom
			if (clockwise) {
				startAngle = 270;
				angle = 90;
			} else {
				startAngle = 180;
				angle = -90;
			}
		} else if (Float.intBitsToFloat((int)start) < Float.intBitsToFloat((int)end) && FixedPoint.getY(start) > FixedPoint.getY(end)) {
			// to the right-top
			if (clockwise) {
				startAngle = 90;
				angle = -90;
			} else {
				startAngle = 180;
				angle = 90;
			}
		} else if (Float.intBitsToFloat((int)start) > Float.intBitsToFloat((int)end) && FixedPoint.getY(start) > FixedPoint.getY(end)) {
			// to the left-top
			if (clockwise) {
				startAngle = 90;
				angle = 90;
			} else {
				startAngle = 0;
				angle = -90;
			}
		} else if (Float.intBitsToFloat((int)start) > Float.intBitsToFloat((int)end) && FixedPoint.getY(start) < FixedPoint.getY(end)) {
			// to the left-bottom
			if (clockwise) {
				startAngle = 270;
				angle = -90;
			} else {
				startAngle = 0;
				angle = 90;
			}
		} else {
			// Just add a line
			dst.addItem(new MoveToSegment(new NumPair(Float.intBitsToFloat((int)end), FixedPoint.getY(end))));
			// Returning here skips the arc; this covers any pair of ends that share an X or a Y
			// value.
			return;
		}

		// Arc turns the ellipse, start angle and sweep into curves, which appendArcPath then
		// writes as cubics.
		Arc arc = new Arc();
		arc.setLocation(origin);
		arc.setSize(size);
		arc.setStartAngle(startAngle);
		arc.setSweepAngle(angle);

		appendArcPath(arc, dst);
	}

	private void addSweepArcTos(ShapeExtent dst, int pathFlags, boolean clockwise) {
		// Four points per arc: two corners of the bounding box, then the start and end points. A
		// leftover count below four is not read.
		int segmentCount = pathCommand_.getCount() / 4;
		// start holds the previous arc's end so addSegmentStart can tell whether the next arc is
		// connected.
		long start = currentCoord_;

		for (int i = 0; i < segmentCount; i++) {
			currentCoord_ = nextCoord();
			// Coordinates are truncated to int before the box and points are built.
			int left = (int)Float.intBitsToFloat((int)currentCoord_);
			int top = (int)FixedPoint.getY(currentCoord_);
			currentCoord_ = nextCoord();
			int right = (int)Float.intBitsToFloat((int)currentCoord_);
			int bottom = (int)FixedPoint.getY(currentCoord_);
			currentCoord_ = nextCoord();
			long arcStart = FixedPoint.pack((int)Float.intBitsToFloat((int)currentCoord_), (int)FixedPoint.getY(currentCoord_));
			currentCoord_ = nextCoord();
			long arcEnd = FixedPoint.pack((int)Float.intBitsToFloat((int)currentCoord_), (int)FixedPoint.getY(currentCoord_));
			RectF bounds = RectF.fromLTRB(left, top, right, bottom);
			Arc arc = GeometryUtil.createArc(bounds, arcStart, arcEnd, pathFlags);

			// The first arc is checked for a start segment only when the flag is set; every later
			// arc is always checked.
			if (clockwise || i > 0) {
				addSegmentStart(dst, arc, start);
				clockwise = false;
			}

			start = arc.getEndPoint();
			appendArcPath(arc, dst);
		}
	}

	private void addQuadrantArcs(ShapeExtent dst, boolean clockwise) {
		for (int i = 0; i < pathCommand_.getCount(); i++) {
			addQuadrantArc(dst, clockwise);
			clockwise = !clockwise;
		}
	}

	private void addArcTos(ShapeExtent dst, boolean swingClockwise) {
		// Three points per arc: centre, radii, then the start and sweep angles. Leftover points
		// are not read.
		int arcCount = pathCommand_.getCount() / 3;
		long start = currentCoord_;

		for (int i = 0; i < arcCount; i++) {
			currentCoord_ = nextCoord();
			long center = FixedPoint.pack((int)Float.intBitsToFloat((int)currentCoord_), (int)FixedPoint.getY(currentCoord_));
			currentCoord_ = nextCoord();
			long radii = FixedPoint.pack((int)Float.intBitsToFloat((int)currentCoord_), (int)FixedPoint.getY(currentCoord_));
			currentCoord_ = nextCoord();
			long angles = FixedPoint.pack((int)Float.intBitsToFloat((int)currentCoord_), (int)FixedPoint.getY(currentCoord_));

			Arc arc = new Arc();
			// Angles are divided by 65536 and mirrored: an angle pair of 90 and 180 times 65536
			// gives a start of 270 and a sweep of -180.
			arc.setStartAngle(360.0f - (Float.intBitsToFloat((int)angles) / 65536.0f));
			arc.setSweepAngle(-FixedPoint.getY(angles) / 65536.0f);
			// The box is the centre minus the radii, sized at twice the radii; centre 100,100 with
			// radii 50,25 gives an origin of 50,75 and a size of 100 by 50.
			arc.setSize(FloatUtil.packFloats(Float.intBitsToFloat((int)radii) * 2, FixedPoint.getY(radii) * 2));
			arc.setLocation(FixedPoint.pack(Float.intBitsToFloat((int)center) - Float.intBitsToFloat((int)radii), FixedPoint.getY(center)
					- FixedPoint.getY(radii)));

			if (swingClockwise || i > 0) {
				addSegmentStart(dst, arc, start);
				swingClockwise = false;
			}

			start = arc.getEndPoint();
			appendArcPath(arc, dst);
		}
	}

	private static void appendArcPath(Arc arc, ShapeExtent dst) {
		// Each entry of the arc's path list becomes one cubic segment.
		ArcPathList arcPath = arc.getPathList();

		for (int i = 0; i < arcPath.getCount(); i++) {
			CurveSegment curve = new CurveSegment(arcPath, i);

			// Require a move to the initial point
			if (dst.getItems().size() == 0) {
				MoveTo mt = new MoveTo();
				// Points are truncated to int, so fractional arc positions are dropped here and
				// for the control points below.
				mt.setPoint(new NumPair((int)Float.intBitsToFloat((int)curve.getStart()), (int)FixedPoint.getY(curve.getStart())));

				dst.addItem(mt);
			}

			NumPair[] bezierPoints = new NumPair[3];
			// The two control points come before the end point, the same order addCubicTos uses.
			bezierPoints[0] = new NumPair((int)Float.intBitsToFloat((int)curve.getControl1()), (int)FixedPoint.getY(curve.getControl1()));
			bezierPoints[1] = new NumPair((int)Float.intBitsToFloat((int)curve.getControl2()), (int)FixedPoint.getY(curve.getControl2()));
			bezierPoints[2] = new NumPair((int)Float.intBitsToFloat((int)curve.getEnd()), (int)FixedPoint.getY(curve.getEnd()));

			dst.addItem(new CubicBezierSegment(bezierPoints));
		}
	}

	// endregion

	// region Internal Methods

	/**
	 * Applies a preset shape adjustment to the supplied entries collection
	 */
	static void applyPreset(ShapeBase shape, AdjustmentSet adjustments) {
		// Pick a preset value by desired type
		if (presetAdjustments.containsKey(shape.getShapeType())) {
			// One preset set may be registered for several shape types, so its names and formulas
			// are copied into adjustments and the set itself is only read.
			AdjustmentSet values = presetAdjustments.get(shape.getShapeType());

			// A preset with no entries, such as one built from mismatched arrays, leaves the
			// existing adjustments in place.
			if (values.getEntries().size() > 0) {
				// Replace with a preset variant
				adjustments.getEntries().clear();

				for (AdjustmentEntry s : values.getEntries()) {
					adjustments.addEntry(s.getName(), s.getFormula().getName(), s.isRemoved());
				}
			}
		}

		// Update adjust values from the shape attributes
		applyAdjustFormulas(shape, adjustments);
	}

	/**
	 * Updates the border weight of a bordered picture, otherwise adds empty text insets
	 */
	static void applyBorderInset(ShapeBase shape) throws Exception {
		// Only the left border's visibility is checked. Every other case, groups included, gets
		// zero insets added.
		if (!shape.isGroup() && ((Shape)shape).hasImage() && ((Shape)shape).getImageData().getBorders().getLeft().isVisible()) {
			// The raw width is truncated to an int before being divided by 12700 and passed as the
			// new weight.
			double lineWidth = (int)((ShapeProperties)shape.getShapeData()).getLineFormat().getWidthRaw();

			((ShapeProperties)shape.getShapeData()).getLineFormat().updateWeight(0d, lineWidth / 12700.0d);
		} else {
			// Adding zeros keeps the inset values but writes all four as local values.
			addTextInsets(shape, 0, 0, 0, 0);
		}
	}

	/**
	 * Adjusts shape insets based on rotated rectangle size
	 */
	static void computeRotatedInsets(Shape shape, int wrapMode, double offsetX, double offsetY, double m11, double m12, double m21, double m22,
			double distance, Angle vec) {
		double left;
		double top;

		// Compute rectangle transform
		RectF r = new RectF(0.0f, 0.0f, NodeUtils.toFloatUnits(shape.getWidth()), NodeUtils.toFloatUnits(shape.getHeight()));
		// The pivot is the centre shifted by offsetX and offsetY fractions of the size; offsets of
		// 0 put it at the exact centre, and 0.5 puts it on the right or bottom edge.
		float cx = r.getWidth() * (0.5f + (float)offsetX);
		float cy = r.getHeight() * (0.5f + (float)offsetY);
		Transform matrix = new Transform();

		// The 2x2 part is applied about the point (cx + x, cy + y) of the rectangle. The translation
		// back adds a shift of distance along vec.
		matrix.translate(-cx - r.getX(), -cy - r.getY(), 1);

		// Apply the transform matrix
		matrix.multiply(new Transform((float)m11, (float)m12, (float)m21, (float)m22, 0.0f, 0.0f), 1);

		// The shift is distance along the angle vec and is added when translating back.
		float shiftX = (float)(distance * Math.cos(vec.getRadians()));
		float shiftY = (float)(distance * Math.sin(vec.getRadians()));

		matrix.translate(cx + r.getX() + shiftX, cy + r.getY() + shiftY, 1);

		// Convert rectangle back
		RectF transformedRect = matrix.transformRect(r);

		// Each inset is how far the transformed rectangle sticks out past that side, truncated and
		// never negative; a 100 wide rectangle transformed to span -10 to 105 gives a left inset
		// of 10 and a right inset of 5.
		left = (double)Math.max((int)(r.getLeft() - transformedRect.getLeft()), 0);
		top = (double)Math.max((int)(r.getTop() - transformedRect.getTop()), 0);
		double right = (double)Math.max((int)(transformedRect.getRight() - r.getRight()), 0);
		double bottom = (double)Math.max((int)(transformedRect.getBottom() - r.getBottom()), 0);

		// Wrap modes 1 and 5 use the larger value on both sides, so the example above gives 10 on
		// the left and on the right.
		if (wrapMode == 1 || wrapMode == 5) {
			// Inflate the rectangle symmetrically for these wrap modes
			left = right = Math.max(left, right);
			bottom = top = Math.max(top, bottom);
		}

		// Arguments go in left, right, top, bottom order to match addTextInsets.
		addTextInsets(shape, (int)left, (int)right, (int)top, (int)bottom);
	}

	/**
	 * Adds text insets to the current shape or group
	 */
	private static void addTextInsets(ShapeBase shape, int left, int right, int top, int bottom) {
		PropertySource shapeAttrs = shape.getShapeAttrs();
		// Existing values or defaults are read first, so insets accumulate: calling this twice
		// adds the amounts twice.
		int leftInset = ((Integer)shapeAttrs.getValueOrDefault(4143)).intValue();
		int rightInset = ((Integer)shapeAttrs.getValueOrDefault(4145)).intValue();
		int topInset = ((Integer)shapeAttrs.getValueOrDefault(4144)).intValue();
		int bottomInset = ((Integer)shapeAttrs.getValueOrDefault(4146)).intValue();

		shapeAttrs.setLocal(4143, leftInset + left);
		shapeAttrs.setLocal(4145, rightInset + right);
		shapeAttrs.setLocal(4144, topInset + top);
		shapeAttrs.setLocal(4146, bottomInset + bottom);
	}

	private static void applyAdjustFormulas(ShapeBase shape, AdjustmentSet adjustments) {
		int type = shape.getShapeType();

		// Shapes without any adjust attribute keep the preset values untouched.
		if (hasAdjustValues(shape)) {
			// Arc family types map adjustments to attributes in reverse order, path family types
			// and WordArt in forward order, and connector types lose all their adjustments.
			if (isArcFamilyType(type)) {
				reorderAdjustments(shape, adjustments, true);
			} else if (isPathFamilyType(type) || shape.isWordArt()) {
				reorderAdjustments(shape, adjustments, false);
			} else if (isConnectorFamilyType(type)) {
				adjustments.getEntries().clear();
			}
		}
	}

	private static void reorderAdjustments(ShapeBase shape, AdjustmentSet adjustments, boolean reverseOrder) {
		ArrayList<AdjustmentEntry> adjustValues = new ArrayList<AdjustmentEntry>();
		int i = 0;

		// Removed entries are dropped entirely and not written back, so every entry re-added below
		// is not removed.
		for (AdjustmentEntry s : adjustments.getEntries()) {
			if (!s.isRemoved()) {
				NodeUtils.addToList(adjustValues, s);
			}
		}

		adjustments.getEntries().clear();

		// Each kept entry is rewritten from attribute 327 plus its index; in reverse order with
		// three entries, the first entry reads 329 and the last reads 327.
		for (i = 0; i < adjustValues.size(); i++) {
			AdjustmentEntry raw = adjustValues.get(i);
			int index = reverseOrder ? adjustValues.size() - (i + 1) : i;
			// The cast expects the attribute to come back as an Integer.
			int angle = ((Integer)shape.fetchShapeAttr(327 + index)).intValue();
			int initialAngle = 0;
			PropertySource dfs = ShapeTypeRegistry.getShapeType(shape.getShapeType());

			// The registry default for the same attribute is scaled by the same factor and
			// subtracted, so only the shape's difference from that default changes the preset
			// value.
			if (dfs != null && dfs.containsKey(327 + index)) {
				initialAngle = (int)(((Integer)dfs.get(327 + index)).intValue() * 4.62962963);
			}

			// Original value
			int parsedValue = IntParser.parseInt(MessageFormatter.split(raw.getFormula().getName(), ' ')[1]);

			// The values are specified relative to default values
			parsedValue = (int)MathUtil.round(angle * 4.62962963 + (parsedValue - initialAngle));

			// Example: preset "val 50000", registry default 10800 and attribute 5400 give 5400
			// times 4.62962963 plus 50000 minus 50000, which rounds to 25000 and is written as
			// "val 25000".
			adjustments.addEntry(raw.getName(), MessageFormatter.format("val {0}", parsedValue), raw.isRemoved());
		}
	}

	private static boolean isArcFamilyType(int shapeType) {
		switch (shapeType) {
		case 41:
		case 42:
		case 43:
		case 44:
		case 45:
		case 46:
		case 47:
		case 48:
		case 49:
		case 50:
		case 51:
		case 52:
		case 178:
		case 179:
		case 180:
		case 181:
			return true;

		default:
			return false;
		}
	}

	private static boolean isPathFamilyType(int shapeType) {
		switch (shapeType) {
		case 2:
		case 5:
		case 7:
		case 9:
		case 10:
		case 11:
		case 16:
		case 21:
		case 22:
		case 33:
		case 34:
		case 35:
		case 36:
		case 37:
		case 38:
		case 39:
		case 40:
		case 57:
		case 61:
		case 62:
		case 63:
		case 64:
		case 84:
		case 85:
		case 86:
		case 87:
		case 88:
		case 96:
		case 97:
		case 98:
		case 106:
		case 183:
		case 184:
		case 185:
		case 186:
		case 188:
			return true;
		default:
			return false;
		}
	}

	private static boolean isConnectorFamilyType(int shapeType) {
		switch (shapeType) {
		case 189:
		case 190:
		case 191:
		case 192:
		case 193:
		case 194:
		case 195:
		case 196:
		case 197:
		case 198:
		case 199:
		case 200:
			return true;

		default:
			return false;
		}
	}

	private static boolean isAdjustableType(int shapeType) {
		// These three families are the types whose adjustments applyAdjustFormulas rewrites or
		// clears.
		return isArcFamilyType(shapeType) || isPathFamilyType(shapeType) || isConnectorFamilyType(shapeType);
	}

	private static boolean hasAdjustValues(ShapeBase shape) {
		// Ten attribute ids, 327 through 336, are checked, and a single present key is enough.
		for (int i = 0; i <= 9; i++) {
			if (shape.getShapeAttrs().containsKey(327 + i)) {
				return true;
			}
		}

		return false;
	}

	private static void addSegmentStart(ShapeExtent dst, Arc arc, long start) {
		// Positions are compared exactly as floats, but any added segment is written with
		// truncated int coordinates.
		long initialPoint = arc.getStartPoint();

		// Add an explicit segment to the arc start when it differs from the previous point
		if (Float.intBitsToFloat((int)initialPoint) != Float.intBitsToFloat((int)start) || FixedPoint.getY(initialPoint) != FixedPoint.getY(start)) {
			MoveToSegment mt = new MoveToSegment();

			mt.setPoint(new NumPair((int)Float.intBitsToFloat((int)initialPoint), (int)FixedPoint.getY(initialPoint)));
			dst.addItem(mt);
		}
	}

	private static void registerPreset(AdjustmentSet adjustments, int shapeType) {
		presetAdjustments.set(shapeType, adjustments);
	}

	private static AdjustmentSet buildPreset(String[] names, String[] values) {
		AdjustmentSet adjustments = new AdjustmentSet();

		// Mismatched arrays give an empty set, which applyPreset treats as having no preset.
		if (names.length != values.length) {
			return adjustments;
		}

		for (int i = 0; i < names.length; i++) {
			adjustments.addEntry(names[i], values[i], false);
		}

		return adjustments;
	}

	private long nextCoord() {
		// The index is clamped before the read, so reads past the end keep returning the last
		// coordinate.
		long value = coordValues_[clampIndex()];
		int next = clampIndex() + 1;

		// The stored index may equal the array length; the next call clamps it back to the last
		// element.
		coordIndex_ = next;

		return value;
	}

	// Keeps the coordinate index within the bounds of the coordinate array
	private int clampIndex() {
		if (coordIndex_ > coordValues_.length - 1) {
			coordIndex_ = coordValues_.length - 1;
		}

		if (coordIndex_ < 0) {
			coordIndex_ = 0;
		}

		return coordIndex_;
	}

	// endregion

	private ShapeBase shape_;
	/**
	 * The command being converted; the add methods read its count to know how many points to
	 * consume.
	 */
	private PathCommand pathCommand_;
	/**
	 * Packed points for the whole shape, read strictly in order by nextCoord.
	 */
	private long[] coordValues_;
	/**
	 * The last point read, shared by all handlers as the start of the next arc.
	 */
	private long currentCoord_ = 0;
	/**
	 * Read position in coordValues_. It starts at 0 and only grows, apart from clamping.
	 */
	private int coordIndex_;
	// Registered shape adjustment presets
	static private IdMap2<AdjustmentSet> presetAdjustments = new IdMap2<AdjustmentSet>();

	// region Preset shape adjustments

	static {
		// Each registration pairs a shape type with its default adjustment names and formulas.
		registerPreset(buildPreset(new String[] { "adj" }, new String[] { "val 29287" }), 10);
		registerPreset(buildPreset(new String[] { "adj" }, new String[] { "val 38250" }), 58);
		registerPreset(buildPreset(new String[] { "adj" }, new String[] { "val 50000" }), 5);
		registerPreset(buildPreset(new String[] { "adj1" }, new String[] { "val 50000" }), 34);
		registerPreset(buildPreset(new String[] { "adj" }, new String[] { "val 50000" }), 184);
		registerPreset(buildPreset(new String[] { "adj1" }, new String[] { "val 0" }), 38);
		registerPreset(buildPreset(new String[] { "adj" }, new String[] { "val 37500" }), 92);
		registerPreset(buildPreset(new String[] { "adj" }, new String[] { "val 4653" }), 96);
		registerPreset(buildPreset(new String[] { "adj" }, new String[] { "val 16667" }), 185);
		registerPreset(buildPreset(new String[] { "adj", "vf" }, new String[] { "val 25000", "val 115470" }), 9);
		registerPreset(buildPreset(new String[] { "adj1", "adj2" }, new String[] { "val 50000", "val 50000" }), 35);
		registerPreset(buildPreset(new String[] { "adj1", "adj2" }, new String[] { "val 0", "val 0" }), 39);
		registerPreset(buildPreset(new String[] { "adj1", "adj2" }, new String[] { "val 13005", "val 0" }), 64);
		registerPreset(buildPreset(new String[] { "adj1", "adj2" }, new String[] { "val 6500", "val 0" }), 188);
		registerPreset(buildPreset(new String[] { "adj1", "adj2", "adj3" }, new String[] { "val -41667", "val 66667", "val 16667" }), 17);
		registerPreset(buildPreset(new String[] { "adj1", "adj2", "adj3" }, new String[] { "val 50000", "val 50000", "val 50000" }), 36);
		registerPreset(buildPreset(new String[] { "adj1", "adj2", "adj3" }, new String[] { "val 0", "val 0", "val 0" }), 40);
		registerPreset(buildPreset(new String[] { "adj1", "adj2", "adj3" }, new String[] { "val -43750", "val 70000", "val 16667" }), 62);

		// A set built from here on is registered by reference for every type listed after it, so
		// all those types share one instance.
		AdjustmentSet presetValues;

		presetValues = buildPreset(new String[] { "adj" }, new String[] { "val 8333" });
		registerPreset(presetValues, 85);
		registerPreset(presetValues, 86);
		registerPreset(presetValues, 186);

		presetValues = buildPreset(new String[] { "adj" }, new String[] { "val 12500" });
		registerPreset(presetValues, 57);
		registerPreset(presetValues, 65);
		registerPreset(presetValues, 84);
		registerPreset(presetValues, 97);
		registerPreset(presetValues, 98);
		registerPreset(presetValues, 187);

		presetValues = buildPreset(new String[] { "adj" }, new String[] { "val 37500" });
		registerPreset(presetValues, 60);
		registerPreset(presetValues, 59);
		registerPreset(presetValues, 18);

		presetValues = buildPreset(new String[] { "adj" }, new String[] { "val 16667" });
		registerPreset(presetValues, 2);
		registerPreset(presetValues, 21);

		presetValues = buildPreset(new String[] { "adj" }, new String[] { "val 25000" });
		registerPreset(presetValues, 7);
		registerPreset(presetValues, 11);
		registerPreset(presetValues, 15);
		registerPreset(presetValues, 16);
		registerPreset(presetValues, 22);
		registerPreset(presetValues, 23);
		registerPreset(presetValues, 55);
		registerPreset(presetValues, 183);

		presetValues = buildPreset(new String[] { "adj1", "adj2" }, new String[] { "val -43750", "val 70000" });
		registerPreset(presetValues, 61);
		registerPreset(presetValues, 63);
		registerPreset(presetValues, 106);

		presetValues = buildPreset(new String[] { "adj1", "adj2" }, new String[] { "val 8333", "val 50000" });
		registerPreset(presetValues, 87);
		registerPreset(presetValues, 88);

		presetValues = buildPreset(new String[] { "adj1", "adj2" }, new String[] { "val 12500", "val 50000" });
		registerPreset(presetValues, 53);
		registerPreset(presetValues, 54);

		presetValues = buildPreset(new String[] { "adj1", "adj2" }, new String[] { "val 50000", "val 20000" });
		registerPreset(presetValues, 69);
		registerPreset(presetValues, 70);

		presetValues = buildPreset(new String[] { "adj1", "adj2" }, new String[] { "val 50000", "val 25000" });
		registerPreset(presetValues, 13);
		registerPreset(presetValues, 66);
		registerPreset(presetValues, 67);
		registerPreset(presetValues, 68);
		registerPreset(presetValues, 93);
		registerPreset(presetValues, 94);
		registerPreset(presetValues, 14);

		presetValues = buildPreset(new String[] { "adj1", "adj2", "adj3" }, new String[] { "val 25000", "val 50000", "val 12500" });
		registerPreset(presetValues, 107);
		registerPreset(presetValues, 108);

		presetValues = buildPreset(new String[] { "adj1", "adj2", "adj3" }, new String[] { "val 20000", "val 40000", "val 33333" });
		registerPreset(presetValues, 102);
		registerPreset(presetValues, 103);
		registerPreset(presetValues, 104);
		registerPreset(presetValues, 105);

		presetValues = buildPreset(
				new String[] { "adj1", "adj2", "adj3", "adj4" },
				new String[] { "val 25000", "val 25000", "val 12500", "val 50000" });
		registerPreset(presetValues, 81);
		registerPreset(presetValues, 82);

		presetValues = buildPreset(
				new String[] { "adj1", "adj2", "adj3", "adj4" },
				new String[] { "val 18750", "val -8333", "val 112500", "val -38333" });
		registerPreset(presetValues, 41);
		registerPreset(presetValues, 44);
		registerPreset(presetValues, 47);
		registerPreset(presetValues, 50);

		presetValues = buildPreset(
				new String[] { "adj1", "adj2", "adj3", "adj4" },
				new String[] { "val 18750", "val -8333", "val 112500", "val -8333" });
		registerPreset(presetValues, 178);
		registerPreset(presetValues, 179);
		registerPreset(presetValues, 180);
		registerPreset(presetValues, 181);

		presetValues = buildPreset(
				new String[] { "adj1", "adj2", "adj3", "adj4" },
				new String[] { "val 25000", "val 25000", "val 16667", "val 66667" });
		registerPreset(presetValues, 77);
		registerPreset(presetValues, 78);
		registerPreset(presetValues, 79);
		registerPreset(presetValues, 80);

		presetValues = buildPreset(
				new String[] { "adj1", "adj2", "adj3", "adj4", "adj5", "adj6" },
				new String[] { "val 18750", "val -8333", "val 18750", "val -16667", "val 112500", "val -46667" });
		registerPreset(presetValues, 42);
		registerPreset(presetValues, 45);
		registerPreset(presetValues, 48);
		registerPreset(presetValues, 51);

		presetValues = buildPreset(
				new String[] { "adj1", "adj2", "adj3", "adj4", "adj5", "adj6", "adj7", "adj8" },
				new String[] { "val 18750", "val 108333", "val 18750", "val 116667", "val 100000", "val 116667", "val 112963", "val 108333" });
		registerPreset(presetValues, 43);
		registerPreset(presetValues, 46);
		registerPreset(presetValues, 49);
		registerPreset(presetValues, 52);

		presetValues = buildPreset(new String[] { "adj" }, new String[] { "val 50000" });
		registerPreset(presetValues, 24);
		registerPreset(presetValues, 26);
		registerPreset(presetValues, 136);
		registerPreset(presetValues, 138);
		registerPreset(presetValues, 139);

		presetValues = buildPreset(new String[] { "adj" }, new String[] { "val 14287" });
		registerPreset(presetValues, 27);
		registerPreset(presetValues, 30);

		presetValues = buildPreset(new String[] { "adj" }, new String[] { "val 22222" });
		registerPreset(presetValues, 25);
		registerPreset(presetValues, 137);

		presetValues = buildPreset(new String[] { "adj1", "adj2" }, new String[] { "val 13005", "val 0" });
		registerPreset(presetValues, 28);
		registerPreset(presetValues, 156);
		registerPreset(presetValues, 157);

		presetValues = buildPreset(new String[] { "adj1", "adj2" }, new String[] { "val 10800000", "val 50000" });
		registerPreset(presetValues, 29);
		registerPreset(presetValues, 148);
		registerPreset(presetValues, 151);

		presetValues = buildPreset(new String[] { "adj" }, new String[] { "val 10800000" });
		registerPreset(presetValues, 31);
		registerPreset(presetValues, 144);
		registerPreset(presetValues, 147);

		registerPreset(buildPreset(new String[] { "adj" }, new String[] { "val 25000" }), 140);
		registerPreset(buildPreset(new String[] { "adj" }, new String[] { "val 75000" }), 141);

		presetValues = buildPreset(new String[] { "adj" }, new String[] { "val 62500" });
		registerPreset(presetValues, 142);
		registerPreset(presetValues, 143);

		registerPreset(buildPreset(new String[] { "adj" }, new String[] { "val 0" }), 145);
		registerPreset(buildPreset(new String[] { "adj1", "adj2" }, new String[] { "val 10823886", "val 50000" }), 150);
		registerPreset(buildPreset(new String[] { "adj" }, new String[] { "val 45977" }), 152);
		registerPreset(buildPreset(new String[] { "adj" }, new String[] { "val 43477" }), 153);

		presetValues = buildPreset(new String[] { "adj" }, new String[] { "val 44444" });
		registerPreset(presetValues, 154);
		registerPreset(presetValues, 155);
		registerPreset(presetValues, 173);

		presetValues = buildPreset(new String[] { "adj1", "adj2" }, new String[] { "val 6500", "val 0" });
		registerPreset(presetValues, 158);
		registerPreset(presetValues, 159);

		registerPreset(buildPreset(new String[] { "adj" }, new String[] { "val 13634" }), 160);
		registerPreset(buildPreset(new String[] { "adj" }, new String[] { "val 18750" }), 161);
		registerPreset(buildPreset(new String[] { "adj" }, new String[] { "val 68083" }), 162);
		registerPreset(buildPreset(new String[] { "adj" }, new String[] { "val 53125" }), 163);
		registerPreset(buildPreset(new String[] { "adj" }, new String[] { "val 31917" }), 164);
		registerPreset(buildPreset(new String[] { "adj" }, new String[] { "val 46875" }), 165);

		presetValues = buildPreset(new String[] { "adj" }, new String[] { "val 28028" });
		registerPreset(presetValues, 166);
		registerPreset(presetValues, 167);

		presetValues = buildPreset(new String[] { "adj" }, new String[] { "val 33333" });
		registerPreset(presetValues, 168);
		registerPreset(presetValues, 169);
		registerPreset(presetValues, 170);
		registerPreset(presetValues, 171);

		registerPreset(buildPreset(new String[] { "adj" }, new String[] { "val 55556" }), 172);
		registerPreset(buildPreset(new String[] { "adj" }, new String[] { "val 85713" }), 174);
		registerPreset(buildPreset(new String[] { "adj" }, new String[] { "val 14287" }), 175);
		registerPreset(buildPreset(new String[] { "adj" }, new String[] { "val 10823886" }), 146);
		registerPreset(buildPreset(new String[] { "adj1", "adj2" }, new String[] { "val 0", "val 50000" }), 149);
	}

	// endregion

}
