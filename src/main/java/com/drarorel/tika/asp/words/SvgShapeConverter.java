/*
 * Turns SVG shape elements into ShapeNode objects and adds them to an SvgContext. Each element
 * passes through the same pipeline. Its geometry, clip, transform and marker references are read
 * into an SvgShapeAttributes stored on the element, geometry is built according to its tag, and
 * stroke, fill and opacity are applied. For processElement, marker nodes are then placed at
 * subpath ends. getLastShapePath reuses the same build step for a clip path's last child and keeps
 * only its geometry. Gradient and pattern fills are copied and refitted to the shape's measured
 * bounds, and both tag names and stroke keywords are matched by their index in one keyword table.
 */
package com.drarorel.tika.asp.words;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Converts SVG shape-like elements (rectangle, line, circle, path, polygon…)
 * into the package's internal shape nodes, applies stroke/fill styles,
 * attaches line-ends and derives what a clip path must outline.
 */
final class SvgShapeConverter
{
	/**
	 * The shape node is added to the context before its markers, so marker nodes always follow
	 * their shape in the context. A null shape, such as a rect with zero width or height, adds
	 * neither the shape nor any markers.
	 */
	static void processElement(SvgContext context, SvgNode element) throws Exception
	{
		com.drarorel.tika.asp.words.internal.ShapeNode shape = buildShape(context, element);
		if (shape != null)
		{
			context.addNode(shape);
			addMarkers(shape, element, context);
		}
	}

	/**
	 * Returns the geometry path of the last child of a clip path element.
	 */
	static com.drarorel.tika.asp.words.internal.Path getLastShapePath(SvgContext context, SvgNode clipPath)
		throws Exception
	{
		// The clip path must have at least one child: with an empty child list, get(size - 1) is
		// get(-1) and throws. Only the last child is used, whatever the earlier children hold.
		SvgNode lastShape = clipPath.getChildList().get(clipPath.getChildList().size() - 1);
		// When no shape can be built, the geometry of a freshly created ShapeNode is returned
		// instead of null, so callers always receive a Path object.
		com.drarorel.tika.asp.words.internal.ShapeNode shape = buildShape(context, lastShape);
		if (shape == null)
			return new com.drarorel.tika.asp.words.internal.ShapeNode().getGeometry();
		return shape.getGeometry();
	}

	private static com.drarorel.tika.asp.words.internal.ShapeNode buildShape(SvgContext context, SvgNode element)
		throws Exception
	{
		// The order matters: createShapeElement and later addMarkers read the attributes back from
		// the element, so they must be stored first.
		readShapeAttributes(context, element);
		return createShapeElement(element, context);
	}

	private static void readShapeAttributes(SvgContext context, SvgNode element) throws Exception
	{
		SvgShapeAttributes attributes = new SvgShapeAttributes();
		// Geometry attributes are read into SvgShapeAttributes: points, d as path data, x2 and y2,
		// x and y, the radii, the transform, width and height, the clip path, and the start and end
		// markers.
		attributes.setPoints(SvgAttributeParser.getStringOrDefault(element, "points", attributes.getPoints()));
		attributes.setPathData(SvgAttributeParser.getStringOrDefault(element, "d", attributes.getPathData()));
		// A line's end point comes from x2 and y2, while its start shares the x and y fields
		// filled below.
		attributes.setX2(SvgAttributeParser.getLengthAsFloat(context, element, "x2", attributes.getX2()));
		attributes.setY2(
			SvgAttributeParser.getLengthAsFloat(context, element, "y2", attributes.getY2()));
		// Each call passes the value read so far as its fallback. So when several names are
		// present, x1 wins over cx and cx over x, and y1 wins over cy and cy over y. This lets
		// rect, circle, ellipse and line all share the same x and y fields.
		attributes.setX(SvgAttributeParser.getLengthAsFloat(context, element, "x", attributes.getX()));
		attributes.setX(SvgAttributeParser.getLengthAsFloat(context, element, "cx", attributes.getX()));
		attributes.setX(SvgAttributeParser.getLengthAsFloat(context, element, "x1", attributes.getX()));
		attributes.setY(SvgAttributeParser.getLengthAsFloat(context, element, "y", attributes.getY()));
		attributes.setY(SvgAttributeParser.getLengthAsFloat(context, element, "cy", attributes.getY()));
		attributes.setY(SvgAttributeParser.getLengthAsFloat(context, element, "y1", attributes.getY()));
		// Radii default to 0 rather than to any earlier value, so a shape without rx or ry starts
		// with no rounding.
		attributes.setRx(SvgAttributeParser.getLengthAsFloat(context, element, "rx", 0f));
		attributes.setRy(SvgAttributeParser.getLengthAsFloat(context, element, "ry", 0f));
		// When both radii are given and either is zero, both are reset. For example, rx=5 with
		// ry=0 becomes rx=0 and ry=0, so createRoundedRect later draws a plain rectangle instead
		// of copying 5 into ry.
		if (element.hasAttribute("rx")
			&& element.hasAttribute("ry")
			&& (com.drarorel.tika.asp.words.internal.DoubleUtil.isZero(attributes.getRx())
				|| com.drarorel.tika.asp.words.internal.DoubleUtil.isZero(attributes.getRy())))
		{
			attributes.setRy(0);
			attributes.setRx(0);
		}

		// A non-empty r overrides rx and makes ry equal to it, so a circle with r=10 gets rx=ry=10
		// and can be built like an ellipse.
		if (com.drarorel.tika.asp.words.internal.StringUtil2.isNotEmpty(element.getAttributeValue("r", null)))
		{
			attributes.setRx(SvgAttributeParser.getLengthAsFloat(context, element, "r", attributes.getRx()));
			attributes.setRy(attributes.getRx());
		}

		attributes.setTransform(SvgAttributeParser.parseTransform(context, element, attributes.getTransform()));
		// Width and height default to 0. A rect missing either one is later dropped by the zero
		// check in createShapeElement.
		attributes.setWidth((float) SvgAttributeParser.getLengthAsDouble(context, element, "width", 0));
		attributes.setHeight((float) SvgAttributeParser.getLengthAsDouble(context, element, "height", 0));

		// The clip path and markers are looked up through the element's style, not raw attributes.
		// Each is resolved through the context only when its value is non-empty.
		String clipId = element.getStyle().getString("clip-path");
		if (com.drarorel.tika.asp.words.internal.StringUtil2.isNotEmpty(clipId))
			attributes.setClipPath(context.getClipPath(clipId));
		String startMarkerId = element.getStyle().getString("marker-start");
		if (com.drarorel.tika.asp.words.internal.StringUtil2.isNotEmpty(startMarkerId))
			attributes.setStartMarker(context.getMarker(startMarkerId));
		String endMarkerId = element.getStyle().getString("marker-end");
		if (com.drarorel.tika.asp.words.internal.StringUtil2.isNotEmpty(endMarkerId))
			attributes.setEndMarker(context.getMarker(endMarkerId));
		// Each call builds a new attribute object, so rebuilding the same element replaces its
		// previous attributes.
		element.setShapeAttributes(attributes);
	}

