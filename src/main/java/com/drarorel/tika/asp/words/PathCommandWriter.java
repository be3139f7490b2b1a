/*
 * Turns typed path commands into drawing segments that are appended to the segment list of the
 * current shape, which the render context holds. execute dispatches on the command type and reads
 * that command's points from the drawing surface, starting at a shared index. It then moves the
 * index past those points so the caller can pass the next command. Line commands extend an open
 * LinePath kept as the context's clip region. Curves, arcs and quadrants add CurveSegment items
 * and clear that region, so a later line command starts a new LinePath. The context anchor carries
 * the current point between commands, and its clipped flag asks for a connecting start point
 * before the first line vertex or arc.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Arc;
import com.drarorel.tika.asp.words.internal.ArcPathList;
import com.drarorel.tika.asp.words.internal.CurveSegment;
import com.drarorel.tika.asp.words.internal.DoubleUtil;
import com.drarorel.tika.asp.words.internal.FillFormat2;
import com.drarorel.tika.asp.words.internal.FixedPoint;
import com.drarorel.tika.asp.words.internal.FloatUtil;
import com.drarorel.tika.asp.words.internal.LinePath;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.StrokeStyle;
import com.drarorel.tika.asp.words.ref.RefInt;

final class PathCommandWriter
{
	PathCommandWriter(VmlShapeRenderContext context)
	{
		this.context = context;
	}

	private VmlShapeRenderContext context;

	/**
	 * Handles one command. On entry, index is the command's first point on the drawing surface,
	 * and on return it is the position just past the command's last point. Types -1, 160, 169, 172
	 * to 180 and 182 consume no points and change nothing, and any unlisted type throws
	 * IllegalArgumentException.
	 */
	final void execute(PathCommand pathCommand, RefInt index) throws Exception
	{
		switch (pathCommand.getType())
		{
		case -1:
			break;
		case 0:
		{
			index.set(addLines(pathCommand, index.get()));
		}
		break;
		case 1:
		{
			index.set(addBeziers(pathCommand, index.get(), false));
		}
		break;
		case 2:
		{
			// Acts as a move-to: it makes the next point the current point and marks it clipped,
			// so the following line or arc is joined to it. It consumes exactly one point.
			context.resetState();
			context.setAnchor(context.getDrawingSurface().getPoints()[index.get()], context.getDrawingSurface().getFlags(index.get()));
			context.setClipped(true);
			index.set(index.get() + 1);
		}
		break;
		case 3:
		{
			finishPath();
		}
		break;
		case 4:
		{
			context.reset();
		}
		break;
		case 160:
			break;
		case 161:
		{
			// Clearing the clip region ends any open LinePath before the arcs, so lines that
			// follow the arcs start a new LinePath.
			context.setClipRegion(null);
			index.set(addArcs(pathCommand, index.get(), context.isClipped()));
		}
		break;
		case 162:
		{
			// Unlike type 161, this variant resets the context state and passes false, so no
			// connecting start point is ever added.
			context.resetState();
			index.set(addArcs(pathCommand, index.get(), false));
		}
		break;
		case 163:
		{
			context.setClipRegion(null);
			index.set(addEllipseArcs(pathCommand, index.get(), false, context.isClipped()));
		}
		break;
		case 164:
		{
			context.resetState();
			index.set(addEllipseArcs(pathCommand, index.get(), false, false));
		}
		break;
		case 165:
		{
			context.setClipRegion(null);
			index.set(addEllipseArcs(pathCommand, index.get(), true, context.isClipped()));
		}
		break;
		case 166:
		{
			context.resetState();
			index.set(addEllipseArcs(pathCommand, index.get(), true, false));
		}
		break;
		case 167:
		{
			context.setClipRegion(null);
			index.set(addQuadrants(pathCommand, index.get(), true));
		}
		break;
		case 168:
		{
			context.setClipRegion(null);
			index.set(addQuadrants(pathCommand, index.get(), false));
		}
		break;
		case 169:
			break;
		case 170:
		{
			context.getShapeStyle().setFill((FillFormat2)null);
		}
		break;
		case 171:
		{
			context.getShapeStyle().setStroke((StrokeStyle)null);
		}
		break;
		// Commands without effect on the path.
		case 172:
		case 173:
		case 174:
		case 175:
		case 176:
		case 177:
		case 178:
		case 179:
		case 180:
			break;
		case 181:
		{
			// Skips one point without reading it, then restores the shape fill from the context's
			// fill style.
			index.set(index.get() + 1);
			context.getShapeStyle().setFill(context.getFillStyle());
		}
		break;
		case 182:
			break;
		default:
			throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: pathInfo");
		}
	}

	/**
	 * Reuses the open LinePath when the clip region is one; otherwise it creates a new LinePath,
	 * registers it in the segment list and makes it the clip region. It then adds count points and
	 * returns the index after them. For example, count 3 from index 5 reads points 5, 6 and 7 and
	 * returns 8.
	 */
	private int addLines(PathCommand pathCommand, int index) throws Exception
	{
		LinePath path;
		if ((path = NodeUtils.tryCast(context.getClipRegion(), LinePath.class)) == null)
		{
			path = new LinePath();
			NodeUtils.addItem(context.getTextStyle().getSegments(), path);
			context.setClipRegion(path);
			// After a move-to, the anchor itself becomes the first vertex, so the line starts
			// where the move placed it.
			if (context.isClipped())
			{
				path.getValues().add(transformPoint(context.getAnchorOffset(), context.getAnchor()));
			}
		}
		int count = pathCommand.getCount();
		for (int i = 0; i < count; i++)
		{
			context.setAnchor(context.getDrawingSurface().getPoints()[index], context.getDrawingSurface().getFlags(index));
			path.getValues().add(transformPoint(context.getAnchorOffset(), context.getAnchor()));
			index++;
		}
		return index;
	}

	/**
	 * Each curve takes three points (two controls and an end) and starts at the previous anchor.
	 * With count 2 from index 4, points 4 to 9 are read and 10 is returned.
	 */
	private int addBeziers(PathCommand pathCommand, int index, boolean flag) throws Exception
	{
		for (int i = 0; i < pathCommand.getCount(); i++)
		{
			OverflowFlags flags0 = context.getAnchor();
			long anchorOffset = context.getAnchorOffset();
			OverflowFlags flags1 = context.getDrawingSurface().getFlags(index);
			long point1 = context.getDrawingSurface().getPoints()[index++];
			OverflowFlags flags2 = context.getDrawingSurface().getFlags(index);
			long point2 = context.getDrawingSurface().getPoints()[index++];
			OverflowFlags flags3 = context.getDrawingSurface().getFlags(index);
			long point3 = context.getDrawingSurface().getPoints()[index++];
			// The end point becomes the anchor, so the next curve or line continues from it.
			context.setAnchor(point3, flags3);
			long transformed0 = transformPoint(anchorOffset, flags0);
			long transformed1 = transformPoint(point1, flags1);
			long transformed2 = transformPoint(point2, flags2);
			long transformed3 = transformPoint(point3, flags3);
			NodeUtils.addItem(context.getTextStyle().getSegments(), new CurveSegment(transformed0, transformed1, transformed2, transformed3));
		}
		// Ends the open line, so a later line command does not extend the LinePath that came
		// before these curves.
		context.setClipRegion(null);
		return index;
	}

	private int addArcs(PathCommand pathCommand, int index, boolean flag) throws Exception
	{
		// Each arc uses three points, so integer division drops any leftover points; seven points
		// give two arcs.
		int count = pathCommand.getCount() / 3;
		for (int i = 0; i < count; i++)
		{
			RefInt refIndex = new RefInt(index);
			ArcPathList arcPath = readArc(refIndex);
			index = refIndex.get();
			// Only the first arc can get a connecting start line, because flag is cleared after
			// its first use.
			if (flag)
			{
				addStartPoint(arcPath);
				flag = false;
			}
			addSegments(arcPath);
		}
		// Clearing clipped keeps later commands from adding another connecting line from the old
		// anchor.
		context.setClipped(false);
		return index;
	}

	/**
	 * Reads three points: a center, the radii and an angle pair, where x is the float in the low
	 * 32 bits of each packed point. The box is the center minus the radii, and its size is twice
	 * the radii. For example, center (100, 50) with radii (20, 10) gives location (80, 40) and
	 * size (40, 20). An angle x of 5898240 (90 times 65536) gives a start angle of 360 - 90 = 270.
	 */
	private ArcPathList readArc(RefInt index)
	{
		long point0 = context.getDrawingSurface().getPoints()[index.get()];
		OverflowFlags flags0 = context.getDrawingSurface().getFlags(index.get());
		index.set(index.get() + 1);
		long point1 = context.getDrawingSurface().getPoints()[index.get()];
		index.set(index.get() + 1);
		long point2 = context.getDrawingSurface().getPoints()[index.get()];
		index.set(index.get() + 1);
		Arc arc;
		Arc arcAlias = arc = new Arc();
		long point2Copy = point2;
		int bits0;
		// The third point carries the start and sweep angles, scaled by 65536.
		arcAlias.setStartAngle(360.0F - Float.intBitsToFloat(bits0 = (int)point2) / 65536);
		arc.setSweepAngle(-FixedPoint.getY(point2) / 65536);
		long point1Copy = point1;
		int bits1;
		arc.setSize(FloatUtil.packFloats(Float.intBitsToFloat(bits1 = (int)point1) * 2, FixedPoint.getY(point1) * 2));
		long point0Copy = point0;
		int bits2;
		long point1Copy2 = point1;
		int bits3;
		arc.setLocation(FixedPoint.pack(Float.intBitsToFloat(bits2 = (int)point0) - Float.intBitsToFloat(bits3 = (int)point1), FixedPoint.getY(point0) - FixedPoint.getY(point1)));
		// The flags of the center point alone are applied to every point of the generated arc.
		return transformPath(arc, flags0);
	}

	private int addEllipseArcs(PathCommand pathCommand, int index, boolean flag, boolean flag1) throws Exception
	{
		// Each elliptical arc uses four points (two box corners, then a start point and an end
		// point), so any remainder of the count is dropped.
		int count = pathCommand.getCount() / 4;
		for (int i = 0; i < count; i++)
		{
			RefInt refIndex = new RefInt(index);
			ArcPathList arcPath = readEllipseArc(refIndex, flag);
			index = refIndex.get();
			if (flag1)
			{
				addStartPoint(arcPath);
				flag1 = false;
			}
			addSegments(arcPath);
		}
		context.setClipped(false);
		return index;
	}

	private ArcPathList readEllipseArc(RefInt index, boolean flag)
	{
		ShapeRenderTransform geometry;
		// Points are adjusted for overflow as they are read, which is why the arc is later
		// transformed with flags that are all false.
		long p0 = (geometry = context.getGeometry()).adjustForOverflow(context.getDrawingSurface().getPoints()[index.get()], context.getDrawingSurface().getFlags(index.get()));
		index.set(index.get() + 1);
		long p1 = geometry.adjustForOverflow(context.getDrawingSurface().getPoints()[index.get()], context.getDrawingSurface().getFlags(index.get()));
		index.set(index.get() + 1);
		long p2 = geometry.adjustForOverflow(context.getDrawingSurface().getPoints()[index.get()], context.getDrawingSurface().getFlags(index.get()));
		index.set(index.get() + 1);
		long p3 = geometry.adjustForOverflow(context.getDrawingSurface().getPoints()[index.get()], context.getDrawingSurface().getFlags(index.get()));
		index.set(index.get() + 1);
		float x0, y0, x1, y1;
		long c0 = p0;
		int bits0;
		long c1 = p0;
		int bits1;
		long c2 = p1;
		int bits2;
		long c3 = p1;
		int bits3;
		// The two corners may come in any order. Sorting x and y separately gives x0 <= x1 and y0
		// <= y1, so the width and height are never negative.
		if (Float.intBitsToFloat(bits0 = (int)p0) > Float.intBitsToFloat(bits1 = (int)p1))
		{
			long c4 = p1;
			int bits4;
			long c5 = p0;
			int bits5;
			x0 = Float.intBitsToFloat(bits4 = (int)p1);
			x1 = Float.intBitsToFloat(bits5 = (int)p0);
		}
		else
		{
			long c6 = p0;
			int bits6;
			long c7 = p1;
			int bits7;
			x0 = Float.intBitsToFloat(bits6 = (int)p0);
			x1 = Float.intBitsToFloat(bits7 = (int)p1);
		}
		if (FixedPoint.getY(p0) > FixedPoint.getY(p1))
		{
			y0 = FixedPoint.getY(p1);
			y1 = FixedPoint.getY(p0);
		}
		else
		{
			y0 = FixedPoint.getY(p0);
			y1 = FixedPoint.getY(p1);
		}
		float halfW = (x1 - x0) / 2;
		float halfH = (y1 - y0) / 2;
		float cx = x0 + halfW;
		float cy = y0 + halfH;
		long c6 = p2;
		int bits6;
		long c7 = p2;
		int bits7;
		long q2 = FixedPoint.pack(Float.intBitsToFloat(bits6 = (int)p2) - cx, FixedPoint.getY(p2) - cy);
		long c8 = p3;
		int bits8;
		long c9 = p3;
		int bits9;
		long q3 = FixedPoint.pack(Float.intBitsToFloat(bits8 = (int)p3) - cx, FixedPoint.getY(p3) - cy);
		long c10 = q2;
		int bits10;
		long c11 = q2;
		int bits11;
		long c12 = q2;
		int bits12;
		// The angle is acos of x divided by the distance from the center, which gives 0 to 180
		// degrees; a negative y then mirrors it into 180 to 360. A start point equal to the center
		// gives 0/0, and the angle becomes NaN.
		double d = Float.intBitsToFloat(bits10 = (int)q2) / Math.sqrt((double)Float.intBitsToFloat(bits11 = (int)q2) * Float.intBitsToFloat(bits12 = (int)q2) + (double)FixedPoint.getY(q2) * FixedPoint.getY(q2));
		double angle0 = Math.toDegrees(Math.acos(d));
		if (FixedPoint.getY(q2) < 0)
		{
			angle0 = 360 - angle0;
		}
		long c13 = q3;
		int bits13;
		long c14 = q3;
		int bits14;
		long c15 = q3;
		int bits15;
		double d2 = Float.intBitsToFloat(bits13 = (int)q3) / Math.sqrt((double)Float.intBitsToFloat(bits14 = (int)q3) * Float.intBitsToFloat(bits15 = (int)q3) + (double)FixedPoint.getY(q3) * FixedPoint.getY(q3));
		double angle1 = Math.toDegrees(Math.acos(d2));
		if (FixedPoint.getY(q3) < 0)
		{
			angle1 = 360 - angle1;
		}
		double angle0Copy = angle0;
		double sweep;
		// When flag is true the sweep is positive, from 0 up to 360, wrapping past 0 as needed.
		// Otherwise it is negative, from -360 up to 0. For example, with box (0,0)-(100,50), start
		// point (100,25) and end point (50,0), the angles are 0 and 270: true gives 270 and false
		// gives -90.
		if (flag)
		{
			sweep = angle1 > angle0 ? angle1 - angle0 : (360 - angle0) + angle1;
		}
		else
		{
			sweep = angle1 >= angle0 ? (angle1 - 360) - angle0 : angle1 - angle0;
		}
		Arc arc;
		(arc = new Arc()).setStartAngle(angle0Copy);
		arc.setSweepAngle(sweep);
		arc.setSize(FloatUtil.packFloats(x1 - x0, y1 - y0));
		arc.setLocation(FixedPoint.pack(x0, y0));
		return transformPath(arc, new OverflowFlags(false, false));
	}

	private int addQuadrants(PathCommand pathCommand, int index, boolean flag) throws Exception
	{
		// Each point adds one quarter ellipse, and the direction alternates from one point to the
		// next. Type 167 starts with true and type 168 starts with false.
		for (int i = 0; i < pathCommand.getCount(); i++)
		{
			RefInt refIndex = new RefInt(index);
			ArcPathList sweepArc = readSweepArc(refIndex, flag);
			addSegments(sweepArc);
			index = refIndex.get();
			flag = !flag;
		}
		context.setClipped(false);
		return index;
	}

	// Quarter ellipse from the current point to the next point; flag selects the direction.
	private ArcPathList readSweepArc(RefInt index, boolean flag)
	{
		ShapeRenderTransform geometry = context.getGeometry();
		long start = geometry.adjustForOverflow(context.getAnchorOffset(), context.getAnchor());
		// Both ends are already adjusted for overflow, so the later transforms use flags that are
		// all false.
		OverflowFlags flags = new OverflowFlags(false, false);
		context.setAnchor(context.getDrawingSurface().getPoints()[index.get()], context.getDrawingSurface().getFlags(index.get()));
		long end = geometry.adjustForOverflow(context.getAnchorOffset(), context.getAnchor());
		OverflowFlags flags1 = new OverflowFlags(false, false);
		index.set(index.get() + 1);
		long c0 = end;
		int bits0;
		long c1 = start;
		int bits1;
		// The radii are the absolute x and y distances between the ends, so the box is twice the
		// radii in each direction.
		float radiusX = Math.abs(Float.intBitsToFloat(bits0 = (int)end) - Float.intBitsToFloat(bits1 = (int)start));
		float radiusY = Math.abs(FixedPoint.getY(end) - FixedPoint.getY(start));
		long location;
		// The center is the corner of the start-end rectangle chosen by flag: (start.x, end.y)
		// when flag is true, or (end.x, start.y) when it is false. For example, start (0,0), end
		// (10,20) and true give center (0,20), location (-10,0) and size (20,40).
		if (flag)
		{
			long c2 = start;
			int bits2;
			location = FixedPoint.pack(Float.intBitsToFloat(bits2 = (int)start) - radiusX, FixedPoint.getY(end) - radiusY);
		}
		else
		{
			long c2 = end;
			int bits2;
			location = FixedPoint.pack(Float.intBitsToFloat(bits2 = (int)end) - radiusX, FixedPoint.getY(start) - radiusY);
		}
		long locationCopy = location;
		long size = FloatUtil.packFloats(radiusX * 2, radiusY * 2);
		float startAngle;
		float sweepAngle;
		long c3 = start;
		int bits3;
		long c4 = end;
		int bits4;
		// The start angle and sweep depend on which way the end lies from the start and on flag.
		// In the example above, x and y both grow with flag true, so the arc runs from 270 through
		// +90.
		if (Float.intBitsToFloat(bits3 = (int)start) < Float.intBitsToFloat(bits4 = (int)end) && FixedPoint.getY(start) < FixedPoint.getY(end))
		{
			if (flag)
			{
				startAngle = 270;
				sweepAngle = 90;
			}
			else
			{
				startAngle = 180;
				sweepAngle = -90;
			}
		}
		else
		{
			long c5 = start;
			int bits5;
			long c6 = end;
			int bits6;
			if (Float.intBitsToFloat(bits5 = (int)start) < Float.intBitsToFloat(bits6 = (int)end) && FixedPoint.getY(start) > FixedPoint.getY(end))
			{
				if (flag)
				{
					startAngle = 90;
					sweepAngle = -90;
				}
				else
				{
					startAngle = 180;
					sweepAngle = 90;
				}
			}
			else
			{
				long c7 = start;
				int bits7;
				long c8 = end;
				int bits8;
				if (Float.intBitsToFloat(bits7 = (int)start) > Float.intBitsToFloat(bits8 = (int)end) && FixedPoint.getY(start) > FixedPoint.getY(end))
				{
					if (flag)
					{
						startAngle = 90;
						sweepAngle = 90;
					}
					else
					{
						startAngle = 0;
						sweepAngle = -90;
					}
				}
				else
				{
					long c9 = start;
					int bits9;
					long c10 = end;
					int bits10;
					if (Float.intBitsToFloat(bits9 = (int)start) > Float.intBitsToFloat(bits10 = (int)end) && FixedPoint.getY(start) < FixedPoint.getY(end))
					{
						if (flag)
						{
							startAngle = 270;
							sweepAngle = -90;
						}
						else
						{
							startAngle = 0;
							sweepAngle = 90;
						}
					}
					else
					{
						// Degenerate case: a straight segment from start to end.
						ArcPathList segments = new ArcPathList();
						long startPoint = transformPoint(start, flags);
						long endPoint = transformPoint(end, flags1);
						segments.addBezier(startPoint, startPoint, endPoint, endPoint);
						return segments;
					}
				}
			}
		}
		Arc arc;
		(arc = new Arc()).setLocation(locationCopy);
		arc.setSize(size);
		arc.setStartAngle(startAngle);
		arc.setSweepAngle(sweepAngle);
		return transformPath(arc, flags);
	}

	// Adds a line from the current point to the arc start when the path is still empty.
	private void addStartPoint(ArcPathList path) throws Exception
	{
		// A connecting line is added only while the segment list is still empty and the arc start
		// differs from the current point in x or y.
		if (context.getTextStyle().getCount() == 0)
		{
			long start = path.getStart(0);
			long startCopy = start;
			int bits0;
			long anchorOffset;
			int bits1;
			if (Float.intBitsToFloat(bits0 = (int)start) != Float.intBitsToFloat(bits1 = (int)(anchorOffset = context.getAnchorOffset())) || FixedPoint.getY(startCopy) != FixedPoint.getY(context.getAnchorOffset()))
			{
				LinePath line;
				(line = new LinePath()).getValues().add(toShapePoint(context.getAnchorOffset()));
				line.getValues().add(startCopy);
				NodeUtils.addItem(context.getTextStyle().getSegments(), line);
			}
		}
	}

	private void addSegments(ArcPathList path) throws Exception
	{
		// Adds one CurveSegment for each Bezier in the list, in order, each built from the list
		// and its index.
		for (int i = 0; i < path.getCount(); i++)
		{
			NodeUtils.addItem(context.getTextStyle().getSegments(), new CurveSegment(path, i));
		}
	}

	private void finishPath() throws Exception
	{
		context.getTextStyle().setClosed(true);
	}

	/**
	 * Replaces the start, both controls and the end of every Bezier in place with the transformed
	 * points, then returns the same list.
	 */
	private ArcPathList transformPath(Arc arc, OverflowFlags flags)
	{
		ArcPathList path = arc.getPathList();
		for (int i = 0; i < path.getCount(); i++)
		{
			path.setStart(i, transformPoint(path.getStart(i), flags));
			path.setControl1(i, transformPoint(path.getControl1(i), flags));
			path.setControl2(i, transformPoint(path.getControl2(i), flags));
			path.setEnd(i, transformPoint(path.getEnd(i), flags));
		}
		return path;
	}

	private long transformPoint(long point, OverflowFlags flags)
	{
		return context.getGeometry().adjustPoint(point, flags, false);
	}

	private long toShapePoint(long point)
	{
		// The flags are derived from the point's bits together with the shape's top and bottom
		// wrap distances, not taken from the anchor.
		return transformPoint(point, OverflowFlags.fromBits(point, context.getShape().getWrapDistanceTop(), context.getShape().getWrapDistanceBottom()));
	}
}
