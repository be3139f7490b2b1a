/*
 * Turns typed path commands into drawing elements appended to the shared context's element list:
 * polylines, cubic curves, and arcs split into cubic segments. dispatchCommand picks a handler by
 * command code. Each handler reads packed points from the context geometry, starting at the
 * caller's index, and returns the index just past what it consumed; dispatchCommand writes that
 * back so the caller can step through the point array. The context also holds the pen position
 * (offset plus anchor flags), a dirty flag set after a move, and the current polyline that
 * consecutive line commands extend. Every stored point is mapped through the context painter
 * first.
 */
package tika.words;

import tika.words.internal.ArcDescriptor;
import tika.words.internal.CollectionUtil;
import tika.words.internal.CubicCurve;
import tika.words.internal.FillStyle;
import tika.words.internal.MathUtil;
import tika.words.internal.PackedFloatPair;
import tika.words.internal.PackedPoint;
import tika.words.internal.Polyline;
import tika.words.internal.ShapeSegments;
import tika.words.internal.StrokeStyle;
import gti.cn.tika.words.ref.RefInt;

final class PathCommandConverter {
	/**
	 * Shared state that every handler reads and changes; it is the converter's only field, so
	 * commands must arrive in path order for pen and dirty tracking to stay consistent.
	 */
	private ShapeContext2 pathContext;

	PathCommandConverter(ShapeContext2 pathContext) {
		this.pathContext = pathContext;
	}

	/**
	 * Advances index by the number of points the command consumed. Codes that only change state
	 * (such as 3, 4, 170 and 171) and the no-op codes leave it untouched, and any unlisted code
	 * throws IllegalArgumentException.
	 */
	final void dispatchCommand(PathCommand command, RefInt index) throws Exception {
		switch (command.getPathType()) {
			case -1:
				break;
			case 0:
				index.set(emitPolyline(command, index.get()));
				break;
			case 1:
				index.set(emitBezierCurves(command, index.get(), false));
				break;
			// Move: clears state, places the pen at the next point and marks the context dirty, so
			// a following polyline or first arc can start from this point; it consumes one point.
			case 2:
				pathContext.resetState();
				pathContext.setOffsetAndAnchor(
					pathContext.getGeometry().getPackedPoints()[index.get()],
					pathContext.getGeometry().getFlagsAt(index.get()));
				pathContext.setDirty(true);
				index.set(index.get() + 1);
				break;
			case 3:
				endFigure();
				break;
			case 4:
				pathContext.releaseAll();
				break;
			case 160:
				break;
			// Arc continuing the current figure: dropping the current polyline forces the next
			// line command to open a new one. The dirty flag decides whether a connecting move
			// segment may be added.
			case 161:
				pathContext.setLineBreaks(null);
				index.set(emitArcSegments(command, index.get(), pathContext.isDirty()));
				break;
			// Arc starting fresh: state is reset and no connecting segment is considered.
			case 162:
				pathContext.resetState();
				index.set(emitArcSegments(command, index.get(), false));
				break;
			case 163:
				pathContext.setLineBreaks(null);
				index.set(emitEllipticArcs(command, index.get(), false, pathContext.isDirty()));
				break;
			case 164:
				pathContext.resetState();
				index.set(emitEllipticArcs(command, index.get(), false, false));
				break;
			case 165:
				pathContext.setLineBreaks(null);
				index.set(emitEllipticArcs(command, index.get(), true, pathContext.isDirty()));
				break;
			case 166:
				pathContext.resetState();
				index.set(emitEllipticArcs(command, index.get(), true, false));
				break;
			// Quarter-ellipse runs; 167 begins counterclockwise and 168 clockwise, and both
			// alternate direction per point.
			case 167:
				pathContext.setLineBreaks(null);
				index.set(emitSweepArcs(command, index.get(), true));
				break;
			case 168:
				pathContext.setLineBreaks(null);
				index.set(emitSweepArcs(command, index.get(), false));
				break;
			case 169:
				break;
			case 170:
				pathContext.getLayout().setFillStyle((FillStyle) null);
				break;
			case 171:
				pathContext.getLayout().setStrokeStyle((StrokeStyle) null);
				break;
			case 172:
				break;
			case 173:
				break;
			case 174:
				break;
			case 175:
				break;
			case 176:
				break;
			case 177:
				break;
			case 178:
				break;
			case 179:
				break;
			case 180:
				break;
			// Skips one point without reading it, then copies the context's fill style onto the
			// layout.
			case 181:
				index.set(index.get() + 1);
				pathContext.getLayout().setFillStyle(pathContext.getFillStyle());
				break;
			case 182:
				break;
			default:
				throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: pathInfo");
		}
	}

