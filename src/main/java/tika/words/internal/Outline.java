package tika.words.internal;

/**
 * Base for elements with contour color stops and separate x and y coordinate arrays.
 */
public abstract class Outline extends GraphicElement
{
/// <summary>
/// Initializes a new instance of the <see cref="Outline"/> class.
/// </summary>
    protected Outline(int renderStyle)
    {
        super(renderStyle);
    }

/// <summary>
/// Gets or sets the contours.
/// </summary>
    public final ColorStop[] getContours()
    {
        return contours;
    }
    public final void setContours(ColorStop[] value)
    {
        contours = value;
    }
    private ColorStop[] contours;

/// <summary>
/// Gets or sets the y coordinates.
/// </summary>
    public final float[] getYs()
    {
        return ys;
    }
    public final void setYs(float[] value)
    {
        ys = value;
    }
    private float[] ys;

/// <summary>
/// Gets or sets the x coordinates.
/// </summary>
    public final float[] getXs()
    {
        return xs;
    }
    public final void setXs(float[] value)
    {
        xs = value;
    }
    private float[] xs;

    @Override
    public void transform(Transform transform) throws Exception {
        // With no contours there is nothing to recolor, and no exception is thrown.
        if (contours == null)
            return;

        // Recolors each stop in place, so an array shared through setContours changes for every
        // holder. Coordinates are left as they are.
        for (int i = 0; i < contours.length; i++)
            contours[i].setColor(transform.transformStyle(contours[i].getColor()));
    }
}
