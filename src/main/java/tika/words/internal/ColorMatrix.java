package tika.words.internal;

/**
 * A 5×5 float matrix, identity by default. Rows 0–3 weight red, green, blue and alpha; row 4 is a
 * constant offset scaled by 255.
 */
public final class ColorMatrix
{
/// <summary>
/// Initializes a new instance of the <see cref="ColorMatrix"/> class.
/// </summary>
    public ColorMatrix()
    {
        this(true);
    }

/// <summary>
/// Initializes a new instance of the <see cref="ColorMatrix"/> class.
/// </summary>
    public ColorMatrix(float[][] matrix)
    {
        // Copies exactly 5×5 values, so later changes to the argument do not affect this matrix.
        // Fewer rows or columns throw ArrayIndexOutOfBoundsException; extra ones are ignored.
        for (int x = 0; x < 5; x++)
        {
            for (int y = 0; y < 5; y++)
            {
                this.values[x][y] = matrix[x][y];
            }
        }
    }

/// <summary>
/// Initializes a new instance of the <see cref="ColorMatrix"/> class.
/// </summary>
    private ColorMatrix(boolean initialize)
    {
        if (initialize)
        {
            for (int i = 0; i < 5; i++)
            {
                this.values[i][i] = 1.0f;
            }
        }
    }

/// <summary>
/// Concatenates (multiplies) two color matrix instances.
/// </summary>
/// <param name="leftMatrix">Left matrix.</param>
/// <param name="rightMatrix">Right matrix.</param>
/// <exception cref="NullPointerException"></exception>
    public static ColorMatrix multiply(ColorMatrix leftMatrix, ColorMatrix rightMatrix)
    {
        if (leftMatrix == null)
        {
            throw new NullPointerException("leftMatrix");
        }
        if (rightMatrix == null)
        {
            throw new NullPointerException("rightMatrix");
        }
        // Starts from all zeros rather than the identity, because the loop adds into every
        // element.
        ColorMatrix dr = new ColorMatrix(false);
        for (int x = 0; x < 5; x++)
        {
            for (int y = 0; y < 5; y++)
            {
                for (int k = 0; k < 5; k++)
                {
                    // result[x][y] = Σ left[x][k] × right[k][y]. The order of operands matters,
                    // and neither input is changed.
                    dr.set(x, y, dr.get(x, y) + leftMatrix.get(x, k) * rightMatrix.get(k, y));
                }
            }
        }
        return dr;
    }

/// <summary>
/// Transforms a color by the given matrix.
/// </summary>
/// <param name="color">An instance of <see cref="ColorValue"/> structure.</param>
/// <param name="matrix">An instance of <see cref="ColorMatrix"/> class.</param>
/// <returns>Transformed <see cref="ColorValue"/> structure.</returns>
    public static ColorValue transformColor(ColorValue color, ColorMatrix matrix)
    {
        // Column 0 gives a, then r, g, b. With the identity these take red, green, blue and alpha,
        // passed on as (alpha, red, green, blue). A row 4 value of 0.5 adds 127.5.
        int a = MathUtil.clampToByte(color.getRed() * matrix.get(0, 0) + color.getGreen() * matrix.get(1, 0)
                + color.getBlue() * matrix.get(2, 0) + color.getAlpha() * matrix.get(3, 0) + 255f * matrix.get(4, 0));
        int r = MathUtil.clampToByte(color.getRed() * matrix.get(0, 1) + color.getGreen() * matrix.get(1, 1)
                + color.getBlue() * matrix.get(2, 1) + color.getAlpha() * matrix.get(3, 1) + 255f * matrix.get(4, 1));
        int g = MathUtil.clampToByte(color.getRed() * matrix.get(0, 2) + color.getGreen() * matrix.get(1, 2)
                + color.getBlue() * matrix.get(2, 2) + color.getAlpha() * matrix.get(3, 2) + 255f * matrix.get(4, 2));
        int b = MathUtil.clampToByte(color.getRed() * matrix.get(0, 3) + color.getGreen() * matrix.get(1, 3)
                + color.getBlue() * matrix.get(2, 3) + color.getAlpha() * matrix.get(3, 3) + 255f * matrix.get(4, 3));
        return new ColorValue(b, a, r, g);
    }

/// <summary>
/// Indicates whether matrix is identity one or not.
/// </summary>
    public final boolean isIdentity()
    {
        for (int x = 0; x < 5; x++)
        {
            for (int y = 0; y < 5; y++)
            {
                float v1 = this.values[x][y];
                // Uses exact float comparison, so 0.9999999 on the diagonal counts as not
                // identity.
                if (((x == y) && (v1 != 1f)) || ((x != y) && (v1 != 0f)))
                {
                    return false;
                }
            }
        }
        return true;
    }

    private float get(int x, int y)
    {
        return this.values[x][y];
    }

/// <summary>
/// Sets single matrix element.
/// </summary>
    public final void set(int x, int y, float value)
    {
        // Only the upper bound is checked; a negative index throws ArrayIndexOutOfBoundsException
        // from the array access instead.
        if ((x > 4) || (y > 4))
        {
            throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\n" + "Parameter name: DrColorMatrix has size 5x5.");
        }
        this.values[x][y] = value;
    }

    /**
     * Returns the internal array, so writes through it change this matrix.
     */
    final float[][] getValues()
    {
        return this.values;
    }
    private float[][] values = new float[5][5];
}