	/**
	 * Extends the current polyline, or starts one when the current line-break holder is not a
	 * polyline; it reads count points and leaves the pen on the last one.
	 */
	private int emitPolyline(PathCommand command, int index) throws Exception {
		Polyline polyline;
		// findInstance yields the holder only when it is a Polyline. The curve handler and the
		// continuing arc codes set it to null, so lines after them begin a new element.
		if ((polyline = CollectionUtil.findInstance(pathContext.getLineBreaks(), Polyline.class)) == null) {
			polyline = new Polyline();
			CollectionUtil.addElement(pathContext.getFlags().getElements(), polyline);
			pathContext.setLineBreaks(polyline);
			// After a move, the pen point is not yet in any element, so it becomes the new
			// polyline's first vertex. Example: a move to (5,5) then a line to (10,5) gives
			// vertices (5,5),(10,5), both mapped.
			if (pathContext.isDirty()) {
				polyline.getPoints().add(transformPoint(pathContext.getOffset(), pathContext.getAnchor()));
			}
		}
		for (int i = 0, count = command.getCount(); i < count; i++) {
			pathContext.setOffsetAndAnchor(pathContext.getGeometry().getPackedPoints()[index],
				pathContext.getGeometry().getFlagsAt(index));
			polyline.getPoints().add(transformPoint(pathContext.getOffset(), pathContext.getAnchor()));
			index++;
		}
		return index;
	}

	/**
	 * Each curve takes three points (two controls, then the end point) and starts at the current
	 * pen, so count curves consume 3*count points.
	 */
	private int emitBezierCurves(PathCommand command, int index, boolean isRelative) throws Exception {
		for (int i = 0; i < command.getCount(); i++) {
			long point = 0, point1, point2, point3;
			OverflowFlags anchor = pathContext.getAnchor();
			long offset = pathContext.getOffset();
			OverflowFlags control1Flags = pathContext.getGeometry().getFlagsAt(index);
			long control1 = pathContext.getGeometry().getPackedPoints()[index++];
			OverflowFlags control2Flags = pathContext.getGeometry().getFlagsAt(index);
			long control2 = pathContext.getGeometry().getPackedPoints()[index++];
			OverflowFlags endFlags = pathContext.getGeometry().getFlagsAt(index);
			long end = pathContext.getGeometry().getPackedPoints()[index++];
			// The pen moves to the end point before the next iteration, which chains the curves so
			// each starts where the previous one ended. The old offset and anchor were captured
			// above to serve as this curve's start.
			pathContext.setOffsetAndAnchor(end, endFlags);
			point = transformPoint(offset, anchor);
			point1 = transformPoint(control1, control1Flags);
			point2 = transformPoint(control2, control2Flags);
			point3 = transformPoint(end, endFlags);
			CollectionUtil.addElement(pathContext.getFlags().getElements(), new CubicCurve(
				point, point1, point2, point3));
		}
		// Clearing the line holder makes a following line command open a new polyline instead of
		// appending past the curves.
		pathContext.setLineBreaks(null);
		return index;
	}

