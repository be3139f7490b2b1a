package tika.words;

import tika.words.internal.ColorConstants;
import tika.words.internal.MessageFormatter;

import java.awt.Color;

/// <summary>
/// Represents set of colors from a theme.
/// </summary>
public class ThemeColors implements Cloneable
{
    /// <summary>
    /// Creates theme colors for the given theme.
    /// </summary>
    ThemeColors(StyleSheet theme)
    {
        // The theme is used to resolve colours and is told about every change made through a
        // setter.
        mTheme = theme;
    }

    /// <summary>
    /// Represents the first accent color of the theme.
    /// </summary>
    public Color getAccent1()
    {
        return getColor(4);
    }

    public void setAccent1(Color value)
    {
        setColor(4, value);
    }

    /// <summary>
    /// Represents the second accent color of the theme.
    /// </summary>
    public Color getAccent2()
    {
        return getColor(5);
    }

    public void setAccent2(Color value)
    {
        setColor(5, value);
    }

    /// <summary>
    /// Represents the third accent color of the theme.
    /// </summary>
    public Color getAccent3()
    {
        return getColor(6);
    }

    public void setAccent3(Color value)
    {
        setColor(6, value);
    }

    /// <summary>
    /// Represents the fourth accent color of the theme.
    /// </summary>
    public Color getAccent4()
    {
        return getColor(7);
    }

    public void setAccent4(Color value)
    {
        setColor(7, value);
    }

    /// <summary>
    /// Represents the fifth accent color of the theme.
    /// </summary>
    public Color getAccent5()
    {
        return getColor(8);
    }

    public void setAccent5(Color value)
    {
        setColor(8, value);
    }

    /// <summary>
    /// Represents the sixth accent color of the theme.
    /// </summary>
    public Color getAccent6()
    {
        return getColor(9);
    }

    public void setAccent6(Color value)
    {
        setColor(9, value);
    }

    /// <summary>
    /// Represents a dark 1 color of the theme.
    /// </summary>
    public Color getDark1()
    {
        return getColor(0);
    }

    public void setDark1(Color value)
    {
        setColor(0, value);
    }

    /// <summary>
    /// Represents a dark 2 color of the theme.
    /// </summary>
    public Color getDark2()
    {
        return getColor(2);
    }

    public void setDark2(Color value)
    {
        setColor(2, value);
    }

    /// <summary>
    /// Represents a followed hyperlink color of the theme.
    /// </summary>
    public Color getFollowedHyperlink()
    {
        return getColor(11);
    }

    public void setFollowedHyperlink(Color value)
    {
        setColor(11, value);
    }

    /// <summary>
    /// Represents a hyperlink color of the theme.
    /// </summary>
    public Color getHyperlink()
    {
        return getColor(10);
    }

    public void setHyperlink(Color value)
    {
        setColor(10, value);
    }

    /// <summary>
    /// Represents a light 1 color of the theme.
    /// </summary>
    public Color getLight1()
    {
        return getColor(1);
    }

    public void setLight1(Color value)
    {
        setColor(1, value);
    }

    /// <summary>
    /// Represents a light 2 color of the theme.
    /// </summary>
    public Color getLight2()
    {
        return getColor(3);
    }

    public void setLight2(Color value)
    {
        setColor(3, value);
    }

    ///<summary>Creates a copy of theme colors for using in theme.</summary>
    final ThemeColors copy()
    {
        // The clone shares the entry array, so a new one is filled with copies. Unset entries stay
        // null, and mTheme still points at the original owner until setTheme is called.
        ThemeColors c = (ThemeColors) memberwiseClone();

        c.mColorEntries = new AbstractColor[colorCount];
        for (int i = 0; i < colorCount; i++)
        {
            if (mColorEntries[i] != null)
                c.mColorEntries[i] = mColorEntries[i].copy();
        }

        return c;
    }

    final void setTheme(StyleSheet value)
    {
        mTheme = value;
    }

    final void setColorEntry(AbstractColor color, int index)
    {
        mColorEntries[index] = color;
    }

    ///<summary>
    ///    Returns color entry for the given index.
    ///</summary>
    ///<param name="index">Color index; theme indices 12-15 are mapped onto the dark and light entries.</param>
    final AbstractColor getColorEntry(int index)
    {
        // Indices 12 to 15 map onto 0, 2, 1 and 3. For example, 13 reads the dark 2 entry. Indices
        // outside 0 to 15 throw ArrayIndexOutOfBoundsException.
        index = indexForTheme(index);
        return mColorEntries[index];
    }

    final AbstractColor getColorEntryByName(String name)
    {
        return getColorEntry(ColorIndex.indexOf(name));
    }

    final String getName()
    {
        if (mName == null)
        {
            // An unset name is reported as an empty string, never as null.
            mName = "";
        }
        return mName;
    }

    final void setName(String value)
    {
        mName = value;
    }

    ///<summary>Maps the theme color indices 12-15 onto the dark and light color entries.</summary>
    private static int indexForTheme(int index)
    {
        switch (index)
        {
            case 12:
                return 0;
            case 13:
                return 2;
            case 14:
                return 1;
            case 15:
                return 3;
            default:
                return index;
        }
    }

    private Color getColor(int colorIndex)
    {
        AbstractColor color;
        // An unset entry yields the default colour instead of null.
        if ((color = getColorEntry(colorIndex)) == null)
            return ColorConstants.defaultColor;
        // Resolved against the owning theme on every call, so nothing is cached.
        return color.resolve(mTheme, null).toAwtColor();
    }

    private void setColor(int colorIndex, Color value)
    {
        // Stored as six hex digits; alpha is dropped. For example, red 255, green 128, blue 0
        // gives "ff8000". The value must not be null.
        AbstractColor data = new NamedColor(
                MessageFormatter.format("{0:x2}{1:x2}{2:x2}", Integer.valueOf(value.getRed() & 0xff), Integer.valueOf(value.getGreen() & 0xff), Integer.valueOf(value.getBlue() & 0xff)));
        setColorEntry(data, colorIndex);
        // The flag is set before the theme is notified and is never cleared in this class.
        mModified = true;
        mTheme.onChange();
    }

    final boolean isModified()
    {
        return mModified;
    }

    private AbstractColor[] mColorEntries = new AbstractColor[colorCount];
    private String mName;
    private StyleSheet mTheme;
    private boolean mModified;
    /**
     * Sixteen slots, so theme indices 12 to 15 are valid even though they are mapped onto 0 to 3.
     */
    private static int colorCount;

    static
    {
        colorCount = 16;
    }

    protected Object memberwiseClone()
    {
        try
        {
            return clone();
        }
        catch (CloneNotSupportedException e)
        {
            throw new IllegalStateException(e);
        }
    }
}
