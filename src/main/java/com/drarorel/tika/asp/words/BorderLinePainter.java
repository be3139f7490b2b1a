package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ArrayUtil;
import com.drarorel.tika.asp.words.internal.Color2;
import com.drarorel.tika.asp.words.internal.DrawCanvas;
import com.drarorel.tika.asp.words.internal.FixedPoint;
import com.drarorel.tika.asp.words.internal.FloatUtil;
import com.drarorel.tika.asp.words.internal.HsvColor;
import com.drarorel.tika.asp.words.internal.ImageCanvasSource;
import com.drarorel.tika.asp.words.internal.ReplacementMapper;
import com.drarorel.tika.asp.words.internal.ShapeNode;
import com.drarorel.tika.asp.words.internal.StrokeStyle;

/**
 * Computes and draws one border run between two BorderCorner points; types 0 to 5 are straight
 * runs and 6 and 7 are corner runs. A packed long point keeps the X float's bits in its low 32
 * bits, read with Float.intBitsToFloat((int) p), and its Y through FixedPoint.getY. Each switch on
 * mBorderType throws for a type it does not list, so a helper that omits 6 and 7 may only be
 * reached for straight types.
 */
final class BorderLinePainter
{
	// Number of trailing dash-array elements used to offset each dash at a connected end,
	// for patterns with 3 and 5 elements.
	private static int[] pattern3A =
	{
		3, 0, 1
	};
	/**
	 * With a dash array {2, 1, 2}, pattern3A moves the connected end of band 0 by 5 and band 2 by
	 * 2; pattern3B gives 2 and 5; pattern3C gives 2 and 2. The zeros sit at gap bands, which are
	 * never drawn.
	 */
	private static int[] pattern3B =
	{
		1, 0, 3
	};
	private static int[] pattern3C =
	{
		1, 0, 1
	};
	private static int[] pattern5A =
	{
		5, 0, 3, 0, 1
	};
	private static int[] pattern5B =
	{
		1, 0, 3, 0, 5
	};
	private static int[] pattern5C =
	{
		1, 0, 3, 0, 1
	};

	/**
	 * These working coordinates are changed in place by every offset and shift step, so their
	 * meaning depends on how far configure or drawSegments has got.
	 */
	private float mStartX;
	private float mStartY;
	private float mEndX;
	private float mEndY;
	private BorderCorner mStartEdge;
	private BorderCorner mEndEdge;
	private boolean mJoined;

	/// <summary>
	/// The border type (0-7) determines in which direction the lines are shifted and how
	/// the lines are connected. Types 6 and 7 are corner types.
	/// </summary>
	private int mBorderType;

	/// <summary>
	/// Draws a border between two points specified by <paramref name="startEdge"/> and <paramref name="endEdge"/>
	/// into <paramref name="output"/>.
	/// </summary>
	final void configure(BorderCorner startEdge, BorderCorner endEdge, boolean joined, RenderState output)
	{
		mStartEdge = startEdge;
		mEndEdge = endEdge;
		// The type is detected first because every later helper switches on it.
		mBorderType = detectBorderType(startEdge, endEdge);
		mJoined = joined;

		// Initialize the starting and ending point with positions of the starting and ending edge.
		mStartX = Float.intBitsToFloat((int) mStartEdge.getPosition());
		mStartY = FixedPoint.getY(mStartEdge.getPosition());
		mEndX = Float.intBitsToFloat((int) mEndEdge.getPosition());
		mEndY = FixedPoint.getY(mEndEdge.getPosition());

		// The offsets run before the extensions and the type 4 shift because pointAtStart and
		// pointAtEnd read the current coordinates.
		applyBorderOffsets();
		extendOuterEnds();			
		extendForCorner();

		// And finally, render the border.
		drawSegments(output);
		// drawEndCap reloads the coordinates from the edges, so it has to run after drawSegments,
		// which leaves them shifted across the whole dash width.
		if (hasShadow())
			drawEndCap(output);
	}

	// Extends borders of type 4 by the line thickness along the Y axis.
	private void extendForCorner() {
		if (mBorderType != 4)
			return;
		this.mStartY += getBorder().getLineThicknessPt();
		this.mEndY += getBorder().getLineThicknessPt();
	}
	
	private void applyBorderOffsets()
	{
		// Offsets apply only to joined borders.
		if (!mJoined)
			return;

		// Only types 0, 3 and 4 reach getEdgeWidth here, so the corner types never hit its
		// throwing default.
		if (isStartAligned())
		{
			// Move both points of the border according to the half-width of border at start edge.
			long point = pointAtStart(getEdgeWidth(mStartEdge)/2);
			mStartX = Float.intBitsToFloat((int) point);
			mStartY = FixedPoint.getY(point);

			point = pointAtEnd(getEdgeWidth(mEndEdge)/2);
			mEndX = Float.intBitsToFloat((int) point);
			mEndY = FixedPoint.getY(point);
		}

		switch (mBorderType)
		{
		case 0:
			// Both ends take the end's Y, so the run is level, and then they move by the line
			// thickness.
			mStartY = mEndY;
			mStartY += getBorder().getLineThicknessPt();
			mEndY += getBorder().getLineThicknessPt();
			break;
		case 1:
			// Move the border by the half of its whole width.
			mStartX -= getBorder().getLineThicknessPt()/2;
			mEndX -= getBorder().getLineThicknessPt()/2;
			break;
		case 2:
			offsetByHalfWidth();
			break;
		case 5:
			// An end corner with no left neighbour but a right flag takes its Y from its right
			// neighbour.
			if (mEndEdge.hasNoLeft() && mEndEdge.hasRightFlag())
				mEndY = FixedPoint.getY(mEndEdge.getRight().getPosition());
			offsetByHalfWidth();
			break;
		}	

	}

