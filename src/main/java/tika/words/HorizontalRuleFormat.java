package tika.words;

import java.awt.Color;

/**
 Used to access Formatting options of horizontal rule shape.
 */
public class HorizontalRuleFormat
{
    /**
     * Holds no state of its own. Every property reads or writes the wrapped shape, so changes are
     * visible through the shape as well.
     */
    HorizontalRuleFormat(Shape shape)
    {
        mShape = shape;
    }

    private void applyWidthPercent(double value)
    {
        // Checked against bounds 1 and 100 percent, and the value returned by validateRange is
        // stored rather than the raw input.
        double adjustedValue = tika.words.internal.CollectionUtil.validateRange(value, 1, 1, 100, 100, true, "WidthPercent");

        mShape.getShapeProps().getHorizontalRule().setWidthPercent(adjustedValue);
    }

    private void applyHeight(double value) throws Exception {
        // Checked against bounds 0 and 1584 points, and the value returned by validateRange is
        // stored.
        double adjustedValue = tika.words.internal.CollectionUtil.validateRange(value, 0, 0, 1584, 1584, true, "Height");

        mShape.setHeight(adjustedValue);
    }

    /**
     The size of the line, expressed as a percentage of the width of the containing page.
     */
    public double getWidthPercent()
    {
        return mShape.getShapeProps().getHorizontalRule().getWidthPercent();
    }

    /**
     The size of the line, expressed as a percentage of the width of the containing page.
     */
    public void setWidthPercent(double value)
    {
        applyWidthPercent(value);
    }

    /**
     The height, in points, of the horizontal line.
     */
    public double getHeight()
    {
        return mShape.getHeight();
    }

    /**
     The height, in points, of the horizontal line.
     */
    public void setHeight(double value) throws Exception {
        applyHeight(value);
    }

    /**
     Indicates whether the horizontal line is to be used for the rule or whether the rule itself is to appear to be a shaded block in the background color.
     */
    public boolean getNoShade()
    {
        return mShape.getShapeProps().getHorizontalRule().getNoShade();
    }

    /**
     Indicates whether the horizontal line is to be used for the rule or whether the rule itself is to appear to be a shaded block in the background color.
     */
    public void setNoShade(boolean value)
    {
        mShape.getShapeProps().getHorizontalRule().setNoShade(value);
    }

    /**
     Color of the horizontal rule.
     */
    public Color getColor()
    {
        // The rule color is the shape fill color, so setting either changes both.
        return mShape.getFillColor();
    }

    /**
     Color of the horizontal rule.
     */
    public void setColor(Color value)
    {
        mShape.setFillColor(value);
    }

    /**
     Horizontal alignment of the rule.
     */
    public int getAlignment()
    {
        return mShape.getShapeProps().getHorizontalRule().getAlignment();
    }

    /**
     Horizontal alignment of the rule.
     */
    public void setAlignment(int value)
    {
        // Takes a HorizontalRuleAlignment value.
        mShape.getShapeProps().getHorizontalRule().setAlignment(value);
    }


    private Shape mShape;
}
