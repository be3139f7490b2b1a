/*
 * Mutable holder of a shape's layout values: four spacing values, width, height, an x origin and a
 * stroke width as floats, plus fit-to-page and visible flags. Each value has a plain getter and
 * setter with no range check, so negative or zero values are stored as given.
 */
package tika.words;

final class ShapeStyle2
{
    final float getSpacingTop()
    {
        return spacingTop;
    }

    final void setSpacingTop(float value)
    {
        spacingTop = value;
    }

    final float getSpacingRight()
    {
        return spacingRight;
    }

    final void setSpacingRight(float value)
    {
        spacingRight = value;
    }

    final float getSpacingBottom()
    {
        return spacingBottom;
    }

    final void setSpacingBottom(float value)
    {
        spacingBottom = value;
    }

    final float getSpacingLeft()
    {
        return spacingLeft;
    }

    final void setSpacingLeft(float value)
    {
        spacingLeft = value;
    }

    final float getWidth()
    {
        return width;
    }

    final void setWidth(float value)
    {
        width = value;
    }

    final float getHeight()
    {
        return height;
    }

    final void setHeight(float value)
    {
        height = value;
    }

    final float getOriginX()
    {
        return originX;
    }

    final void setOriginX(float value)
    {
        originX = value;
    }

    final float getStrokeWidth()
    {
        return strokeWidth;
    }

    final void setStrokeWidth(float value)
    {
        strokeWidth = value;
    }

    /**
     * True if the shape is fit to page.
     */
    public final boolean isFitToPage()
    {
        return fitToPage;
    }
    public final void setFitToPage(boolean value)
    {
        fitToPage = value;
    }
    /**
     * Starts false until setFitToPage is called.
     */
    private boolean fitToPage;

    /**
     * True if the shape is visible.
     */
    public final boolean isVisible()
    {
        return visible;
    }
    public final void setVisible(boolean value)
    {
        visible = value;
    }
    /**
     * Starts false, so a new instance reads as not visible until setVisible(true) is called.
     */
    private boolean visible;

    // Fields
    private float spacingTop;
    /**
     * Each spacing side is stored on its own; setting one never changes the others.
     */
    private float spacingRight;
    private float spacingBottom;
    private float spacingLeft;
    private float width;
    private float height;
    private float originX;
    /**
     * Like every float field here, starts at zero until its setter is called.
     */
    private float strokeWidth;
}