	private static com.drarorel.tika.asp.words.internal.ShapeNode createShapeElement(SvgNode element, SvgContext context)
		throws Exception
	{
		SvgShapeAttributes attributes = element.getShapeAttributes();
		com.drarorel.tika.asp.words.internal.ShapeNode shape = new com.drarorel.tika.asp.words.internal.ShapeNode();
		// A null transform leaves the shape's own transform untouched.
		if (attributes.getTransform() != null)
			shape.setTransform(attributes.getTransform());
		// The tag's index in SHAPE_KEYWORDS picks the branch. Indexes 0 to 6 are tag names. A tag
		// matching a later entry such as "round", or matching no entry, reaches the default
		// branch.
		switch (SHAPE_KEYWORDS.indexOf(element.getTagName()))
		{
			case 0: // path
			{
				// A path with empty or missing d data leaves the geometry empty, but the shape is
				// still styled and returned.
				if (com.drarorel.tika.asp.words.internal.StringUtil2.isNotEmpty(attributes.getPathData()))
				{
					SvgPathParser parser = new SvgPathParser(shape.getGeometry());
					parser.parse(attributes.getPathData(), context);
				}
				break;
			}
			case 1: // rect
			{
				// A zero width or height returns null, so processElement adds nothing and
				// getLastShapePath falls back to an empty geometry.
				if (com.drarorel.tika.asp.words.internal.DoubleUtil.isZero(attributes.getHeight())
					|| com.drarorel.tika.asp.words.internal.DoubleUtil.isZero(attributes.getWidth()))
					return null;
				// The rectangle is given by its top-left corner x and y plus width and height,
				// with the radii deciding whether corners are rounded.
				com.drarorel.tika.asp.words.internal.Subpath sub = createRoundedRect(new com.drarorel.tika.asp.words.internal.RectF(attributes.getX(), attributes.getY(),
					attributes.getWidth(), attributes.getHeight()), attributes.getRx(), attributes.getRy());
				com.drarorel.tika.asp.words.internal.NodeUtils.addItem(shape.getGeometry().getSubpaths(), sub);
				break;
			}
			case 2: // circle
			case 3: // ellipse
			{
				com.drarorel.tika.asp.words.internal.Subpath arcPath = new com.drarorel.tika.asp.words.internal.Subpath();
				// The arc's bounding box is centred on (x, y). For example, cx=50, cy=40, r=10
				// gives the box (40, 30, 20, 20), so circle and ellipse differ only in their
				// radii.
				arcPath.appendFrom(new com.drarorel.tika.asp.words.internal.Arc(
					new com.drarorel.tika.asp.words.internal.RectF(attributes.getX() - attributes.getRx(), attributes.getY()
						- attributes.getRy(), attributes.getRx() * 2, attributes.getRy() * 2)));
				com.drarorel.tika.asp.words.internal.NodeUtils.addItem(shape.getGeometry().getSubpaths(), arcPath);
				break;
			}
			case 4: // line
			{
				// The line runs from the packed start point (x, y) to the packed end point (x2,
				// y2), giving one two-point subpath.
				com.drarorel.tika.asp.words.internal.NodeUtils.addItem(shape.getGeometry().getSubpaths(), com.drarorel.tika.asp.words.internal.Subpath
					.createLine(com.drarorel.tika.asp.words.internal.FixedPoint.pack(attributes.getX(), attributes.getY()), com.drarorel.tika.asp.words.internal.FixedPoint
						.pack(attributes.getX2(), attributes.getY2())));
				break;
			}
			case 5: // polyline
			{
				// Polyline and polygon share the same point parsing and differ only in the last
				// createFromLongs flag, which is true for polygon only.
				com.drarorel.tika.asp.words.internal.NodeUtils.addItem(shape.getGeometry().getSubpaths(),
					com.drarorel.tika.asp.words.internal.Subpath.createFromLongs(parsePoints(attributes.getPoints()), false, false));
				break;
			}
			case 6: // polygon
			{
				com.drarorel.tika.asp.words.internal.NodeUtils.addItem(shape.getGeometry().getSubpaths(),
					com.drarorel.tika.asp.words.internal.Subpath.createFromLongs(parsePoints(attributes.getPoints()), false, true));
				break;
			}
			default:
			{
				// Unknown tags get a warning, but no exception is thrown. The shape is still
				// styled and returned with empty geometry.
				context.warn(16777216, com.drarorel.tika.asp.words.internal.MessageFormatter.format(
					"'{0}' shape is unexpected and will be ignored", element.getTagName()));
				break;
			}
		}

		// Style is applied after geometry because the fill step measures the shape's bounds to fit
		// gradients and patterns.
		applyStyle(shape, element, context);
		// The resolved clip path, or null when none was given, is attached to the shape last.
		shape.setPathData(attributes.getClipPath());
		return shape;
	}