	private void offsetByHalfWidth()
	{
		mStartX += getBorder().getLineThicknessPt()/2;
		mEndX += getBorder().getLineThicknessPt()/2;
	}

	private void extendOuterEnds()
	{
		// Extend the ends of the border by the width of the border at the connected edge.
		if (needsStartExtension())
		{
			// A negative offset moves the start the opposite way to a positive one; see
			// pointAtStart.
			long startPointNew = pointAtStart(-getEdgeWidth(mStartEdge));
			mStartX = Float.intBitsToFloat((int) startPointNew);
			mStartY = FixedPoint.getY(startPointNew);
		}

		if (needsEndExtension())
		{
			long endPointNew = pointAtEnd(-getEdgeWidth(mEndEdge));
			mEndX = Float.intBitsToFloat((int) endPointNew);
			mEndY = FixedPoint.getY(endPointNew);
		}

		// Corner types get none of the extensions above. Instead the start or end Y grows by the
		// thickest top or right border reachable from that corner.
		if (this.mBorderType == 6) {
			mStartY += maxLineWidth(mStartEdge);
		}
		if (this.mBorderType == 7) {
			mEndY += maxLineWidth(mEndEdge);
		}
	}

	/**
	 * Scans the corner and each corner above it, then the corner and each corner to its right, and
	 * returns the largest top or right thickness. It returns 0 when none has such a border. Both
	 * chains must end in null.
	 */
	private static float maxLineWidth(BorderCorner corner) {
		float width = 0f;
		for (BorderCorner p = corner; p != null; p = p.getUp()) {
			if (p.getTopBorder() != null) {
				width = Math.max(width, p.getTopBorder().getLineThicknessPt());
			}
		}
		for (BorderCorner p = corner; p != null; p = p.getRight()) {
			if (p.getRightBorder() != null) {
				width = Math.max(width, p.getRightBorder().getLineThicknessPt());
			}
		}
		return width;
	}

	/// <summary>
	/// Returns true whether start edge needs to be extended in order to fill corner.
	/// </summary>
	private boolean needsStartExtension()
	{
	    // Returning false for corner types keeps getEdgeWidth away from types 6 and 7.
	    if (isCornerType())
	        return false;
	    else if (isLeftSide() || mStartEdge.isVisibleJoin() || mStartEdge.isKindFour())
	        return true;
	    else
	        return false;
	}

	/// <summary>
	/// Returns true whether end edge needs to be extended in order to fill corner.
	/// </summary>
	private boolean needsEndExtension()
	{
	    if (isCornerType())
	        return false;

	    boolean needsEndExtension = false;

	    // For left-side types the end is extended only when the border is not joined and the end
	    // has no left neighbour.
	    if (isLeftSide())
	    {
	        if (mEndEdge.hasNoLeft() && !mJoined)
	            needsEndExtension = true;
	    }
	    else if (mEndEdge.isKindFour() || mEndEdge.isVisibleJoin())
	        needsEndExtension = true;

	    return needsEndExtension;
	}

	/**
	 * Thickness of the border the run meets at this edge. Types 4 and 5 pick the border by flag,
	 * and types 6 and 7 throw.
	 */
	private float getEdgeWidth(BorderCorner edge)
	{
	    switch (this.mBorderType)
	    {
	        case 0:
	            return edge.getBottomBorder().getLineThicknessPt();
	        case 1:
	            return edge.getRightBorder().getLineThicknessPt();
	        case 2:
	            return edge.getTopBorder().getLineThicknessPt();
	        case 3:
	            return edge.getLeftBorder().getLineThicknessPt();
	        case 4:
	        	if (edge.hasBottomFlag()) return edge.getBottomBorder().getLineThicknessPt();
	        	else return edge.getLeftBorder().getLineThicknessPt();
	        case 5:
	        	if (edge.hasRightFlag()) return edge.getRightBorder().getLineThicknessPt();
	        	else return edge.getTopBorder().getLineThicknessPt();
	        default:
	            throw new IllegalStateException("Unexpected border type.");
	    }
	}

