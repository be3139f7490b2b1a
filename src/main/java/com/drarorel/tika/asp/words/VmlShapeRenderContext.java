/*
 * Holds the shared state of one VML shape while its path commands are turned into drawing nodes.
 * The constructor builds the transform, the evaluated geometry, the text layout, the fill and the
 * pen once, in an order where each piece can use the ones before it. The path commands then drive
 * a small state machine through this object. getShapeStyle and getTextStyle create the current
 * node and subpath on demand, resetState ends a subpath, and reset ends a path. The anchor, the
 * clipped flag and the clip region carry the current point and the open segment from one command
 * to the next.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Color2;
import com.drarorel.tika.asp.words.internal.DoubleUtil;
import com.drarorel.tika.asp.words.internal.DrawCanvas;
import com.drarorel.tika.asp.words.internal.FillFormat2;
import com.drarorel.tika.asp.words.internal.FloatUtil;
import com.drarorel.tika.asp.words.internal.PathSegment;
import com.drarorel.tika.asp.words.internal.ShapeNode;
import com.drarorel.tika.asp.words.internal.StrokeStyle;
import com.drarorel.tika.asp.words.internal.Subpath;
import com.drarorel.tika.asp.words.internal.ValueNode3;

/**
 * The render context of one VML shape while its path is converted (see ShapeCanvasBuilder and
 * PathCommandWriter): the geometry transform, the evaluated path (the drawing surface), the text
 * frame, and the drawing state of the path commands. Each path (up to an end command) becomes
 * one ShapeNode of the render state, with the shape's fill and stroke; each move-to starts a new
 * subpath of it.
 */
final class VmlShapeRenderContext
{
	VmlShapeRenderContext(ShapeLayoutData layout, ScaleTransform scale, IWarningCallback warningCallback) throws Exception
	{
		// The cast assumes the layout's shape base is a Shape; fill and stroke are read from it
		// below.
		mShape = (Shape) layout.getShapeBase();
		mWarningCallback = warningCallback;

		// A packed offset of zero means the layout gives no size, so the shape's own packed size
		// is used instead.
		long size = FloatUtil.isZeroPacked(layout.getOffset()) ? mShape.getSizePacked() : layout.getOffset();
		// The transform is built first because the evaluated geometry needs its scale base, and
		// the text layout needs both.
		mGeometry = new ShapeRenderTransform(mShape, size, scale);
		mSurface = new EvaluatedShapeGeometry(mShape, size, mGeometry.getScaleBase());
		mRenderer = new ShapeTextLayout(mShape, mGeometry, mSurface);

		// Fill and pen are built once here and shared by every node this context creates, so all
		// paths of the shape get the same style.
		mFillStyle = createFillStyle(mShape);
		mStrokeStyle = createStrokeStyle(mShape);
		mRenderState = new DrawCanvas();
	}

	/**
	 * A solid fill of the fill's fore colour at the fill's opacity, or null for an unfilled shape.
	 */
	private static FillFormat2 createFillStyle(Shape shape)
	{
		if (!shape.getFilled())
			return null;
		Color2 color = shape.getFill().getForeColorInternal();
		// The fore colour is wrapped as a solid ValueNode3 fill after its alpha has been scaled by
		// the fill opacity.
		return new ValueNode3(withOpacity(color, shape.getFill().getOpacity()));
	}

	/**
	 * A pen of the stroke colour and weight at the stroke's opacity, or null for an unstroked shape.
	 */
	private static StrokeStyle createStrokeStyle(Shape shape)
	{
		if (!shape.getStroked())
			return null;
		Stroke stroke = shape.getStroke();
		// The stroke weight is narrowed to float for the pen.
		return new StrokeStyle(withOpacity(stroke.getColorSpec(), stroke.getOpacity()), (float) shape.getStrokeWeight());
	}

	// Opacity 0.5 over an opaque colour gives alpha 128.
	private static Color2 withOpacity(Color2 color, double opacity)
	{
		if (color == null)
			color = Color2.fromRgb(0, 0, 0);
		// Opacity is clamped to 0..1 before scaling, so 1.5 keeps the colour's alpha and -0.2
		// gives alpha 0.
		int alpha = DoubleUtil.roundToInt(color.getAlpha() * Math.max(0.0, Math.min(1.0, opacity)));
		return new Color2(alpha, color);
	}

	final Shape getShape()
	{
		return mShape;
	}

	final IWarningCallback getWarningCallback()
	{
		return mWarningCallback;
	}

	/**
	 * Maps the shape's coordinate space to points.
	 */
	final ShapeRenderTransform getGeometry()
	{
		return mGeometry;
	}