	private static void addMarkers(com.drarorel.tika.asp.words.internal.ShapeNode shape, SvgNode element, SvgContext context)
	{
		SvgShapeAttributes attributes = element.getShapeAttributes();
		// With no markers at all, the method returns before checking the tag, so most shapes exit
		// here.
		if (attributes.getEndMarker() == null && attributes.getStartMarker() == null)
			return;
		String tag = element.getTagName();
		// Only these four tags get markers. A rect, circle or ellipse with marker-start or
		// marker-end gets none.
		if (!("line".equals(tag) || "polyline".equals(tag) || "polygon".equals(tag) || "path".equals(tag)))
			return;
		// Markers are scaled by the stroke width, or by 1 when the shape has no stroke. For
		// example, a stroke width of 3 gives markers a scale of 3.
		float scale = 1;
		if (shape.getStroke() != null)
			scale = shape.getStroke().getWidth();
		for (int s = 0; s < shape.getGeometry().getSubpaths().size(); s++)
		{
			com.drarorel.tika.asp.words.internal.Subpath subpath = shape.getGeometry().getSubpaths().get(s);
			// Null or empty subpaths are skipped, so each non-empty subpath gets its own start and
			// end marker.
			if (subpath == null || subpath.getCount() == 0)
				continue;
			// The first two and last two entries of the flattened values are handed to the marker.
			// When fewer than two values exist, the marker for that end is skipped.
			long[] pts = flattenPoints(subpath);
			long[] first = firstPoint(pts);
			long[] last = lastPoint(pts);
			if (attributes.getStartMarker() != null && first != null)
				context.addNode(attributes.getStartMarker().placeAtStart(first[0], first[1], scale));
			if (attributes.getEndMarker() != null && last != null)
				context.addNode(attributes.getEndMarker().placeAtEnd(last[0], last[1], scale));
		}
	}

	private static long[] firstPoint(long[] flatPoints)
	{
		// At least two values are needed. Null, empty or single-entry input returns null, and the
		// marker is not placed.
		if (flatPoints == null || flatPoints.length <= 1)
			return null;
		return new long[]{flatPoints[0], flatPoints[1]};
	}

	private static long[] lastPoint(long[] flatPoints)
	{
		if (flatPoints == null || flatPoints.length <= 1)
			return null;
		// For a closed subpath, flattenPoints repeats the first entry at the end, so the last pair
		// reflects that repeated entry.
		return new long[]{flatPoints[flatPoints.length - 2], flatPoints[flatPoints.length - 1]};
	}

	private static long[] flattenPoints(com.drarorel.tika.asp.words.internal.Subpath subpath)
	{
		// The values are gathered in segment order. Line segments contribute all their values, and
		// curve segments contribute start, both controls and end, in that order.
		com.drarorel.tika.asp.words.internal.LongList pts = new com.drarorel.tika.asp.words.internal.LongList();
		for (int s = 0; s < subpath.getCount(); s++)
		{
			com.drarorel.tika.asp.words.internal.PathSegment node = subpath.getSegments().get(s);
			com.drarorel.tika.asp.words.internal.LinePath line = com.drarorel.tika.asp.words.internal.NodeUtils.asType(node, com.drarorel.tika.asp.words.internal.LinePath.class);
			// asType returns the segment only if it matches the type. A segment that is neither a
			// line nor a curve contributes nothing.
			if (line != null)
				pts.addAll(line.getValues());
			com.drarorel.tika.asp.words.internal.CurveSegment curve = com.drarorel.tika.asp.words.internal.NodeUtils.asType(node, com.drarorel.tika.asp.words.internal.CurveSegment.class);
			if (curve != null)
			{
				pts.add(curve.getStart());
				pts.add(curve.getControl1());
				pts.add(curve.getControl2());
				pts.add(curve.getEnd());
			}
		}
		// A closed subpath repeats its first entry, so its end marker is placed using the closing
		// value.
		if (pts.getCount() > 0 && subpath.isClosed())
			pts.add(pts.get(0));
		return pts.toArray();
	}

	/**
	 * A rounded rectangle (rx/ry, falling back to one radius when only one is
	 * given) built from four quarter arcs.
	 */
	private static com.drarorel.tika.asp.words.internal.Subpath createRoundedRect(com.drarorel.tika.asp.words.internal.RectF rect, float rx, float ry)
	{
		// When both radii are zero, a plain rectangle subpath is built with no arcs.
		if (com.drarorel.tika.asp.words.internal.DoubleUtil.isZero(rx) && com.drarorel.tika.asp.words.internal.DoubleUtil.isZero(ry))
			return com.drarorel.tika.asp.words.internal.Subpath.createFromRectangle(rect);
		// When only one radius is set, the other copies it. For example, rx=0 and ry=6 gives 6 for
		// both.
		if (com.drarorel.tika.asp.words.internal.DoubleUtil.isZero(rx))
			rx = ry;
		if (com.drarorel.tika.asp.words.internal.DoubleUtil.isZero(ry))
			ry = rx;
		// Each corner arc sits in a box of size 2rx by 2ry at its corner and sweeps 90 degrees.
		// The start angles are 180, 270, 0 and 90, going clockwise from the top left. For example,
		// rect (0, 0, 100, 50) with rx=ry=10 puts the top-right box at (80, 0, 20, 20).
		com.drarorel.tika.asp.words.internal.Arc topLeftCorner = new com.drarorel.tika.asp.words.internal.Arc(new com.drarorel.tika.asp.words.internal.RectF(rect.getLeft(), rect
			.getTop(), rx * 2, ry * 2), 180, 90);
		com.drarorel.tika.asp.words.internal.Arc topRightCorner = new com.drarorel.tika.asp.words.internal.Arc(new com.drarorel.tika.asp.words.internal.RectF(rect.getRight() - rx * 2, rect.getTop(),
			rx * 2, ry * 2), 270, 90);
		com.drarorel.tika.asp.words.internal.Arc bottomRightCorner = new com.drarorel.tika.asp.words.internal.Arc(new com.drarorel.tika.asp.words.internal.RectF(rect.getRight() - rx * 2,
			rect.getBottom() - ry * 2, rx * 2, ry * 2), 0, 90);
		com.drarorel.tika.asp.words.internal.Arc bottomLeftCorner = new com.drarorel.tika.asp.words.internal.Arc(new com.drarorel.tika.asp.words.internal.RectF(rect.getLeft(), rect.getBottom()
			- ry * 2, rx * 2, ry * 2), 90, 90);
		// The arcs are appended in corner order, and closing the subpath joins the bottom-left arc
		// back to the top-left one.
		com.drarorel.tika.asp.words.internal.Subpath roundedRect = new com.drarorel.tika.asp.words.internal.Subpath();
		roundedRect.appendFrom(topLeftCorner);
		roundedRect.appendFrom(topRightCorner);
		roundedRect.appendFrom(bottomRightCorner);
		roundedRect.appendFrom(bottomLeftCorner);
		roundedRect.setClosed(true);
		return roundedRect;
	}