	/**
	 * Each arc consumes three points, so a count of 7 yields two arcs and ignores the remainder;
	 * only the first arc may get a connecting move segment.
	 */
	private int emitArcSegments(PathCommand command, int index, boolean isFirst) throws Exception {
		for (int i = 0, count = command.getCount() / 3; i < count; i++) {
			RefInt tempRef = new RefInt(index);
			ShapeSegments segments = readArcSegment(tempRef);
			index = tempRef.get();
			if (isFirst) {
				addMoveIfNeeded(segments);
				isFirst = false;
			}
			emitSegments(segments);
		}
		// The pen is now part of an arc, so a later polyline will not prepend it again.
		pathContext.setDirty(false);
		return index;
	}

	/**
	 * Reads three points; the first point's overflow flags apply to every generated control point.
	 */
	private ShapeSegments readArcSegment(RefInt index) {
		long radius = pathContext.getGeometry().getPackedPoints()[index.get()];
		OverflowFlags flags3 = pathContext.getGeometry().getFlagsAt(index.get());
		index.set(index.get() + 1);
		long center = pathContext.getGeometry().getPackedPoints()[index.get()];
		index.set(index.get() + 1);
		long angles = pathContext.getGeometry().getPackedPoints()[index.get()];
		index.set(index.get() + 1);
		ArcDescriptor arc = new ArcDescriptor();
		// Angles are stored as 16.16 fixed-point values
		arc.setStartAngle(360.0f - Float.intBitsToFloat((int) angles) / 65536.0f);
		// Negating reverses the rotation of the stored angles. A stored X of 5898240 is 90
		// degrees, giving a start of 360-90 = 270, and a stored sweep of 45 degrees becomes -45.
		arc.setSweepAngle(-PackedPoint.unpackY(angles) / 65536.0f);
		// The second point's coordinates are doubled to form the arc's size, and the first point
		// minus the second gives the value passed as its center. For a first point (100,50) and a
		// second (20,10), the size is (40,20) and the center value is (80,40).
		arc.setRadius(PackedFloatPair.packFloats(Float.intBitsToFloat((int) center) * 2.0f, PackedPoint
			.unpackY(center) * 2.0f));
		arc.setCenter(PackedPoint.packFloats(Float.intBitsToFloat((int) radius)
			- Float.intBitsToFloat((int) center), PackedPoint.unpackY(radius)
			- PackedPoint.unpackY(center)));
		return transformSegments(arc, flags3);
	}

	/**
	 * Works like emitArcSegments, but each arc takes four points, so count/4 arcs are read;
	 * isClockwise picks the sign of the sweep.
	 */
	private int emitEllipticArcs(PathCommand command, int index, boolean isClockwise, boolean isFirst) throws Exception {
		for (int i = 0, count = command.getCount() / 4; i < count; i++) {
			RefInt tempRef = new RefInt(index);
			ShapeSegments segments = readEllipticArc(tempRef, isClockwise);
			index = tempRef.get();
			if (isFirst) {
				addMoveIfNeeded(segments);
				isFirst = false;
			}
			emitSegments(segments);
		}
		pathContext.setDirty(false);
		return index;
	}

