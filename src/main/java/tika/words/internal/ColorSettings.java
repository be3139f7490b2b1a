package tika.words.internal;

/**
 * Holds color adjustments: a threshold, a list of color maps, a combined color matrix and a shape
 * predicate. Getters never return null for the maps or the matrix.
 */
public final class ColorSettings
{
/// <summary>
/// Appends colormaps to the existing ones.
/// </summary>
/// <param name="colorMaps">Color maps.</param>
/// <exception cref="NullPointerException">colorMaps is null.</exception>
    public final void addColorMaps(ColorMap[] colorMaps)
    {
        if (colorMaps == null)
        {
            throw new NullPointerException("colorMaps");
        }
        // An empty array leaves the current maps unchanged.
        if (colorMaps.length == 0)
        {
            return;
        }
        // With no maps yet, the caller's array is stored as is, so later writes to it show through
        // getColorMaps.
        if (getColorMaps().length == 0)
        {
            this.colorMaps = colorMaps;
        }
        else
        {
            // Existing maps keep their order and come first, then the new ones; 2 existing plus 3
            // new gives 5.
            ColorMap[] copy = new ColorMap[getColorMaps().length + colorMaps.length];
            System.arraycopy(getColorMaps(), 0, copy, 0, getColorMaps().length);
            System.arraycopy(colorMaps, 0, copy, getColorMaps().length, colorMaps.length);
            this.colorMaps = copy;
        }
    }

/// <summary>
/// Multiplies the existing color matrix transform with the provided one.
/// </summary>
/// <param name="colorMatrix">Color matrix.</param>
/// <exception cref="NullPointerException">colorMatrix is null.</exception>
    public final void setColorMatrix(ColorMatrix colorMatrix)
    {
        if (colorMatrix == null)
        {
            throw new NullPointerException("colorMatrix");
        }
        // Despite the name, this accumulates: existing matrix on the left, new one on the right.
        // The first call multiplies by the identity, so the result equals colorMatrix.
        ColorMatrix copy = ColorMatrix.multiply(getColorMatrix(), colorMatrix);
        this.colorMatrix = copy;
    }

/// <summary>
/// Initializes a new instance of the <see cref="ColorSettings"/> class.
/// </summary>
    public ColorSettings()
    {
    }

/// <summary>
/// Gets or sets the color component threshold. Default is -1.
/// </summary>
    public final float getThreshold()
    {
        return threshold;
    }
    public final void setThreshold(float value)
    {
        threshold = value;
    }
    private float threshold = -1f;

/// <summary>
/// Gets the array of <see cref="ColorMap"/> objects.
/// </summary>
    public final ColorMap[] getColorMaps()
    {
        // Created on first read, so callers never see null.
        if (colorMaps == null)
        {
            colorMaps = new ColorMap[0];
        }
        return colorMaps;
    }
    private ColorMap[] colorMaps;

/// <summary>
/// Gets the color matrix.
/// </summary>
/// <remarks>Default value is the identity matrix.</remarks>
    public final ColorMatrix getColorMatrix()
    {
        if (colorMatrix == null)
        {
            colorMatrix = new ColorMatrix();
        }
        return colorMatrix;
    }
    private ColorMatrix colorMatrix;

/// <summary>
/// Gets or sets the predicate.
/// </summary>
    public final Predicate getShape()
    {
        return shape;
    }
    public final void setShape(Predicate value)
    {
        shape = value;
    }
    private Predicate shape;
}