	private static void applyStyle(com.drarorel.tika.asp.words.internal.ShapeNode shape, SvgNode element, SvgContext context)
		throws Exception
	{
		// The stroke is applied first. fill-opacity is applied only when applyFill actually set a
		// fill, because none, transparent or an unresolved url leaves it null.
		applyStroke(shape, element);
		applyFill(shape, element, context);
		if (shape.getFill() != null)
			applyOpacity(shape.getFill(), SvgAttributeParser.getOpacity(element, "fill-opacity"));
	}

	private static void applyFill(com.drarorel.tika.asp.words.internal.ShapeNode shape, SvgNode element, SvgContext context)
		throws Exception
	{
		// Lines never receive a fill, even when a fill is declared.
		if ("line".equals(element.getTagName()))
			return;
		// An evenodd fill-rule gives fill mode 0. Any other value, including a missing one, gives
		// 1.
		shape.getGeometry().setFillMode("evenodd".equals(element.getStyle().getString("fill-rule")) ? 0 : 1);
		// A missing fill declaration defaults to solid black. This is different from an explicit
		// none, which leaves the shape unfilled.
		if (element.getStyle().get("fill") == null)
		{
			shape.setFill(new com.drarorel.tika.asp.words.internal.ValueNode3(com.drarorel.tika.asp.words.internal.Color2.BLACK));
			return;
		}
		String paintRef = element.getStyle().get("fill").getValue().toCssString();
		// An empty value, none or transparent leaves the fill unset, so applyStyle skips the fill
		// opacity.
		if (!com.drarorel.tika.asp.words.internal.StringUtil2.isNotEmpty(paintRef) || "none".equals(paintRef) ||
			"transparent".equals(paintRef))
			return;
		// A url reference is resolved to an element and then to a fill. If either lookup returns
		// null, the shape stays without a fill.
		if (paintRef.startsWith("url"))
		{
			SvgNode paintServer = context.findElement(paintRef);
			if (paintServer == null)
				return;
			com.drarorel.tika.asp.words.internal.FillFormat2 fill = context.getPattern(paintServer);
			if (fill == null)
				return;
			// Fill type 3 is a gradient and is refitted by transformGradient. Type 4 is copied and
			// its content fitted to the shape's bounds. Any other type is used as returned.
			if (fill.getFillType() == 3)
				fill = transformGradient(shape, context, (com.drarorel.tika.asp.words.internal.RectangleShape2) fill, paintServer);
			else if (fill.getFillType() == 4)
			{
				// The fill is copied before its content, tile bounds and transform are changed, so
				// the fill object returned by getPattern is not the one modified.
				fill = fill.copy();
				com.drarorel.tika.asp.words.internal.ColorShade colorFill = (com.drarorel.tika.asp.words.internal.ColorShade) fill;
				com.drarorel.tika.asp.words.internal.BoundsCalculator2 boundsCalculator = new com.drarorel.tika.asp.words.internal.BoundsCalculator2();
				com.drarorel.tika.asp.words.internal.RectF previewBounds = boundsCalculator.calculate(shape);
				com.drarorel.tika.asp.words.internal.RectF filterBounds = com.drarorel.tika.asp.words.internal.BoundsMeasurer.measure(colorFill.getContent());
				// The transform maps the content's measured bounds onto the shape's bounds. The
				// tile bounds then go through the same mapping, so tiles keep their position
				// relative to the content.
				com.drarorel.tika.asp.words.internal.Transform transform = com.drarorel.tika.asp.words.internal.Transform.fromRects(filterBounds, previewBounds);
				colorFill.getContent().applyTransform(transform);
				colorFill.setTileBounds(transform.transformRect(colorFill.getTileBounds()));
				// The tile transform is rebuilt from the x and y scale terms of that mapping. When
				// the tile has no transform, applyScaleAround returns null.
				colorFill.setTransform(applyScaleAround(colorFill.getTransform(), transform.getM00(), transform.getM11()));
			}
			shape.setFill(fill);
			return;
		}
		// A plain colour value that parses to an empty colour falls back to black instead of
		// leaving the shape unfilled.
		com.drarorel.tika.asp.words.internal.Color2 color = CssValueParser.parseColor(paintRef);
		shape.setFill(color.isEmpty()
			? new com.drarorel.tika.asp.words.internal.ValueNode3(com.drarorel.tika.asp.words.internal.Color2.BLACK)
			: new com.drarorel.tika.asp.words.internal.ValueNode3(color));
	}

	/**
	 * Builds the matrix that maps the gradient line onto the shape bounds and
	 * applies it together with the gradient stops to a copy of the gradient fill.
	 */
	private static com.drarorel.tika.asp.words.internal.RectangleShape2 transformGradient(com.drarorel.tika.asp.words.internal.ShapeNode shape, SvgContext context,
		com.drarorel.tika.asp.words.internal.RectangleShape2 rectangle, SvgNode gradientServer) throws Exception
	{
		// The gradient is copied first, so the stops and rectangle changed below are set on the
		// copy.
		com.drarorel.tika.asp.words.internal.RectangleShape2 fill = (com.drarorel.tika.asp.words.internal.RectangleShape2) rectangle.copy();
		GradientParams def = gradientServer.getClip();
		com.drarorel.tika.asp.words.internal.Drawable previewShape = shape;
		// A transformed shape is measured inside a DrawCanvas rather than directly.
		if (shape.getTransform() != null)
		{
			previewShape = new com.drarorel.tika.asp.words.internal.DrawCanvas();
			((com.drarorel.tika.asp.words.internal.DrawCanvas) previewShape).append(shape);
		}
		com.drarorel.tika.asp.words.internal.BoundsCalculator2 boundsCalculator = new com.drarorel.tika.asp.words.internal.BoundsCalculator2();
		com.drarorel.tika.asp.words.internal.RectF previewBounds = boundsCalculator.calculate(previewShape);
		// For userSpaceOnUse gradients, the measured bounds are replaced by the paint server's
		// size anchored at the origin. The origin moves to a negative x or y when the shape's
		// bounds extend there.
		if (def.isUserSpaceOnUse())
			previewBounds = getPaintBounds(previewBounds, context);
		// The gradient vector is derived from these bounds. Percentage endpoints scale with them,
		// so the bounds must be final before this call.
		ShapeStyle previewTransform = createGradientGeometry(previewBounds, def);
		fill.setRectangle(previewBounds);
		// The stops are positioned against the unrotated bounds. Only after that is the rectangle
		// replaced by the rotated size, and the later vector uses the unrotated bounds too.
		fill.setSegments(buildGradientStops(fill.getSegments(), previewBounds, def, previewTransform));
		fill.setRectangle(getRotatedBounds(previewBounds, previewTransform.getAngle()));
		com.drarorel.tika.asp.words.internal.Transform movement = buildGradientVector(previewBounds, previewTransform.getAngle(),
			previewTransform.isInverted(), def);
		// The transform is cleared and set again only when the movement is not the identity, so a
		// gradient needing no offset or rotation carries no transform.
		fill.setTransform((com.drarorel.tika.asp.words.internal.Transform) null);
		if (!movement.isIdentity())
			fill.setTransform(movement);
		return fill;
	}