	/**
	 * Builds an arc from two opposite corners of its bounding box and two vectors whose directions
	 * from the box center mark where the arc starts and ends.
	 */
	private ShapeSegments readEllipticArc(RefInt index, boolean isClockwise) {
		ShapeTransform2 transform = pathContext.getPainter();
		long chordEnd1 = transform.offsetPoint(pathContext.getGeometry().getPackedPoints()[index
			.get()], pathContext.getGeometry().getFlagsAt(index.get()));
		index.set(index.get() + 1);
		long chordEnd2 = transform.offsetPoint(pathContext.getGeometry().getPackedPoints()[index
			.get()], pathContext.getGeometry().getFlagsAt(index.get()));
		index.set(index.get() + 1);
		long vector1 = transform.offsetPoint(pathContext.getGeometry().getPackedPoints()[index
			.get()], pathContext.getGeometry().getFlagsAt(index.get()));
		index.set(index.get() + 1);
		long vector2 = transform.offsetPoint(pathContext.getGeometry().getPackedPoints()[index
			.get()], pathContext.getGeometry().getFlagsAt(index.get()));
		index.set(index.get() + 1);
		// Packed points keep the X float bits in the low 32 bits, read with
		// Float.intBitsToFloat((int) p), and Y comes from PackedPoint.unpackY.
		float startX = Float.intBitsToFloat((int) chordEnd1), startY = PackedPoint.unpackY(chordEnd1);
		float endX = Float.intBitsToFloat((int) chordEnd2), endY = PackedPoint.unpackY(chordEnd2);
		// Sorting each axis on its own makes the box valid whichever corners were given: corners
		// (10,0) and (0,20) give x 0..10 and y 0..20.
		if (Float.intBitsToFloat((int) chordEnd1) > Float.intBitsToFloat((int) chordEnd2)) {
			startX = Float.intBitsToFloat((int) chordEnd2);
			endX = Float.intBitsToFloat((int) chordEnd1);
		}
		if (PackedPoint.unpackY(chordEnd1) > PackedPoint.unpackY(chordEnd2)) {
			startY = PackedPoint.unpackY(chordEnd2);
			endY = PackedPoint.unpackY(chordEnd1);
		}
		// The half extents give the box center, and the vector points are made relative to it.
		float halfWidth = (endX - startX) * 0.5f;
		float halfHeight = (endY - startY) * 0.5f;
		float centerX = startX + halfWidth;
		float centerY = startY + halfHeight;
		long vector1Point = PackedPoint.packFloats(Float.intBitsToFloat((int) vector1) - centerX,
			PackedPoint.unpackY(vector1) - centerY);
		long vector2Point = PackedPoint.packFloats(Float
			.intBitsToFloat((int) vector2) - centerX, PackedPoint.unpackY(vector2) - centerY);
		// acos of x over the vector length gives 0..180 degrees; flipping it when y is negative
		// extends the range to the full 0..360 circle. Example: a vector (0,-1) gives 90, which
		// becomes 270.
		double startAngle = MathUtil.toDegrees(Math.acos(Float.intBitsToFloat((int) vector1Point) / Math.sqrt((double) Float
			.intBitsToFloat((int) vector1Point) * Float.intBitsToFloat((int) vector1Point) + (double) PackedPoint
				.unpackY(vector1Point) * PackedPoint.unpackY(vector1Point))));
		if (PackedPoint.unpackY(vector1Point) < 0) {
			startAngle = 360 - startAngle;
		}
		double endAngle = MathUtil.toDegrees(Math.acos(Float.intBitsToFloat((int) vector2Point) / Math.sqrt((double) Float
			.intBitsToFloat((int) vector2Point) * Float.intBitsToFloat((int) vector2Point) + (double) PackedPoint
				.unpackY(vector2Point) * PackedPoint.unpackY(vector2Point))));
		if (PackedPoint.unpackY(vector2Point) < 0) {
			endAngle = 360 - endAngle;
		}
		double sweepAngle;
		// Clockwise sweeps are positive and wrap through 0: start 350 and end 10 give 360-350+10 =
		// 20.
		if (isClockwise) {
			sweepAngle = endAngle > startAngle ? endAngle - startAngle : 360 - startAngle
				+ endAngle;
		} else {
			// Counterclockwise sweeps are negative: start 10 and end 350 give 350-360-10 = -20,
			// while start 350 and end 10 give -340.
			sweepAngle = endAngle >= startAngle ? endAngle - 360 - startAngle : endAngle
				- startAngle;
		}
		ArcDescriptor arc = new ArcDescriptor();
		arc.setStartAngle(startAngle);
		arc.setSweepAngle(sweepAngle);
		// The descriptor takes the full box size and its top-left corner rather than the computed
		// center. The points were already offset, so no overflow flags apply to the final mapping.
		arc.setRadius(PackedFloatPair.packFloats(endX - startX, endY - startY));
		arc.setCenter(PackedPoint.packFloats(startX, startY));
		return transformSegments(arc, new OverflowFlags(false, false));
	}

