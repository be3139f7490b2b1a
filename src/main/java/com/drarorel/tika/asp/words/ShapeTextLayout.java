package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.FixedPoint;
import com.drarorel.tika.asp.words.internal.FloatUtil;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.RectF;

/**
 * Places the text of a shape. The frame holds inset distances in geometry space and the content
 * rectangle is in shape coordinates. The rotation comes from the text box layout flow.
 */
final class ShapeTextLayout{
    private TextRect frame;
    private RectF contentRect = RectF.EMPTY;
    private RectF boundsRect = RectF.EMPTY;
    // Angle of rotation in degrees: 0, 90 or 270.
    private int rotation = 0;

    ShapeTextLayout(Shape shape, ShapeRenderTransform transform, EvaluatedShapeGeometry geometry)
    {
        rotation = rotationFor(shape);
        computeLayout(shape, transform, geometry);
    }


    /**
     * Calculates the layout of the text box.
     */
    private void computeLayout(Shape shape, ShapeRenderTransform transform, EvaluatedShapeGeometry geometry)
    {
        float shapeDocWidth = shape.getResolvedWidth();
        float shapeDocHeight = shape.getResolvedHeight();

        // Internal margins are extended by half the stroke width.
        RectF matrix = geometry.getMatrix();
        // The stroke counts only when the shape is stroked. Half of its weight widens every
        // margin, so weight 2 adds 1 to each side.
        float outlineHalf = (float) shape.getStrokeWeight();
		if (!shape.getStroked())
			outlineHalf = 0f;
        outlineHalf *= 0.5f;
        // Make the matrix relative to the shape size.
        matrix = scaleRect(matrix, shapeDocWidth, shapeDocHeight);

        float shapeTotalWidth;
        float shapeTotalHeight;
        float xScale = 1f;
        float yScale = 1f;

		if (transform.getScaling() != null)
		{
			xScale = transform.getScaling().getScaleX();
			yScale = transform.getScaling().getScaleY();
		}

        // The size from the shape geometry.
        shapeTotalWidth = Float.intBitsToFloat((int) geometry.getSize()) * xScale;
        shapeTotalHeight = FloatUtil.unpackY(geometry.getSize()) * yScale;

        // Get the internal margins of the shape relative to its inner workable area
        float leftMargin = (float) shape.getTextBox().getInternalMarginLeft() + outlineHalf;
        float topMargin = (float) shape.getTextBox().getInternalMarginTop() + outlineHalf;
        float rightMargin = (float) shape.getTextBox().getInternalMarginRight() + outlineHalf;
        float bottomMargin = (float) shape.getTextBox().getInternalMarginBottom() + outlineHalf;

        // Get the inner workable area width and height
        float workWidth = shapeTotalWidth - leftMargin - rightMargin;
        float workHeight = shapeTotalHeight - topMargin - bottomMargin;

        // Make sure they're not negative
        if (workWidth < 0) workWidth = 0;
        if (workHeight < 0) workHeight = 0;

        // Calculate frame margins relative to the inner workable area
        float frameLeft = leftMargin + workWidth * matrix.getLeft();
        float frameRight = leftMargin + workWidth * matrix.getRight();
        float frameTop = topMargin + workHeight * matrix.getTop();
        float frameBottom = topMargin + workHeight * matrix.getBottom();

        // The frame uses the geometry-space values, so it must be set before they are rescaled to
        // the shape size below.
        setFrame(shape, frameLeft, frameTop, frameRight, frameBottom, geometry);

        // Scale matrix factors by the actual shape size in points vs. the adjusted geometry size
        float matrixScaleX = (shapeTotalWidth == 0) ? 1f : (shapeDocWidth / shapeTotalWidth);
        float matrixScaleY = (shapeTotalHeight == 0) ? 1f : (shapeDocHeight / shapeTotalHeight);
        frameLeft *= matrixScaleX;
        frameRight *= matrixScaleX;
        frameTop *= matrixScaleY;
        frameBottom *= matrixScaleY;

        // Calculate the text rectangle.
        long rawCorner1 = FixedPoint.pack(frameLeft, frameTop);
        long rawCorner2 = FixedPoint.pack(frameRight, frameBottom);

        int wrapTop = shape.getWrapDistanceTop();
        int wrapBottom = shape.getWrapDistanceBottom();
        OverflowFlags flags1 = OverflowFlags.fromBits(rawCorner1, wrapTop, wrapBottom);
        OverflowFlags flags2 = OverflowFlags.fromBits(rawCorner2, wrapTop, wrapBottom);

        // Each corner is adjusted together with its overflow flags.
        long corner1 = transform.adjustPoint(rawCorner1, flags1, true);
        long corner2 = transform.adjustPoint(rawCorner2, flags2, true);

        RectF rawRect = NodeUtils.rectFromPacked(new long[]{corner1, corner2});
        // The corners went through the transform, which already scales by the group's factors.
        this.contentRect = insetEllipse(rawRect, shape);
    }

