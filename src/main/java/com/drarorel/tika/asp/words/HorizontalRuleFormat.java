package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.NodeUtils;
import java.awt.Color;

/**
 * Provides formatting options for a horizontal rule shape.
 * 
 * A horizontal rule is represented by a Shape.
 */
public class HorizontalRuleFormat {
	HorizontalRuleFormat(Shape shape) {
		this.shape = shape;
	}

	private void applyWidthPercent(double value) {
		// Values outside 1 to 100 throw.
		NodeUtils.checkRange(value, 1.0, 1.0, 100.0, 100.0, true, "WidthPercent");
		double fWidthPercent = value;

		shape.getLayoutDelegate().getImageData().setPercent(fWidthPercent);
	}

	private void applyHeight(double value) throws Exception {
		// Bounds are 0 and 1584. The result becomes the shape's own height, which is why getHeight
		// reads the shape.
		NodeUtils.checkRange(value, 0.0, 0.0, 1584.0, 1584.0, true, "Height");
		double fHeight = value;
		shape.setHeight(fHeight);
	}

	/**
	 * Indicates the length of the horizontal rule bar as a percentage of the
	 * width of the text column that contains the horizontal rule.
	 * 
	 * The valid range is 1 to 100.
	 */
	public double getWidthPercent() {
		return shape.getLayoutDelegate().getImageData().getPercent();
	}
	public void setWidthPercent(double widthPercent) {
		applyWidthPercent( widthPercent);
	}

	/**
	 * Specifies the height of the horizontal rule.
	 * 
	 * The valid range is 0 to 1584.
	 */
	public double getHeight() {
		return shape.getHeight();
	}
	public void setHeight(double height) throws Exception {
		applyHeight(height);
	}

	/**
	 * Specifies whether a shadow should be displayed for the bar.
	 */
	public boolean getNoShade() {
		return shape.getLayoutDelegate().getImageData().getNoShade();
	}

	public void setNoShade(boolean noShade) {
		shape.getLayoutDelegate().getImageData().setNoShade(noShade);
	}

	/**
	 * Specifies the color to use when rendering the horizontal rule; this is
	 * the fill color of the shape.
	 */
	public Color getColor() {
		// The colour is not stored separately; it is the shape's fill colour, so changing the fill
		// colour elsewhere changes this too.
		return shape.getFillColor();
	}
	public void setColor(Color color) {
		shape.setFillColor(color);
	}

	/**
	 * Gets/sets the alignment of the horizontal rule, a HorizontalRuleAlignment
	 * value.
	 */
	public int getAlignment() {
		return shape.getLayoutDelegate().getImageData().getOpacity();
	}
	public void setAlignment(int value) {
		// Passed through without checkRange, unlike width and height.
		shape.getLayoutDelegate().getImageData().setOpacity(value);
	}

	/**
	 * Every setting lives on this shape; the format holds no state of its own.
	 */
	private Shape shape;
}