	/// <summary>
	/// Renders the border segments.
	/// </summary>
	private void drawSegments(RenderState rendered)
	{
		int[] startPattern = null;
		float[] startDashOffsets = null;
		boolean startsConnected = false;
		// A corner type is never connected, so the direction helpers below never see 6 or 7.
		if (startsConnected()) {
			startsConnected = true;
			// Each true flag flips the direction, so an even number of true flags leaves the end
			// dash array unreversed.
			startDashOffsets = getDashArray(mStartEdge.isKindTwo() ^ isPositiveSide() ^ hasCornerJoin() ^ isReversed());
			startPattern = getPattern(mStartEdge);
		}

		int[] endPattern = null;
		float[] endDashOffsets = null;
		boolean endsConnected = false;
		if (endsConnected()) {
			endsConnected = true;
			endDashOffsets = getDashArray(mEndEdge.isKindTwo() ^ isNegativeSide() ^ needsJoinWithEnd() ^ isReversed());			
			endPattern = getPattern(mEndEdge);
		}

		ShapeNode border;
		// For every entry of the dash pattern, the positions are shifted across the border
		// before and after drawing the line of that entry.

		double sin = 0;//sine of the angle
    	double cos = 0;//cosine of the angle
		
		if (isCornerType())
	    {
	        // The two points must differ: a zero distance makes sin and cos NaN.
	        float xDist = Math.abs(mEndY - mStartY);
	        float yDist = Math.abs(mEndX - mStartX);
	        double dist = Math.sqrt(xDist*xDist + yDist*yDist);
	        // Thus, we get sine and cosine which are applied up the starting points below.
	        sin = yDist/dist;
	        cos = xDist/dist;
	        
	        // This moves back by half the thickness so the walk across the dash bands starts at
	        // one edge of the line.
	        shiftCorner(-((float)((getBorder().getLineThicknessPt() / 2f) * cos)),
	                    -((float)((getBorder().getLineThicknessPt() / 2f) * sin)));
	    }
	    
		// The bands themselves follow isReversed alone. Only the connected ends add the side and
		// join flags.
		float[] dashOffsets = getDashArray(isReversed());

		// Position coordinates along the border based on current offset in the dash array.
		for (int currentDashIndex = 0; currentDashIndex < dashOffsets.length; currentDashIndex++)
		{
			// Every entry is stepped in two halves around its drawing, so a band is drawn at its
			// centre. With {2, 1, 2} the centres fall at 1, 2.5 and 4, and the walk ends at 5.
			float offset = dashOffsets[currentDashIndex];
			float offset1 = ((float) ((offset / 2) * cos));
			float offset2 = ((float) ((offset / 2) * sin));
			if (isCornerType()) {
                shiftCorner(offset1, offset2);
            } else {
                shiftAcrossBorder(offset / 2);                
            }

			// Only even entries of the dash array are drawn.
			if (!com.drarorel.tika.asp.words.internal.DoubleUtil.isOdd(currentDashIndex))
			{
				long startPoint;
				long endPoint;
				if (startsConnected && startPattern != null) {
					// startPattern[i] is the number of trailing dash lengths the connected end of
					// band i is moved by, so the pattern must be at least as long as the dash
					// array.
					startPoint = pointAtStart(sumDashes(startPattern[currentDashIndex], startDashOffsets));
				} else {
					startPoint = FixedPoint.pack(mStartX, mStartY);
				}
				if (endsConnected && endPattern != null) {
					endPoint = pointAtEnd(sumDashes(endPattern[currentDashIndex], endDashOffsets));
				} else {
					endPoint = FixedPoint.pack(mEndX, mEndY);
				}
				// Orientation and end coordinates of the current segment.
				Object[] segmentInfo = new Object[5];
				segmentInfo[0] = Math.abs(Float.intBitsToFloat((int) startPoint) - Float.intBitsToFloat((int) endPoint)) < 0.005F ? "horizontal"
						: Math.abs(FixedPoint.getY(startPoint) - FixedPoint.getY(endPoint)) < 0.005F ? "vertical" : "diagonal";
				segmentInfo[1] = Float.intBitsToFloat((int) startPoint);
				segmentInfo[2] = FixedPoint.getY(startPoint);
				segmentInfo[3] = Float.intBitsToFloat((int) endPoint);
				segmentInfo[4] = FixedPoint.getY(endPoint);
				// Art lines are built from image tiles rather than stroked paths.
				if (getBorder().isArtLine())
				{
					DrawCanvas artBorder = buildDashedBorder(startPoint, endPoint, dashOffsets[currentDashIndex]);
					if (artBorder != null)
						rendered.addElement(artBorder);
				}
				else
				{
					border = createLine(startPoint, endPoint, currentDashIndex, dashOffsets);					
				    if (border != null)
				    {
				        // Render this path containing line(s).
				        rendered.addElement(border);
				    }
				}
			}

			// The second half step leaves the coordinates at the far edge of this band, ready for
			// the next entry.
			if (isCornerType()) {
                shiftCorner(offset1, offset2);
            } else {
            	shiftAcrossBorder(offset / 2);
            }
		}
	}

	/**
	 * Types 6 and 7 throw here. This is reached only for connected ends, and corner types are
	 * never connected.
	 */
	private boolean isNegativeSide()
	{
	    switch (mBorderType)
	    {
	        case 0:
	        case 4:
	            return false;
	        case 1:
	            return true;
	        case 2:
	        case 5:
	            return false;
	        case 3:
	            return true;
	        default:
	            throw new IllegalStateException("Unknown border type.");
	    }
	}
	
	/**
	 * For every straight type this returns the opposite of isNegativeSide.
	 */
	private boolean isPositiveSide()
	{
	    switch (mBorderType)
	    {
        	case 0:
        	case 4:
        		return true;
        	case 1:
        		return false;
        	case 2:
        	case 5:
        		return true;
        	case 3:
        		return false;
	        default:
	            throw new IllegalStateException("Unknown border type.");
	    }
	}

