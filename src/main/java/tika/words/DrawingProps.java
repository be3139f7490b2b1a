package tika.words;

/**
 * Non-visual properties shared by drawing elements. copy() gives the copy its own extension list
 * but keeps the same Hyperlink objects.
 */
final class DrawingProps extends AbstractExtensible implements Cloneable
{

    final DrawingProps copy()
    {
        // The field-by-field clone would share the extension list with this instance, so the list
        // is replaced with a copy before the result is returned.
        DrawingProps result;
        (result = (DrawingProps)this.memberwiseClone()).setExtensions(this.copyExtensions());
        return result;
    }

    /**
     * Initializes shape properties with default values.
     */
    DrawingProps()
    {
    }

    /**
     * Initializes shape properties with ID and name values.
     *
     * @param id shape ID
     * @param name shape name
     */
    DrawingProps(int id, String name)
    {
        this.id = (int)id;
        this.name = name;
    }

    /**
     * Alternative text description.
     */
    private String description;
    final String getDescription()
    {
        return description;
    }
    final void setDescription(String value)
    {
        this.description = value;
    }

    /**
     * Shape name.
     */
    private String name;
    final String getName()
    {
        return name;
    }
    final void setName(String value)
    {
        this.name = value;
    }

    /**
     * Shape title.
     */
    private String title;
    final String getTitle()
    {
        return title;
    }
    final void setTitle(String value)
    {
        this.title = value;
    }

    /**
     * Indicates whether the shape is hidden from display.
     */
    private boolean hidden;
    final boolean getHidden()
    {
        return hidden;
    }
    final void setHidden(boolean value)
    {
        hidden = value;
    }

    /**
     * Shape ID.
     */
    private int id;
    final int getId()
    {
        return id;
    }
    final void setId(int value)
    {
        this.id = value;
    }

    /**
     * Hyperlink, which is activated when a user clicks the shape.
     */
    private Hyperlink clickLink;
    final Hyperlink getClickLink()
    {
        return clickLink;
    }
    final void setClickLink(Hyperlink clickLink)
    {
        this.clickLink = clickLink;
    }

    /**
     * Hyperlink, which is activated when a user hovers the mouse cursor over the shape.
     */
    private Hyperlink hoverLink;
    /**
     * When read by DrawingParser this stays null, because hlinkHover is reported as unsupported
     * and never stored.
     */
    final Hyperlink getHoverLink()
    {
        return hoverLink;
    }
    final void setHoverLink(Hyperlink hoverLink)
    {
        this.hoverLink = hoverLink;
    }

    /**
     * Wraps the checked CloneNotSupportedException in an unchecked one, so copy() need not declare
     * it.
     */
    private Object memberwiseClone()
    {
        try
        {
            return this.clone();
        }
        catch (CloneNotSupportedException cne)
        {
            throw new IllegalStateException(cne);
        }
    }
}