	private static com.drarorel.tika.asp.words.internal.RectF getPaintBounds(com.drarorel.tika.asp.words.internal.RectF bounds, SvgContext context)
	{
		// The origin is the bounds corner when it is negative, otherwise 0. For example, bounds
		// starting at (-20, 15) give the origin (-20, 0).
		float x = bounds.getX() < 0 ? bounds.getX() : 0;
		float y = bounds.getY() < 0 ? bounds.getY() : 0;
		return new com.drarorel.tika.asp.words.internal.RectF(x, y, (float) context.getPaintServer().getWidth(), (float) context
			.getPaintServer().getHeight());
	}

	private static com.drarorel.tika.asp.words.internal.RectF getRotatedBounds(com.drarorel.tika.asp.words.internal.RectF bounds, float angle)
	{
		// Only the size of the rotated bounds is kept, and it is placed at (0, 0).
		com.drarorel.tika.asp.words.internal.RectF rotated = com.drarorel.tika.asp.words.internal.NodeUtils.rotateBounds(bounds, angle);
		return new com.drarorel.tika.asp.words.internal.RectF(0, 0, rotated.getWidth(), rotated.getHeight());
	}

	/**
	 * Builds the gradient's placement transform: its start offset and rotation angle.
	 */
	private static com.drarorel.tika.asp.words.internal.Transform buildGradientVector(com.drarorel.tika.asp.words.internal.RectF rect, float angle,
		boolean positive, GradientParams def)
	{
		// The gradient's own transform is copied, so translating and rotating here leave the
		// definition unchanged.
		com.drarorel.tika.asp.words.internal.Transform movement = def.getTransform() != null ? def.getTransform().copy()
			: new com.drarorel.tika.asp.words.internal.Transform();
		// For a non-linear gradient, the start is the top-right corner of the bounds when positive
		// is true, otherwise the top-left corner.
		if (!def.isLinear())
		{
			if (positive)
				movement.translate(rect.getX() + rect.getWidth(), rect.getY());
			else
				movement.translate(rect.getX(), rect.getY());
		}
		else if (!positive)
			movement.translate(rect.getX(), rect.getY());
		else
		{
			// For a positive linear gradient, the start is taken from the first corner returned
			// for the rotated bounds.
			rect = com.drarorel.tika.asp.words.internal.NodeUtils.rotateBounds(rect, angle);
			long[] pt = com.drarorel.tika.asp.words.internal.NodeUtils.getCorners(rect, angle);
			// The x coordinate is the low 32 bits of the packed value read as a float, paired with
			// FixedPoint.getY for y.
			movement.translate(Float.intBitsToFloat((int) pt[0]), com.drarorel.tika.asp.words.internal.FixedPoint.getY(pt[0]));
		}

		// The rotation is applied after the translation in each branch, so every case ends rotated
		// by the vector angle.
		movement.rotate(angle);
		return movement;
	}

	private static com.drarorel.tika.asp.words.internal.GradientStop[] buildGradientStops(com.drarorel.tika.asp.words.internal.GradientStop[] gradientStops,
		com.drarorel.tika.asp.words.internal.RectF rect, GradientParams def, ShapeStyle previewTransform)
	{
		// An empty stop array returns an empty array before get(0) below is reached.
		if (gradientStops.length == 0)
			return new com.drarorel.tika.asp.words.internal.GradientStop[0];
		// For a non-linear gradient with an inverted vector, distances are measured from (width,
		// 0) rather than from the origin point.
		long point = 0;
		if (!def.isLinear() && previewTransform.isInverted())
			point = com.drarorel.tika.asp.words.internal.FixedPoint.pack(rect.getWidth(), 0);
		ArrayList<com.drarorel.tika.asp.words.internal.GradientStop> stopPositions = new ArrayList<>();
		// delta is the width of the rotated bounds, and each stop position is divided by it.
		rect = com.drarorel.tika.asp.words.internal.NodeUtils.rotateBounds(rect, previewTransform.getAngle());
		float delta = rect.getWidth();
		// The linear offset is 0 unless the gradient uses userSpaceOnUse.
		float offset = computeGradientLength(def, previewTransform, rect);
		ArrayList<com.drarorel.tika.asp.words.internal.GradientStop> gradientStopsClone = com.drarorel.tika.asp.words.internal.NodeUtils.toList(gradientStops);
		// A reversed gradient walks its stops back to front.
		if (previewTransform.isReversed())
			Collections.reverse(gradientStopsClone);
		for (com.drarorel.tika.asp.words.internal.GradientStop iter : gradientStopsClone)
		{
			// Each stop is copied before it is repositioned, and any negative result is clamped to
			// 0.
			iter = !def.isLinear()
				? positionStopOnArc(copyStop(iter), previewTransform, delta, point)
				: positionStopLinear(copyStop(iter), previewTransform, delta, offset);
			if (iter.getPosition() < 0)
				iter.setPosition(0);
			com.drarorel.tika.asp.words.internal.NodeUtils.addItem(stopPositions, iter);
		}
		// Missing ends are padded with a stop of the nearest colour. For example, stops at 0.2 and
		// 0.7 become 0, 0.2, 0.7 and 1, with the added ends taking the first and last colours.
		if (stopPositions.get(0).getPosition() > 0)
			stopPositions.add(0, new com.drarorel.tika.asp.words.internal.GradientStop(stopPositions.get(0).getColor(), 0f));
		// Only the last stop is clamped down to 1 when it runs past the end.
		com.drarorel.tika.asp.words.internal.GradientStop nextGradientStop = stopPositions.get(stopPositions.size() - 1);
		if (nextGradientStop.getPosition() < 1)
			com.drarorel.tika.asp.words.internal.NodeUtils.addItem(stopPositions, new com.drarorel.tika.asp.words.internal.GradientStop(nextGradientStop.getColor(), 1f));
		else if (nextGradientStop.getPosition() > 1)
			nextGradientStop.setPosition(1);
		return stopPositions.toArray(new com.drarorel.tika.asp.words.internal.GradientStop[0]);
	}

