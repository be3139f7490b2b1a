package tika.words.internal;

/**
 * This type represents a replacement rule for one color to another.
 */
public final class ColorMap
{
/// <summary>
/// Initializes a new instance of the <see cref="ColorMap"/> class.
/// </summary>
/// <param name="from">From color.</param>
/// <param name="to">To color.</param>
    public ColorMap(ColorValue from, ColorValue to)
    {
        // The setters are private, so both colors are fixed at construction and never null. A null
        // argument throws NullPointerException here.
        setFrom(from);
        setTo(to);
    }

///<summary>
/// <para> Gets <see cref="ColorValue"/> which need to be replaced.
///</para>
///</summary>
    public final ColorValue getFrom()
    {
        return this.from;
    }
    private void setFrom(ColorValue value)
    {
        if (value == null)
        {
            throw new NullPointerException("value");
        }
        this.from = value;
    }
    private ColorValue from;

///<summary>
/// <para> Gets <see cref="ColorValue"/> which replaces.
///</para>
///</summary>
    public final ColorValue getTo()
    {
        return this.to;
    }
    private void setTo(ColorValue value)
    {
        if (value == null)
        {
            throw new NullPointerException("value");
        }
        this.to = value;
    }
    private ColorValue to;
}