	/**
	 * Draws one quarter-ellipse per point, from the pen to that point, and flips direction after
	 * each one, so successive corners bend alternately.
	 */
	private int emitSweepArcs(PathCommand command, int index, boolean isCounterClockwise) throws Exception {
		for (int i = 0; i < command.getCount(); i++) {
			RefInt tempRef = new RefInt(index);
			emitSegments(readSweepArc(tempRef, isCounterClockwise));
			index = tempRef.get();
			isCounterClockwise = !isCounterClockwise;
		}
		pathContext.setDirty(false);
		return index;
	}

	/**
	 * The pen and the next point become the arc's endpoints; the pen then moves to that point, and
	 * the absolute deltas between them become the radii.
	 */
	private ShapeSegments readSweepArc(RefInt index, boolean isCounterClockwise) {
		ShapeTransform2 transform = pathContext.getPainter();
		long chordEnd1 = transform.offsetPoint(pathContext.getOffset(), pathContext.getAnchor());
		OverflowFlags flags1 = new OverflowFlags(false, false);
		pathContext.setOffsetAndAnchor(pathContext.getGeometry().getPackedPoints()[index.get()],
			pathContext.getGeometry().getFlagsAt(index.get()));
		long chordEnd2 = transform.offsetPoint(pathContext.getOffset(), pathContext.getAnchor());
		OverflowFlags flags2 = new OverflowFlags(false, false);
		index.set(index.get() + 1);
		float radiusX = Math.abs(Float.intBitsToFloat((int) chordEnd2)
			- Float.intBitsToFloat((int) chordEnd1));
		float radiusY = Math.abs(PackedPoint.unpackY(chordEnd2) - PackedPoint
			.unpackY(chordEnd1));
		// Which corner becomes the bounding-box origin depends on direction. Example: pen (0,0),
		// point (10,20), counterclockwise: radii (10,20), origin (-10,0), size (20,40).
		long writePoint = isCounterClockwise ? PackedPoint.packFloats(Float
			.intBitsToFloat((int) chordEnd1) - radiusX, PackedPoint.unpackY(chordEnd2)
			- radiusY) : PackedPoint.packFloats(Float
			.intBitsToFloat((int) chordEnd2) - radiusX, PackedPoint.unpackY(chordEnd1)
			- radiusY);
		long center = writePoint;
		long radius = PackedFloatPair.packFloats(radiusX * 2.0f, radiusY * 2.0f);
		float startAngle;
		float sweepAngle;
		// The quadrant of the move selects the start and sweep. Continuing the example, x and y
		// both grow, so counterclockwise gives a start of 270 and a sweep of 90.
		if (Float.intBitsToFloat((int) chordEnd1) < Float.intBitsToFloat((int) chordEnd2)
			&& PackedPoint.unpackY(chordEnd1) < PackedPoint.unpackY(chordEnd2)) {
			startAngle = isCounterClockwise ? 270.0f : 180.0f;
			sweepAngle = isCounterClockwise ? 90.0f : -90.0f;
		} else if (Float.intBitsToFloat((int) chordEnd1) < Float.intBitsToFloat((int) chordEnd2)
			&& PackedPoint.unpackY(chordEnd1) > PackedPoint.unpackY(chordEnd2)) {
			startAngle = isCounterClockwise ? 90.0f : 180.0f;
			sweepAngle = isCounterClockwise ? -90.0f : 90.0f;
		} else if (Float.intBitsToFloat((int) chordEnd1) > Float.intBitsToFloat((int) chordEnd2)
			&& PackedPoint.unpackY(chordEnd1) > PackedPoint.unpackY(chordEnd2)) {
			startAngle = isCounterClockwise ? 90.0f : 0.0f;
			sweepAngle = isCounterClockwise ? 90.0f : -90.0f;
		} else if (Float.intBitsToFloat((int) chordEnd1) > Float.intBitsToFloat((int) chordEnd2)
			&& PackedPoint.unpackY(chordEnd1) < PackedPoint.unpackY(chordEnd2)) {
			startAngle = isCounterClockwise ? 270.0f : 0.0f;
			sweepAngle = isCounterClockwise ? -90.0f : 90.0f;
		} else {
			/*
			 * Points share an axis: emit a straight segment as a single cubic curve.
			 */
			ShapeSegments segments = new ShapeSegments(1);
			// Controls placed on the endpoints keep the cubic straight; identical points give a
			// zero-length segment.
			long start = transformPoint(chordEnd1, flags1);
			long end = transformPoint(chordEnd2, flags2);
			segments.setCurve(start, start, end, end);
			return segments;
		}
		ArcDescriptor arc = new ArcDescriptor();
		arc.setCenter(center);
		arc.setRadius(radius);
		arc.setStartAngle(startAngle);
		arc.setSweepAngle(sweepAngle);
		return transformSegments(arc, flags1);
	}

