package tika.words.internal;

/**
 * A fill style holding two colors and an index that is fixed at construction.
 */
public final class ColorBlend extends FillStyle
{
/// <summary>
/// Initializes a new instance of the <see cref="ColorBlend"/> class.
/// </summary>
/// <param name="index">Index of element.</param>
/// <param name="from">Color value.</param>
/// <param name="to">Color value.</param>
    public ColorBlend(int index, ColorValue from, ColorValue to)
    {
        super(1);
        this.index = index;
        // Goes through the setters, so a null color fails here with NullPointerException.
        setFrom(from);
        setTo(to);
    }

/// <summary>
/// Gets the index.
/// </summary>
    public final int getIndex()
    {
        return index;
    }
    private int index;

/// <summary>
/// Gets or sets the 'From' color.
/// </summary>
///<remarks>Cannot be null.</remarks>
///<exception cref="NullPointerException">Cannot be null.</exception>
    public final ColorValue getFrom()
    {
        return from;
    }
    public final void setFrom(ColorValue value)
    {
        if (value == null)
        {
            throw new NullPointerException("value");
        }
        from = value;
    }
    private ColorValue from;

/// <summary>
/// Gets or sets the 'To' color.
/// </summary>
///<remarks>Cannot be null.</remarks>
///<exception cref="NullPointerException">Cannot be null.</exception>
    public final ColorValue getTo()
    {
        return to;
    }
    public final void setTo(ColorValue value)
    {
        if (value == null)
        {
            throw new NullPointerException("value");
        }
        to = value;
    }
    private ColorValue to;

    @Override
    public final void transform(Transform transform)
    {
        // Writes the fields directly rather than through the setters; From is transformed before
        // To.
        this.from = transform.transformStyle(this.from);
        this.to = transform.transformStyle(this.to);
    }
}