	/**
	 * Reverses the start dash direction only for frame borders of types 0 and 2.
	 */
	private boolean hasCornerJoin() {
	    switch (mBorderType)
	    {
	        case 0:
	        case 2:
	            return getBorder().isFrame();
	        case 1:
	        case 3:
	        case 4:
	        case 5:
	            return false;
	        default:
	            throw new IllegalStateException("Unknown border type.");
	    }
	}

	/**
	 * Decides whether the end dash direction is reversed, which depends on the type, on isFrame
	 * and, for types 1 and 2, on the end's left neighbour.
	 */
	private boolean needsJoinWithEnd() {
	    switch (mBorderType)
	    {
	        case 0:
	            return false;
	        case 1:
	            return (mEndEdge.hasNoLeft() && getBorder().isFrame());
	        case 2:
	            return (!mEndEdge.hasNoLeft() && getBorder().isFrame());
	        case 3:
	            return getBorder().isFrame();
	        case 4:
	        	return getBorder().isFrame();
	        case 5:
	        	return false;
	        default:
	            throw new IllegalStateException("Unknown border type.");
	    }
	}
	
	/**
	 * Of the direction helpers, only this one accepts 6 and 7, because drawSegments calls it for
	 * every type.
	 */
	private boolean isReversed()
	{
	    switch (mBorderType)
	    {
        	case 0:
        	case 2:
        		return !getBorder().isFrame();
        	case 1:
        	case 3:
        	case 6:
        	case 7:
        		return false;
        	case 4:
        	case 5:
        		return true;
	        default:
	            throw new IllegalStateException("Unknown border type.");
	    }
	}

	/// <summary>
	/// Returns the dash pattern scaled by the line width, reversed if requested.
	/// </summary>
	private float[] getDashArray(boolean reverse)
	{
	    float[] dashLengths = Border.getScaledPattern(getBorder().getLineStyle(), getLineWidth());
	    // The reverse works in place on the array returned above.
	    if (reverse)
	        ArrayUtil.reverse(dashLengths, 0, dashLengths.length);

	    return dashLengths;
	}
	
	/// <summary>
	/// Apply line style pattern to specified stroke.
	/// </summary>
	private void applyDashes(StrokeStyle output)
	{
	    // First get dashes for current line style.
	    float[] dashes = Border.getDashPattern(getBorder().getLineStyle(), 1.0f);
	    // Apply them to the stroke.
	    if (dashes != null)
	        output.setDashPattern(dashes);
	}
	
	/// <summary>
	/// Draws the line used for the border shadow.
	/// </summary>
	private void drawEndCap(RenderState rendered)
	{			
		// This restarts from the raw edge positions and discards the offsets used for the bands.
		long startTmp = (mStartEdge.getPosition());
		mStartX = Float.intBitsToFloat((int) startTmp);
		mStartY = FixedPoint.getY(mStartEdge.getPosition());
	    long endTmp = mEndEdge.getPosition();
	    mEndX = Float.intBitsToFloat((int) endTmp);
	    mEndY = FixedPoint.getY(mEndEdge.getPosition());

		// First, move the border to the correct position on screen.
	    if (!isCornerType())
	    	shiftAcrossBorder(-getBorder().getLineThicknessPt()/2);
		// The shadow starts one thickness before the start. It runs one thickness past the end for
		// type 2 and stops at the end for type 0.
		long startPoint = pointAtStart(-getBorder().getLineThicknessPt());
	    long endPoint = pointAtEnd(getBorder().getLineThicknessPt() * (isStartAligned() ? 0.0f : 1.0f));

	    ShapeNode endCap = ShapeNode.ofRange(startPoint, endPoint);
	    
	    // The shadow is always black, whatever the border colour is.
	    endCap.setStroke(new StrokeStyle(Color2.BLACK, getBorder().getLineThicknessPt()));
	    rendered.addElement(endCap);
	}

	/// <summary>
	/// Shifts the border coordinates across the border direction by the specified offset.
	/// </summary>
	private void shiftAcrossBorder(float offset)
	{
	    // Types 0 and 4 move in -Y, 1 in +X, 2 and 5 in -X, and 3 in +Y. Corner types throw.
	    switch (mBorderType)
	    {
        	case 0:
        	case 4:
        		mStartY -= offset;
        		mEndY -= offset;
        		break;
        	case 1:
        		mStartX += offset;
        		mEndX += offset;
        		break;
        	case 2:
        	case 5:
        		mStartX -= offset;
        		mEndX -= offset;
        		break;
        	case 3:
        		mStartY += offset;
        		mEndY += offset;
        		break;
	        default:
	            throw new IllegalStateException("Unexpected border type.");
	    }
	}

