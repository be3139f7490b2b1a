package com.drarorel.tika.asp.words;

/**
 * Specifies the width of an element using a CSS2.1 value, a length, or a percentage.
 */
final class WidthProperty extends PropertyDescriptor
{
	// constructors

	WidthProperty(boolean percentagesAreRelativeToTableWidth)
	{
		super("width", false, CssValue.AUTO);
		this.allowPercent = percentagesAreRelativeToTableWidth;
	}

	// overrides

	@Override
	protected final boolean accepts(CssValue value)
	{
		if (value.matches(CssValue.AUTO))
			return true;
		
		// Type 5 always counts as a length, while percentages depend on the constructor flag.
		// Negative numbers are rejected, e.g. -10, but 0 is accepted.
		boolean isLength = value.getValueType() == 5
			|| value.isLength(this.allowPercent);

		if (isLength && value.getNumericValue() >= 0)
			return true;
		
		return false;
	}

	@Override
	final void applyToCellFormat(CssPropertyValue value, CellFormat format)
	{
		value.getCount();
		
		PreferredWidth width = CssLengthConverter.toPreferredWidth(value);
		
		// A null conversion leaves the preferred width unchanged.
		if (width != null)
			format.setPreferredWidth(width);
	}

	@Override
	final void applyToShape(CssPropertyValue value, Shape shape)
	{
		value.getCount();
		
		PreferredWidth width = CssLengthConverter.toPreferredWidth(value);
		if (width == null) return;
		
		switch (width.getType())
		{
			case PreferredWidthType.POINTS:
				if (width.getValue() >= 0)
				{
					shape.setWidthPoints(width.getValue());
					// An absolute width resets the relative width to 0. A DrawingML shape has no
					// image data (ShapeWrapper gives none), so it keeps no relative width.
					HorizontalRuleAttributes imageData = shape.getLayoutDelegate().getImageData();
					if (imageData != null)
						imageData.setPercent(0);
				}
				break;
			case PreferredWidthType.PERCENT:
				if (width.getValue() >= 0)
				{
					// The shape needs a Section ancestor for the percent-to-points conversion.
					Section section = (Section)shape.getAncestor(NodeType.SECTION);
					
					// The percent is kept in the image data, pinned to 0..100 (a DrawingML shape has
					// none and only gets the width).
					HorizontalRuleAttributes imageData = shape.getLayoutDelegate().getImageData();
					double percent;
					if (imageData != null)
					{
						imageData.setPercentClamped(width.getValue());
						percent = imageData.getPercent();
					}
					else
						percent = Math.min(100.0, width.getValue());
					// For example, 50 percent of a 468-point content width gives 234 points.
					double newWidthPoints = percent * section.getPageSetup().getTextWidth() / 100;
					
					shape.setWidthPoints(newWidthPoints);
				}
				break;
			// An automatic width leaves the shape unchanged.
			case PreferredWidthType.AUTO:
				break;
		}
	}

	private boolean allowPercent;
}