	private static float computeGradientLength(GradientParams def, ShapeStyle previewTransform, com.drarorel.tika.asp.words.internal.RectF rect)
	{
		// For bounding-box gradients, the stops start at the edge of the rotated box, so the
		// offset is 0.
		if (!def.isUserSpaceOnUse())
			return 0f;
		// The offset is the distance from the vector's start point to the line through corners 0
		// and 3 of the rotated bounds.
		long[] length = com.drarorel.tika.asp.words.internal.NodeUtils.getCorners(rect, previewTransform.getAngle());
		return distanceToLine(length[0], length[3], com.drarorel.tika.asp.words.internal.FixedPoint.pack(previewTransform
			.getStartX(), previewTransform.getStartY()));
	}

	private static com.drarorel.tika.asp.words.internal.GradientStop copyStop(com.drarorel.tika.asp.words.internal.GradientStop stop)
	{
		// A new stop is built, so positions are written to a fresh object rather than to the entry
		// in the input array.
		return new com.drarorel.tika.asp.words.internal.GradientStop(stop.getColor(), stop.getPosition());
	}

	/**
	 * Positions a stop by its distance from the given origin point along the gradient line.
	 */
	private static com.drarorel.tika.asp.words.internal.GradientStop positionStopOnArc(com.drarorel.tika.asp.words.internal.GradientStop stop,
		ShapeStyle previewTransform, float delta, long point)
	{
		float offset = stop.getPosition();
		// Inverted vectors count the stop from the far end. For example, 0.25 becomes 0.75.
		if (previewTransform.isInverted())
			offset = 1f - offset;
		// The stop point moves along the unit direction of the vector. For example, start (0, 0),
		// vector (100, 0), position 0.25 and delta 200 give the point (25, 0) and a position of 25
		// / 200 = 0.125.
		float stopOnLineLength = previewTransform.getLength() * offset;
		float xt = previewTransform.getWidth() / previewTransform.getLength();
		float yt = previewTransform.getHeight() / previewTransform.getLength();
		long gradientPoint = com.drarorel.tika.asp.words.internal.FixedPoint.pack(previewTransform.getStartX() + stopOnLineLength
			* xt, previewTransform.getStartY() + stopOnLineLength * yt);
		stop.setPosition(com.drarorel.tika.asp.words.internal.NodeUtils.distance(point, gradientPoint) / delta);
		return stop;
	}

	/**
	 * Positions a stop along a linear gradient, starting from the given offset.
	 */
	private static com.drarorel.tika.asp.words.internal.GradientStop positionStopLinear(com.drarorel.tika.asp.words.internal.GradientStop stop,
		ShapeStyle previewTransform, float delta, float offset)
	{
		// The stop's distance along the vector is added to the offset, or subtracted from it for a
		// reversed vector. For example, length 100, position 0.5, offset 50 and delta 200 give (50
		// + 50) / 200 = 0.5.
		float stopOnLineLength = previewTransform.getLength() * stop.getPosition();
		if (previewTransform.isReversed())
			stopOnLineLength = offset - stopOnLineLength;
		else
			stopOnLineLength += offset;
		stop.setPosition(stopOnLineLength / delta);
		return stop;
	}

	private static ShapeStyle createGradientGeometry(com.drarorel.tika.asp.words.internal.RectF boundRect, GradientParams def)
	{
		ShapeStyle t = new ShapeStyle();
		// Each endpoint is multiplied by the bounds width or height when it is a percentage value,
		// and used as given otherwise.
		t.setStartX(def.isX1Percent() ? boundRect.getWidth() * def.getX1() : def.getX1());
		t.setStartY(def.isY1Percent() ? boundRect.getHeight() * def.getY1() : def.getY1());
		t.setEndX(def.isX2Percent() ? boundRect.getWidth() * def.getX2() : def.getX2());
		t.setEndY(def.isY2Percent() ? boundRect.getHeight() * def.getY2() : def.getY2());
		t.setWidth(t.getEndX() - t.getStartX());
		t.setHeight(t.getEndY() - t.getStartY());
		// The angle comes from the vector's length and the absolute x component. For example, a
		// vector (10, 10) has length about 14.14 and an angle of 45 degrees.
		t.setLength(hypot(t.getWidth(), t.getHeight()));
		t.setAngle((float) Math.toDegrees(Math.acos(Math.abs(t.getWidth() / t.getLength()))));
		// The sign of the vector chooses the quadrant handling. dx < 0 with dy > 0 negates the
		// angle and sets both flags. Both dx and dy ≤ 0 sets only the reversed flag. dx > 0 with dy
		// < 0 negates the angle and flips. Every other case keeps the defaults.
		if (t.getWidth() < 0 && t.getHeight() > 0)
		{
			t.setAngle(-t.getAngle());
			t.setReversed(true);
			t.setInverted(true);
		}
		else if (t.getWidth() <= 0 && t.getHeight() <= 0)
		{
			t.setReversed(true);
		}
		else if (t.getWidth() > 0 && t.getHeight() < 0)
		{
			t.setAngle(-t.getAngle());
			t.setReversed(false);
			t.setInverted(true);
		}
		return t;
	}