	/// <summary>
	/// Shifts the coordinates of a corner border along the X axis by <paramref name="offsetAxisX"/>
	/// (direction depends on the corner type) and along the Y axis by <paramref name="offsetAxisY"/>.
	/// </summary>
	/// <param name="offsetAxisX">Shift along the X axis.</param>
	/// <param name="offsetAxisY">Shift along the Y axis.</param>
	private void shiftCorner(float offsetAxisX, float offsetAxisY)
	{
	    // Only corner types may be shifted here. Type 6 mirrors the X shift of type 7.
	    switch (mBorderType)
	    {
	        case 6:	        	
	            mStartX -= offsetAxisX;
	            mEndX   -= offsetAxisX;
	            mStartY += offsetAxisY;
	            mEndY   += offsetAxisY;
	            break;
	        case 7:
	            mStartX += offsetAxisX;
	            mEndX   += offsetAxisX;
	            mStartY += offsetAxisY;
	            mEndY   += offsetAxisY;
	            break;
	        default:
	            throw new IllegalStateException("Unexpected border type.");
	    }
	}

	/// <summary>
	/// Calculates the point at the start of the border, moved back along the border by
	/// the specified offset.
	/// </summary>
	private long pointAtStart(float offset)
	{
	    // Left-side types run along Y and the others along X. A positive offset lowers the start
	    // coordinate and raises the end coordinate.
	    if (isLeftSide())
	        return FixedPoint.pack(mStartX, mStartY - offset);
	    else
	        return FixedPoint.pack(mStartX - offset, mStartY);
	}

	/// <summary>
	/// Calculates the point at the end of the border, moved forward along the border by
	/// the specified offset.
	/// </summary>
	private long pointAtEnd(float offset)
	{
	    if (isLeftSide())
	        return FixedPoint.pack(mEndX, mEndY + offset);
	    else
	    	return FixedPoint.pack(mEndX + offset, mEndY);
	}

	/// <summary>
	/// Returns an array of integers describing length and order of line and space fragments in the
	/// dash pattern.
	/// </summary>
	private int[] getPattern(BorderCorner edge)
	{
	    // Only styles with 3 or 5 bands have end patterns; any other count yields null.
	    switch (getBorder().getPatternCount())
	    {
	        case 5:
	            return selectPattern(edge, pattern5A, pattern5B, pattern5C);
	        case 3:
	            return selectPattern(edge, pattern3A, pattern3B, pattern3C);
	        default:
	            return null;
	    }
	}

	/// <summary>
	/// Returns one of passed patterns, selected by specified flags.
	/// </summary>
	private int[] selectPattern(BorderCorner corner, int[] patternL, int[] patternT, int[] patternC)
	{
	    // Four flags select the centre pattern. Three or two flags choose by flag for types 4 and
	    // 5 and otherwise take patternL. Any other count throws.
	    switch (corner.countFlags())
	    {
	        case 4:
	            return patternC;
	        case 3:
        		if (mBorderType == 4) {
	                if (corner.hasBottomFlag() && corner.hasLeftFlag())
	                    return patternC;
	                else if (!corner.hasBottomFlag())
	                    return patternT;
	                else
	                    return patternL;
	        	}
        		else if (mBorderType == 5) {
	                if (corner.hasTopFlag() && corner.hasRightFlag())
	                    return patternC;
	                else if (!corner.hasTopFlag())
	                    return patternT;
	                else
	                    return patternL;
	        	}
	            else
	                return patternL;
	        case 2:
	            if (mBorderType == 4)
	                return corner.hasBottomFlag() ? patternL : patternT;
        	    else if (mBorderType == 5)
	                return corner.hasTopFlag() ? patternL : patternT;
        	    else
        	    	return patternL;
	        default:
	            throw new IllegalStateException("Unexpected number of connected borders at a point.");
	    }
	}

	/// <summary>
	/// Adds up some of consecutive elements of array, starting from the end and going left.
	/// </summary>
	private static float sumDashes(int count, final float[] dashLengths)
	{
		// count must not exceed the array length. A count of 0 returns 0. With {2, 1, 2}, a count
		// of 3 gives 5 and a count of 1 gives 2.
		float sum = 0.0f;
		int i = dashLengths.length - 1;

		while (count-- > 0)
			sum += dashLengths[i--];
		return sum;
	}

	/**
	 * A left-side run checks the start's left flag and the end's bottom flag; the other runs check
	 * the right and top flags.
	 */
	private boolean startsConnected() {
		if (isCornerType()) {
            return false;
        }
        if (isLeftSide()) {
            return mStartEdge.hasLeftFlag();
        } else {
            return mStartEdge.hasRightFlag();
        }
	}

	private boolean endsConnected() {
		if (isCornerType()) {
            return false;
        }
        if (isLeftSide()) {
            return mEndEdge.hasBottomFlag();
        } else {
            return mEndEdge.hasTopFlag();
        }
	}
	