	/**
	 * Adds a two-point polyline from the pen to the arc's first point, only while the figure has
	 * no elements and the two points differ, so an arc that opens a figure is joined to the
	 * preceding move.
	 */
	private void addMoveIfNeeded(ShapeSegments segments) throws Exception {
		if (pathContext.getFlags().getCount() == 0) {
			long start = segments.getStart(0);
			if (Float.intBitsToFloat((int) start) != Float.intBitsToFloat((int) pathContext.getOffset())
				|| PackedPoint.unpackY(start) != PackedPoint.unpackY(pathContext.getOffset())) {
				Polyline move = new Polyline();
				move.getPoints().add(toDevicePoint(pathContext.getOffset()));
				move.getPoints().add(start);
				CollectionUtil.addElement(pathContext.getFlags().getElements(), move);
			}
		}
	}

	/**
	 * Appends one cubic element per segment, keeping segment order.
	 */
	private void emitSegments(ShapeSegments segments) throws Exception {
		for (int i = 0; i < segments.getCount(); i++) {
			CollectionUtil.addElement(pathContext.getFlags().getElements(), new CubicCurve(
				segments, i));
		}
	}

	/**
	 * Marks the whole figure closed; no closing segment is added and the index does not move.
	 */
	private void endFigure() throws Exception {
		pathContext.getFlags().setClosed(true);
	}

	/**
	 * Maps all four points of every segment with the same overflow flags, writing them back into
	 * the segments object that is returned.
	 */
	private ShapeSegments transformSegments(ArcDescriptor arc, OverflowFlags isOverflow) {
		ShapeSegments segments = arc.toSegments();
		for (int i = 0; i < segments.getCount(); i++) {
			segments.setStart(i, transformPoint(segments.getStart(i), isOverflow));
			segments.setControl1(i, transformPoint(segments.getControl1(i), isOverflow));
			segments.setControl2(i, transformPoint(segments.getControl2(i), isOverflow));
			segments.setEnd(i, transformPoint(segments.getEnd(i), isOverflow));
		}
		return segments;
	}

	/**
	 * Every stored coordinate passes through the painter's mapPoint, with its third argument
	 * false.
	 */
	private long transformPoint(long point, OverflowFlags isOverflow) {
		return pathContext.getPainter().mapPoint(point, isOverflow, false);
	}

	/**
	 * Derives overflow flags by testing the point against the shape's width and height instead of
	 * using stored flags; it is used for the pen point of the connecting move.
	 */
	private long toDevicePoint(long point) {
		return transformPoint(point, OverflowFlags.fromBits(point, pathContext.getShape().getWidth(), pathContext.getShape()
			.getHeight()));
	}
}
