/*
 * Holds a run layout and a back-reference to its paragraph; attaching to a paragraph copies that
 * paragraph's tab layout into this layout, and deepCopy copies the layout while sharing the
 * paragraph.
 */
package tika.words;

class StyleEntry implements Cloneable
{
    public StyleEntry deepCopy()
    {
        StyleEntry g1;
        g1 = (StyleEntry)memberwiseClone();
        if (layout != null)
            g1.layout = layout.copy();
        return g1;
    }

    public void setParagraph(ParagraphStyle e)
    {
        paragraph = e;
        // Calls getProperties and getTabLayout, which create the paragraph's properties and tab
        // layout if absent.
        getLayout().copyFrom(e.getProperties().getTabLayout());
    }

    public final ParagraphStyle getParagraph()
    {
        return paragraph;
    }

    public final RunProperties getLayout()
    {
        if (layout == null)
            layout = new RunProperties();
        return layout;
    }

    protected final void setLayout(RunProperties g)
    {
        layout = g;
    }

    private ParagraphStyle paragraph;
    private RunProperties layout;

    private Object memberwiseClone()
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