	private ShapeNode createLine(long startPoint, long endPoint, int currentDashIndex, float[] dashOffsets) {
		// Create path and draw border element in it based on the line style.
		ShapeNode border = null;
		// For the plain styles, the band's own width is the pen width.
		float penWidth = dashOffsets[currentDashIndex];
		switch (getBorder().getLineStyle())
		{
        	// Style 0 draws nothing.
        	case LineStyle.NONE:
        		return null;
        	case LineStyle.SINGLE:
        	case LineStyle.THICK:
        	case LineStyle.DOUBLE:
        	case LineStyle.HAIRLINE:
        	case LineStyle.DOT:
        	case LineStyle.DASH_LARGE_GAP:
        	case LineStyle.DOT_DASH:
        	case LineStyle.DOT_DOT_DASH:
        	case LineStyle.TRIPLE:
        	case LineStyle.THIN_THICK_SMALL_GAP:
        	case LineStyle.THICK_THIN_SMALL_GAP:
        	case LineStyle.THIN_THICK_THIN_SMALL_GAP:
        	case LineStyle.THIN_THICK_MEDIUM_GAP:
        	case LineStyle.THICK_THIN_MEDIUM_GAP:
        	case LineStyle.THIN_THICK_THIN_MEDIUM_GAP:
        	case LineStyle.THIN_THICK_LARGE_GAP:
        	case LineStyle.THICK_THIN_LARGE_GAP:
        	case LineStyle.THIN_THICK_THIN_LARGE_GAP:
        	case LineStyle.DASH_SMALL_GAP:
        	case LineStyle.OUTSET:
        	case LineStyle.INSET:
        		border = NodeUtils.createLine(startPoint, endPoint, penWidth, this.getBorderColor());
        		break;
        	// Styles 20, 21 and 23 take the full line thickness and ignore the band width.
        	case LineStyle.WAVE:
        		border = NodeUtils.createDashedLine(startPoint, endPoint, this.getBorder().getLineThicknessPt(),
						this.getBorderColor(), this.isStartAligned());
        		break;
        	case LineStyle.DOUBLE_WAVE:
        		border = NodeUtils.createShortDashedLine(startPoint, endPoint, this.getBorder().getLineThicknessPt(),
                        this.getBorderColor(), this.isStartAligned());
        		break;
        	case LineStyle.DASH_DOT_STROKER:
        		border = NodeUtils.createDottedLine(startPoint, endPoint, this.getBorder().getLineThicknessPt(),
                        this.getBorderColor(), this.isStartAligned());
        		break;
        	case LineStyle.EMBOSS_3_D:
        		// The band index picks from a five-entry colour array, so these styles need at
        		// most five dash entries.
        		border = NodeUtils.createStrokedLine(startPoint, endPoint, createStrokeForSide(currentDashIndex, penWidth, false));
        		break;
        	case LineStyle.ENGRAVE_3_D:
        		border = NodeUtils.createStrokedLine(startPoint, endPoint, createStrokeForSide(currentDashIndex, penWidth, true));
        		break;
        	default:
        		throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: Unknown border line style");
		}

	    if (border != null)
	    {
	        // Only a single-band line gets the style's dash pattern on its stroke.
	        if (dashOffsets.length == 1)
	            applyDashes(border.getStroke());
	    }
	    return border;
	}

	/// <summary>
	/// Draws an art border near given coordinates and return information about position and size where
	/// art border will be drawn.
	/// </summary>
	private DrawCanvas buildDashedBorder(long startPoint, long endPoint, float penWidth)
	{
		// isStartAligned is passed as the horizontal flag, so types 0, 3 and 4 tile along X.
		return buildDashedSegments(startPoint, endPoint, penWidth, isStartAligned());
	}

	/// <summary>
	/// Builds sequence of drawings that shows as dashed art border.
	/// </summary>
	private DrawCanvas buildDashedSegments(long startPoint, long endPoint, float penWidth, boolean isHorizontal) {
		BorderArt dashedBorder = PageBorderArts.getBorderArt(getBorder().getLineStyle());		
		float lineCoord = isHorizontal ? (Float.intBitsToFloat((int) endPoint) - Float.intBitsToFloat((int) startPoint)) : (FixedPoint.getY(endPoint) - FixedPoint.getY(startPoint));
		float scaleFactor = isHorizontal ? dashedBorder.getHorizontalScale() : dashedBorder.getVerticalScale();
		float avaliableSpace = clampSegmentLength(scaleFactor, lineCoord, penWidth, isHorizontal);
		// Example: a horizontal run of 110 with pen width 10 and scale 2 gives 2 end tiles plus
		// (int)(90 / 20) = 4 middle tiles, with 10 / 4 = 2.5 of slack added to each middle tile.
		int iconCount = countSegments(lineCoord, penWidth, avaliableSpace, isHorizontal);
		float space = computeSegmentLength(lineCoord, penWidth, avaliableSpace, isHorizontal);
		
		float progress = 0.0f;
		DrawCanvas images = new DrawCanvas();
		for (int i = 0; i < iconCount; i++)
		{
			int segmentType = getSegmentKind(i, iconCount, isHorizontal);
			float segementLength = adjustForSegment(penWidth, avaliableSpace, space, segmentType);
			// The tile size is packed as width and height, so the long axis swaps with
			// orientation.
			long endPointCurrent = isHorizontal ? (FloatUtil.packFloats(segementLength, penWidth)) : FloatUtil.packFloats(penWidth, segementLength);
			long startPointCurrent = offsetPoint(startPoint, progress, penWidth, isHorizontal);
			ImageCanvasSource dashedBorderSegment = new ImageCanvasSource(startPointCurrent, endPointCurrent, 
		                                    dashedBorder.getTile(mBorderType, segmentType));

			// We need drawings to be recolored completely.
			addColorEffect(dashedBorderSegment, getBorderColor());
			images.append(dashedBorderSegment);
			
			// progress adds up the tile lengths so the tiles abut: 10 + 4 × 22.5 + 10 = 110.
			progress += segementLength;
		}
	    return images;
	}