    /**
     * Initializes the frame used internally for all calculations.
     */
    private void setFrame(Shape shape, float left, float top, float right, float bottom, EvaluatedShapeGeometry geometry)
    {
    	// Right and bottom become distances from the far edges of the geometry size. With a width
    	// of 100 and right at 80, the stored right is 20.
    	frame = new TextRect(left, top, Float.intBitsToFloat((int) geometry.getSize()) - right,
    			FloatUtil.unpackY(geometry.getSize()) - bottom);
    	
		// The four insets are permuted so that each lands on the side it faces after the turn. The
		// int cast drops any fraction, and every normalized angle except 0, 90, 180, 270 and 360
		// throws IllegalArgumentException.
		switch ((int) ShapeRenderTransform.normalizeAngle((float) shape.getCumulativeRotation()))
		{
			case 90:
				frame = new TextRect(frame.bottom, frame.left, frame.top, frame.right);
				break;
			case 180:
				frame = new TextRect( frame.right,frame.bottom,frame.left, frame.top);
				break;
			case 270:
				frame = new TextRect(frame.top, frame.right, frame.bottom, frame.left);
				break;			
			case 0:
			case 360:
				break;
			default:
				throw new IllegalArgumentException();
		}
    }

    // Scales all elements of a matrix to relative values.
    private static RectF scaleRect(RectF matrix, float width, float height)
    {
    	return new RectF(
                matrix.getX() / width, matrix.getY() / height,
                matrix.getWidth() / width, matrix.getHeight() / height);
    }

    /**
     * Insets the rectangle of a type 2 shape by a share of its first adjustment value.
     */
    private static RectF insetEllipse(RectF matrix, Shape shape)
    {
        if (shape.getShapeType() == 2)
        {
            int cornerRadius = shape.getAdjustmentValue(1);
            if (cornerRadius <= 0)
				return matrix;
            float ratio = (float) cornerRadius / shape.getResolvedWidth();
            float inset =  ratio * (matrix.getWidth() < matrix.getHeight() ? matrix.getWidth() : matrix.getHeight()) * 0.29299998f;

            return new RectF(
                    matrix.getX() + inset,
                    matrix.getY() + inset,
                    matrix.getWidth() - 2 * inset,
                    matrix.getHeight() - 2 * inset);
        }
        return matrix;
    }

    /**
     * Indicates if the drawing needs to rotated.
     */
    private boolean hasRotation()
    {
        return rotation != 0;
    }

    /**
     * Gets the frame used internally for all calculations.
     */
    final TextRect getFrame(boolean useDrawModification)
    {
    	return frame;
    }

    /**
     * Gets the position of the text rectangle.
     */
    final long getContentPosition(boolean useDrawModification)
    {
        return adjustForRotation(contentRect.getLocation(), true);
    }

    final long getBoundsPosition(boolean useDrawModification)
    {
        return adjustForRotation(boundsRect.getLocation(), useDrawModification);
    }

    /**
     * With the flag set and a non-zero rotation, the two packed halves trade places so that x and
     * y swap.
     */
    private long adjustForRotation(long packed, boolean useDrawModification)
    {
        if (useDrawModification && hasRotation())
			return FloatUtil.packFloats(FloatUtil.unpackY(packed), Float.intBitsToFloat((int) packed));
        else
			return packed;
    }

    /**
     * Helper to obtain the angle of rotation for a text box from its layout flow.
     */
    static int rotationFor(TextBoxShape props)
    {
        switch (props.getTextboxLayoutFlow_ITextBox())
        {
            case 1:
            case 5:
            case 3:
                return 90;
            case 2:
                return 270;
            default:
                return 0;
        }
    }

    /**
     * Only min is swapped for rotation, and the flag passed here has no effect.
     */
    final void setBounds(long max, long min, boolean useDrawModification)
    {
        boundsRect = new RectF(max, adjustForRotation(min, true));
    }

    /**
     * The size of the text rectangle; with the flag set and a non-zero rotation, width and height
     * trade places, as the text runs along the turned frame.
     */
    final long getExtent(boolean useDrawModification)
    {
        return adjustForRotation(contentRect.getSize(), useDrawModification);
    }

    final RectF getContentRect()
    {
        return contentRect;
    }

	final int getRotation()
	{
		return rotation;
	}
    
    final RectF getBoundsRect()
    {
    	return boundsRect;
    }

}