	/**
	 * Length of the vector (dx, dy).
	 */
	private static float hypot(double dx, double dy)
	{
		// For example, dx=3 and dy=4 give 5.
		return (float) Math.sqrt(Math.pow(dx, 2) + Math.pow(dy, 2));
	}

	/**
	 * Distance from a point to the line through two other points.
	 */
	private static float distanceToLine(long startPoint, long endPoint, long point)
	{
		// This is the numerator of the point-to-line distance. For example, with a line from (0,
		// 0) to (10, 0) and the point (3, 4), the numerator is 40, the divider is 100, and the
		// result is 40 / 10 = 4.
		float number = (com.drarorel.tika.asp.words.internal.FixedPoint.getY(startPoint) - com.drarorel.tika.asp.words.internal.FixedPoint
			.getY(endPoint))
			* Float.intBitsToFloat((int) point)
			- (Float.intBitsToFloat((int) startPoint) - Float.intBitsToFloat((int) endPoint))
			* com.drarorel.tika.asp.words.internal.FixedPoint.getY(point) + Float.intBitsToFloat((int) startPoint)
			* com.drarorel.tika.asp.words.internal.FixedPoint.getY(endPoint) - com.drarorel.tika.asp.words.internal.FixedPoint
			.getY(startPoint) * Float.intBitsToFloat((int) endPoint);
		double divider = Math
			.pow((com.drarorel.tika.asp.words.internal.FixedPoint.getY(startPoint) - com.drarorel.tika.asp.words.internal.FixedPoint.getY(endPoint)), 2)
			+ Math.pow((Float.intBitsToFloat((int) startPoint) - Float.intBitsToFloat((int) endPoint)), 2);
		return Math.abs(number) / (float) Math.sqrt(divider);
	}

	private static void applyStroke(com.drarorel.tika.asp.words.internal.ShapeNode shape, SvgNode element)
	{
		double w = element.getStyle().getNumber("stroke-width");
		// A zero stroke-width or a missing stroke declaration leaves the shape without a stroke.
		if (com.drarorel.tika.asp.words.internal.DoubleUtil.isZero(w) || element.getStyle().get("stroke") == null)
			return;
		// none or an empty value means no stroke. transparent is kept even though it parses to an
		// empty colour.
		String paintRef = element.getStyle().get("stroke").getValue().toCssString();
		if (!com.drarorel.tika.asp.words.internal.StringUtil2.isNotEmpty(paintRef) || "none".equals(paintRef))
			return;
		com.drarorel.tika.asp.words.internal.Color2 color = CssValueParser.parseColor(paintRef);
		if (color.isEmpty() && !"transparent".equals(paintRef))
			return;
		shape.setStroke(new com.drarorel.tika.asp.words.internal.StrokeStyle(color));
		// The width is set before the dash steps because dash lengths and the offset are divided
		// by it.
		applyStrokeWidth(shape, element);
		applyLineCap(shape, element);
		applyLineJoin(shape, element);
		applyDashArray(shape, element);
		// normalizeDashPattern runs after caps and dashes are set, because it reads the dash
		// style, dash cap and start cap.
		normalizeDashPattern(shape.getStroke());
		applyOpacity(shape.getStroke().getFill(), SvgAttributeParser.getOpacity(element,
			"stroke-opacity"));
	}

	private static void applyLineJoin(com.drarorel.tika.asp.words.internal.ShapeNode shape, SvgNode element)
	{
		String lineJoin = element.getStyle().getString("stroke-linejoin");
		if (com.drarorel.tika.asp.words.internal.MessageFormatter.isNullOrEmpty(lineJoin))
			return;
		// Only miter, round and bevel change the join. Any other keyword keeps the default join.
		switch (SHAPE_KEYWORDS.indexOf(lineJoin))
		{
			case 7: // miter
				shape.getStroke().setLineJoin(0);
				break;
			case 8: // round
				shape.getStroke().setLineJoin(2);
				break;
			case 9: // bevel
				shape.getStroke().setLineJoin(1);
				break;
		}
	}

	private static void applyLineCap(com.drarorel.tika.asp.words.internal.ShapeNode shape, SvgNode element)
	{
		String lineCap = element.getStyle().getString("stroke-linecap");
		if (com.drarorel.tika.asp.words.internal.MessageFormatter.isNullOrEmpty(lineCap))
			return;
		// Round sets all three caps to 2, and butt sets them to 0. Square sets the start and end
		// caps to 1 but keeps the dash cap at 0.
		switch (SHAPE_KEYWORDS.indexOf(lineCap))
		{
			case 8: // round
				shape.getStroke().setStartCap(2);
				shape.getStroke().setEndCap(2);
				shape.getStroke().setDashCap(2);
				break;
			case 10: // butt
				shape.getStroke().setStartCap(0);
				shape.getStroke().setEndCap(0);
				shape.getStroke().setDashCap(0);
				break;
			case 11: // square
				shape.getStroke().setStartCap(1);
				shape.getStroke().setEndCap(1);
				shape.getStroke().setDashCap(0);
				break;
		}
	}

	private static void applyStrokeWidth(com.drarorel.tika.asp.words.internal.ShapeNode shape, SvgNode element)
	{
		double strokeWidth = element.getStyle().getNumber("stroke-width");
		// A zero or undefined width falls back to one pixel converted to points.
		if (com.drarorel.tika.asp.words.internal.DoubleUtil.isZero(strokeWidth) || com.drarorel.tika.asp.words.internal.DoubleUtil.isUndefined(strokeWidth))
			shape.getStroke().setWidth((float) ConvertUtil.pixelToPoint(1));
		else
			shape.getStroke().setWidth((float) strokeWidth);
	}

	private static void applyDashArray(com.drarorel.tika.asp.words.internal.ShapeNode shape, SvgNode element)
	{
		CssDeclaration dashesReslice = element.getStyle().get("stroke-dasharray");
		// none or any zero entry in the list disables dashing completely.
		if (dashesReslice == null || dashesReslice.getValue().contains(CssValue.NONE)
			|| dashesReslice.getValue().contains(new CssNumberValue(0)))
			return;
		float[] dashes = new float[dashesReslice.getValue().getCount()];
		for (int i = 0; i < dashesReslice.getValue().getCount(); i++)
			dashes[i] = (float) StyleValueHelper.resolveSize(dashesReslice.getValue().getTerm(i));
		if (dashes.length > 0)
		{
			// Dash lengths and the offset are stored as multiples of the stroke width. For
			// example, width 2 and "6 3" become 3 and 1.5.
			scaleDashes(dashes, shape.getStroke().getWidth());
			shape.getStroke().setDashPattern(dashes);
			// An undefined dash offset leaves the stroke's offset unchanged.
			double offset = element.getStyle().getNumber("stroke-dashoffset");
			if (!com.drarorel.tika.asp.words.internal.DoubleUtil.isUndefined(offset))
				shape.getStroke().setDashOffset((float) offset / shape.getStroke().getWidth());
		}
	}