	private static void addColorEffect(ImageCanvasSource artBorder, Color2 colorValue) {
	    // Black tiles need no effect. Any other colour replaces black.
	    if (Color2.areEqual(colorValue, Color2.BLACK))
	        return;

	    ReplacementMapper selectedEffect = new ReplacementMapper(Color2.BLACK, colorValue);
	    artBorder.initEffects();
	    artBorder.getEffects().add(selectedEffect);
	}

	private static float clampSegmentLength(float defaultSegmentLength, float whole, float penWidth,
			boolean isHorizontal) {
		int segmentCount = isHorizontal ? 2 : 0;
		// When the space left is smaller than one scaled tile, the scale shrinks to fill it.
		// Example: a whole of 30 with pen width 10, horizontal, gives 10 < 20, so the scale
		// becomes 1.
		if (whole - segmentCount*penWidth < defaultSegmentLength * penWidth)
			return (whole - segmentCount*penWidth) / penWidth;
		else
			return defaultSegmentLength;
	}

	/**
	 * Only horizontal runs get the kind 0 and kind 2 end tiles.
	 */
	private static int getSegmentKind(int i, int iconCount, boolean isHorizontal) {
		if (isHorizontal) {
			if (i == 0)
				return 0;
			else if (i == iconCount - 1)
				return 2;
			else
				return 1;
		} else {
			return 1;
		}
	}

	/**
	 * End tiles are square, penWidth on each side.
	 */
	private static float adjustForSegment(float penWidth, float dashedBorderScale, float offset, int segmentType) {
	    // Only middle segments are scaled and stretched by the extra offset.
	    if (segmentType != 1)
	        return penWidth;

	    return penWidth*dashedBorderScale + offset;
	}

	private static long offsetPoint(long startPoint, float progress, float penWidth, boolean isHorizontal) {
		// The tile is centred on the line by moving it half the pen width across.
		return isHorizontal ? FixedPoint.pack(Float.intBitsToFloat((int) startPoint) + progress, FixedPoint.getY(startPoint) - penWidth / 2) : FixedPoint.pack(Float.intBitsToFloat((int) startPoint) - penWidth / 2, FixedPoint.getY(startPoint) + progress);
	}

	private static int countSegments(float lineCoord, float penWidth, float dashedBorderScale, boolean isHorizontal) {
		int segementCount = isHorizontal ? 2 : 0;
		// The two end tiles take penWidth each before the middle tiles are counted; the cast drops
		// any partial tile.
		return segementCount + (int)((lineCoord - segementCount * penWidth) / (penWidth * dashedBorderScale));
	}

	private static float computeSegmentLength(float lineCoord, float penWidth, float dashedBorderScale,
			boolean isHorizontal) {
		int segementCount = isHorizontal ? 2 : 0;
		int segementCountCurrent = countSegments(lineCoord, penWidth, dashedBorderScale, isHorizontal);
		segementCountCurrent = segementCountCurrent - segementCount;
		float usedLength = lineCoord - segementCount * penWidth - segementCountCurrent * penWidth * dashedBorderScale;
		// With no middle tiles this quotient is NaN or infinite, but then no tile uses it.
		return usedLength / segementCountCurrent;
		
	}

	/// <summary>
	/// Creates stroke for rendering specified line segment.
	/// </summary>
	private StrokeStyle createStrokeForSide(int side, float penWidth, boolean isWave)
	{
		// This array holds the three shades of the border color.
	    Color2[] colors = getThreeColors();	    
	    Color2[] coloursFinal;
	    // The wave style orders the shades from the first to the last, and the other style in the
	    // opposite order. Indices 1 and 3 are gap bands and stay transparent.
	    if (isWave)
	        coloursFinal = new Color2[] {colors[0], Color2.TRANSPARENT, colors[1], Color2.TRANSPARENT, colors[2]};
	    else
	        coloursFinal = new Color2[] {colors[2], Color2.TRANSPARENT, colors[1], Color2.TRANSPARENT, colors[0]};

	    // Reversal mirrors the colours so they follow the reversed dash array.
	    if (this.isReversed())
	        ArrayUtil.reverse(coloursFinal, 0, coloursFinal.length);
	    
	    return new StrokeStyle(coloursFinal[side], penWidth);
	}

	/// <summary>
	/// Calculates 3 shades of the border color by shifting the V channel of its HSV value;
	/// one of them is the border color itself.
	/// </summary>
	private Color2[] getThreeColors()
	{
	    Color2[] colors = new Color2[3];
	    HsvColor hsv = new HsvColor(getBorderColor());
	    // The V value picks which shade the border colour itself becomes. Example: V 100 gives the
	    // colour darkened by 85, the colour itself, and the colour brightened by 85.
	    if (hsv.getValue() < 85f)
	    {
	        colors[0] = getBorderColor();
	        colors[1] = HsvColor.brighten(getBorderColor(), 85f);
	        colors[2] = HsvColor.brighten(getBorderColor(), 170f);
	    }
	    else if (hsv.getValue() < 170f)
	    {
	        colors[0] = HsvColor.brighten(getBorderColor(), -85f);
	        colors[1] = getBorderColor();
	        colors[2] = HsvColor.brighten(getBorderColor(), 85f);
	    }
	    else
	    {
	        colors[0] = HsvColor.brighten(getBorderColor(), -170f);
	        colors[1] = HsvColor.brighten(getBorderColor(), -85f);
	        colors[2] = getBorderColor();
	    }
	    return colors;
	}

