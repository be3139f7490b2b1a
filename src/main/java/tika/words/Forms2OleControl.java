package tika.words;

public abstract class Forms2OleControl extends OleControl
{
    /// <summary>
    /// Gets the caption text associated with this <see cref="Forms2OleControl"/>.
    /// </summary>
    public String getCaption()
    {
        return (String) this.properties.get(31015);
    }

    /// <summary>
    /// Gets the contents of the <see cref="Forms2OleControl"/>.
    /// </summary>
    public String getValue()
    {
        return (String)this.properties.get(31030);
    }

    /// <summary>
    /// Gets a <see cref="bool"/> value which indicates whether this <see cref="Forms2OleControl"/> is enabled.
    /// </summary>
    public boolean getEnabled()
    {
        return hasFlag(2);
    }

    /// <summary>
    /// Contains any sub-controls in this <see cref="Forms2OleControl"/> if it is a group control.
    /// </summary>
    public Forms2OleControlCollection getChildNodes()
    {
        // Only group controls carry sub-controls; every other control returns null, not an empty
        // collection.
        if (this instanceof Forms2OleControlGroup)
            return ((Forms2OleControlGroup)this).getChildNodes();

        return null;
    }

    /// <summary>
    /// Gets the form control type of this <see cref="Forms2OleControl"/>.
    /// </summary>
    public int getType()
    {
        return readType();
    }

    @Override
    public boolean isForms2OleControl() {
        return true;
    }

    DefaultPropertyMap properties = new DefaultPropertyMap();

    /**
     * Subclasses supply the control type; getType only delegates here.
     */
    abstract int readType();

    private boolean hasFlag(int flag)
    {
        // True when any bit of flag is set in the stored flags value.
        return (((int)properties.get(31010)) & flag) != 0;
    }
}