	/**
	 * The evaluated path the commands read their points from.
	 */
	final EvaluatedShapeGeometry getDrawingSurface()
	{
		return mSurface;
	}

	/**
	 * The text frame of the shape.
	 */
	final ShapeTextLayout getRenderer()
	{
		return mRenderer;
	}

	/**
	 * Lays the text frame out again over the geometry as it now stands.
	 */
	final void resetRenderer()
	{
		// A new ShapeTextLayout is built from the same shape, transform and geometry, replacing
		// the one built in the constructor.
		mRenderer = new ShapeTextLayout(mShape, mGeometry, mSurface);
	}

	/**
	 * The nodes drawn so far.
	 */
	final DrawCanvas getRenderState()
	{
		return mRenderState;
	}

	final void setRenderState(DrawCanvas value)
	{
		mRenderState = value;
	}

	/**
	 * The shape's pen, or null for an unstroked shape.
	 */
	final StrokeStyle getStrokeStyle()
	{
		return mStrokeStyle;
	}

	/**
	 * The shape's fill, which path command 181 puts back on the current path.
	 */
	final FillFormat2 getFillStyle()
	{
		return mFillStyle;
	}

	/**
	 * The node of the current path, created on first use with the shape's fill and stroke and
	 * added to the render state.
	 */
	final ShapeNode getShapeStyle()
	{
		// One node is created per path and appended to the render state at creation, so later
		// segments of the same path reach it through this getter and are not appended again.
		if (mCurrentNode == null)
		{
			mCurrentNode = new ShapeNode(mFillStyle);
			mCurrentNode.setStroke(mStrokeStyle);
			mRenderState.append(mCurrentNode);
		}
		return mCurrentNode;
	}

	/**
	 * The current subpath of the current path, created on first use.
	 */
	final Subpath getTextStyle()
	{
		if (mCurrentSubpath == null)
		{
			mCurrentSubpath = new Subpath();
			// The first segment of a path comes through here, creates the node through
			// getShapeStyle if needed, and then adds the subpath to that node's geometry.
			getShapeStyle().getGeometry().getSubpaths().add(mCurrentSubpath);
		}
		return mCurrentSubpath;
	}

	/**
	 * Ends the current subpath (a move-to follows): the next segment starts a new one.
	 */
	final void resetState()
	{
		// Clearing the subpath makes the next getTextStyle call start a fresh one in the same
		// node.
		mCurrentSubpath = null;
		// The clip region is cleared too, so line commands after a move-to never extend a segment
		// of the previous subpath.
		mClipRegion = null;
	}

	/**
	 * Ends the current path (an end command): the next segment starts a new node.
	 */
	final void reset()
	{
		// reset first ends the subpath, then drops the node, so the next segment creates both a
		// new node and a new subpath.
		resetState();
		mCurrentNode = null;
		// The clipped flag is cleared with the path, so a new path does not inherit a pending
		// move-to.
		mClipped = false;
	}

	/**
	 * The current point, in the coordinate space.
	 */
	final long getAnchorOffset()
	{
		return mAnchorOffset;
	}

	/**
	 * The overflow flags of the current point.
	 */
	final OverflowFlags getAnchor()
	{
		return mAnchor;
	}

	final void setAnchor(long point, OverflowFlags flags)
	{
		mAnchorOffset = point;
		mAnchor = flags;
	}

	/**
	 * True after a move-to until a segment has started from the current point.
	 */
	final boolean isClipped()
	{
		return mClipped;
	}

	final void setClipped(boolean value)
	{
		mClipped = value;
	}

	/**
	 * The segment that following line commands extend, or null.
	 */
	final PathSegment getClipRegion()
	{
		return mClipRegion;
	}

	final void setClipRegion(PathSegment value)
	{
		mClipRegion = value;
	}

	final boolean isBehindText()
	{
		return mBehindText;
	}

	final void setBehindText(boolean value)
	{
		mBehindText = value;
	}

	private final Shape mShape;
	private final IWarningCallback mWarningCallback;
	private final ShapeRenderTransform mGeometry;
	private final EvaluatedShapeGeometry mSurface;
	private ShapeTextLayout mRenderer;
	private final FillFormat2 mFillStyle;
	private final StrokeStyle mStrokeStyle;
	private DrawCanvas mRenderState;
	private ShapeNode mCurrentNode;
	private Subpath mCurrentSubpath;
	private PathSegment mClipRegion;
	private long mAnchorOffset;
	/**
	 * The anchor starts with both overflow flags false, so getAnchor returns a value even before
	 * the first setAnchor call.
	 */
	private OverflowFlags mAnchor = new OverflowFlags(false, false);
	private boolean mClipped;
	private boolean mBehindText;
}