	/// <summary>
	/// Detects the border type from the relative position of the start and end edges.
	/// </summary>
	private static int detectBorderType(BorderCorner startEdge, BorderCorner endEdge) {
		// The checks run in a fixed order, so a pair that matches several tests gets the first
		// type that fits.
		if (startEdge.hasNoUp() && endEdge.hasNoUp()) {
		    return 1;
		}
		if (startEdge.hasNoRight() && endEdge.hasNoRight()) {
		    return 2;
		}
		if (startEdge.hasNoDown() && endEdge.hasNoDown()) {
		    return 3;
		}
		if (startEdge.hasNoLeft() && endEdge.hasNoLeft()) {
		    return 0;
		}
		if (startEdge.findLeftCorner() == endEdge) {
		    return 6;
		}
		if (startEdge.findDownCorner() == endEdge) {
		    return 7;
		}
		// These walks assume the left and right chains end in null.
		BorderCorner corner = startEdge.getLeft();
		while (corner != null && corner != endEdge) {
		    corner = corner.getLeft();
		}
		if (corner == endEdge) {
		    return 5;
		}
		corner = startEdge.getRight();
		while (corner != null && corner != endEdge) {
		    corner = corner.getRight();
		}
		if (corner == endEdge) {
		    return 4;
		}
	    throw new IllegalStateException("Border type is not detected.");
	}

	/// <summary>
	/// Finds the <see cref="Border"/> object of the start edge that belongs to the side of the border
	/// that we paint now.
	/// </summary>
	private Border getBorder()
	{
	    // Corner types paint the horizontal or vertical border of the start edge. The straight
	    // types paint its left or right border.
	    if (mBorderType == 6)
	        return mStartEdge.getHorizontalBorder();
	    else if (mBorderType == 7)
	        return mStartEdge.getVerticalBorder();
	    else if (isLeftSide())
	        return mStartEdge.getLeftBorder();
	    else
	        return mStartEdge.getRightBorder();
	}
	
	/// <summary>
	/// Gets color of the border, or the default color when the border color is empty.
	/// </summary>
	private Color2 getBorderColor()
	{
    	Color2 color = getBorder().getColorValue();
        // An empty colour falls back to black.
        return color.isEmpty() ? Color2.BLACK : color;
	}
	
	private float getNominalWidth() {
		return (float) getBorder().getEffectiveLineWidth();
	}

	private float getLineWidth() {
	    // This is the scale applied to the style's dash pattern in getDashArray.
	    switch (getBorder().getLineStyle())
	    {
	        case LineStyle.SINGLE:
	        case LineStyle.DOT:
	        case LineStyle.DASH_LARGE_GAP:
	        case LineStyle.DOT_DASH:
	        case LineStyle.DOT_DOT_DASH:
	        case LineStyle.WAVE:
	        case LineStyle.DOUBLE_WAVE:
	        case LineStyle.DASH_SMALL_GAP:
	        case LineStyle.DASH_DOT_STROKER:
	            return getBorder().getLineThicknessPt();
	        case LineStyle.THICK:
	        case LineStyle.HAIRLINE:
	            return 1;
	        case LineStyle.DOUBLE:
	        case LineStyle.TRIPLE:
	        case LineStyle.THIN_THICK_SMALL_GAP:
	        case LineStyle.THICK_THIN_SMALL_GAP:
	        case LineStyle.THIN_THICK_THIN_SMALL_GAP:
	        case LineStyle.THIN_THICK_MEDIUM_GAP:
	        case LineStyle.THICK_THIN_MEDIUM_GAP:
	        case LineStyle.THIN_THICK_THIN_MEDIUM_GAP:
	        case LineStyle.THIN_THICK_LARGE_GAP:
	        case LineStyle.THICK_THIN_LARGE_GAP:
	        case LineStyle.THIN_THICK_THIN_LARGE_GAP:
	        case LineStyle.EMBOSS_3_D:
	        case LineStyle.ENGRAVE_3_D:
	            return getNominalWidth();
	        case LineStyle.OUTSET:
	        case LineStyle.INSET:
	            return 1;
	        default:
	            return getBorder().getLineThicknessPt();
	    }
	}

	private boolean hasShadow()
	{
		// Shadows are drawn only for types 0 and 2.
		return getBorder().getShadow() && (mBorderType == 0 || mBorderType == 2);
	}

	private boolean isStartAligned() {
		// This is also the horizontal flag for art tiles and for the dashed line styles.
		return mBorderType == 3 || mBorderType == 0 || mBorderType == 4;
	}

	private boolean isLeftSide() {
		// These types run along Y, which pointAtStart, pointAtEnd and the flag checks depend on.
		return mBorderType == 1 || mBorderType == 2 || mBorderType == 5;
	}

	private boolean isCornerType()	{
		return mBorderType == 6 || mBorderType == 7;
	}
}