	private static void scaleDashes(float[] dashes, float strokeWidth)
	{
		// The dash array is changed in place.
		for (int i = 0; i < dashes.length; i++)
		{
			float d = dashes[i];
			dashes[i] = d / strokeWidth;
		}
	}

	private static com.drarorel.tika.asp.words.internal.Transform applyScaleAround(com.drarorel.tika.asp.words.internal.Transform t, float sx, float sy)
	{
		if (t == null)
			return null;
		// The input transform is copied, so the caller's transform is not scaled.
		com.drarorel.tika.asp.words.internal.Transform clone = t.copy();
		clone.scale(sx, sy, 1);
		clone.scale(1 / sx, 1 / sy, 0);
		return clone;
	}

	/**
	 * Parses an SVG points list into packed coordinate pairs.
	 */
	private static long[] parsePoints(String points)
	{
		float[] nums = SvgAttributeParser.toPointArray(points);
		// Values are taken in pairs, and an odd trailing value is dropped. For example, five
		// numbers give two points.
		long[] pts = new long[nums.length / 2];
		for (int i = 0; i < pts.length; i++)
			pts[i] = com.drarorel.tika.asp.words.internal.FixedPoint.pack(nums[i << 1], nums[(i << 1) + 1]);
		return pts;
	}

	private static void applyOpacity(com.drarorel.tika.asp.words.internal.FillFormat2 fill, float opacity)
	{
		// Only an opacity from 0 up to but not including 1 changes the fill. A value of 1 or
		// above, a negative value or NaN leaves it as is.
		if (fill == null || !(opacity >= 0 && opacity < 1))
			return;
		switch (fill.getFillType())
		{
			case 0:
				com.drarorel.tika.asp.words.internal.ValueNode3 solid = (com.drarorel.tika.asp.words.internal.ValueNode3) fill;
				// The alpha is 255 times the opacity, truncated. For example, 0.5 gives 127.
				solid.setValue(new com.drarorel.tika.asp.words.internal.Color2((int) (255 * opacity), solid.getValue()));
				break;
			// Two-colour fills get the same alpha on both colours.
			case 1:
				com.drarorel.tika.asp.words.internal.ColorPairEffect gradient = (com.drarorel.tika.asp.words.internal.ColorPairEffect) fill;
				gradient.setEndColor(new com.drarorel.tika.asp.words.internal.Color2((int) (255 * opacity), gradient.getEndColor()));
				gradient.setStartColor(new com.drarorel.tika.asp.words.internal.Color2((int) (255 * opacity), gradient.getStartColor()));
				break;
			// Image fills store the opacity itself rather than an alpha byte. Fill types other
			// than 0 to 3 are left unchanged.
			case 2:
				com.drarorel.tika.asp.words.internal.ImageNode image = (com.drarorel.tika.asp.words.internal.ImageNode) fill;
				image.setLimit(opacity);
				break;
			case 3:
				com.drarorel.tika.asp.words.internal.RectangleShape2 rectangle = (com.drarorel.tika.asp.words.internal.RectangleShape2) fill;
				rectangle.setStrokeStyle(new com.drarorel.tika.asp.words.internal.Color2((int) (255 * opacity), rectangle.getStrokeStyle()));
				rectangle.setFillStyle(new com.drarorel.tika.asp.words.internal.Color2((int) (255 * opacity), rectangle.getFillStyle()));
				break;
		}
	}

	private static void normalizeDashPattern(com.drarorel.tika.asp.words.internal.StrokeStyle stroke)
	{
		// Only dash style 5 is normalized. Every other style keeps its pattern.
		if (stroke.getDashStyle() != 5)
			return;
		// An odd-length pattern is doubled first, so the adjustment below works on dash and gap
		// pairs.
		float[] pattern = doubleDashPattern(stroke.getDashPattern());
		// With round caps, or butt dash caps with square start caps, each dash grows by 1 and each
		// gap shrinks by 1. For example, [3, 1.5] becomes [4, 0.5].
		if ((stroke.getDashCap() == 2 && stroke.getStartCap() == 2)
			|| (stroke.getDashCap() == 0 && stroke.getStartCap() == 1))
		{
			// The array is cloned first, so an array that was not doubled is not changed in place.
			pattern = pattern.clone();
			for (int i = 0; i < pattern.length; i++)
			{
				if (com.drarorel.tika.asp.words.internal.DoubleUtil.isOdd(i))
					pattern[i]--;
				else
					pattern[i]++;
			}
		}
		stroke.setDashPattern(pattern);
	}

	private static float[] doubleDashPattern(float[] dashes)
	{
		// An odd-length list is repeated once. For example, [2, 1, 3] becomes [2, 1, 3, 2, 1, 3].
		// Null or even-length input is returned as is.
		if (dashes != null && com.drarorel.tika.asp.words.internal.DoubleUtil.isOdd(dashes.length))
		{
			float[] newDashes = new float[dashes.length << 1];
			for (int i = 0; i < dashes.length; i++)
			{
				newDashes[i] = newDashes[i + dashes.length] = dashes[i];
			}
			dashes = newDashes;
		}
		return dashes;
	}

	/**
	 * Both switch statements depend on these positions. Indexes 0 to 6 are tags, 7 to 11 are
	 * stroke keywords, and "round" at 8 is shared by the join and cap switches.
	 */
	private static final com.drarorel.tika.asp.words.internal.KeywordTable SHAPE_KEYWORDS = new com.drarorel.tika.asp.words.internal.KeywordTable("path", "rect", "circle", "ellipse",
		"line", "polyline", "polygon", "miter", "round", "bevel", "butt", "square");
}
