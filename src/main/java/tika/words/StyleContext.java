/*
 * Stores a document-bound set of style properties behind the DocumentSettings2 and PropertyHolder4
 * accessors, with each accessor pair backed by one field. getColumns, getShading and getBorders
 * fall back to a StyleReference when their own field is null; that reference is built from the
 * stored StyleRefs and the document's theme. The reference is created once, on first need. The
 * StyleRefs set through setNumberingProperties therefore has to be in place before any fallback
 * getter is called, and later changes to it are not seen by the defaults.
 */
package tika.words;

final class StyleContext implements DocumentSettings2, PropertyHolder4
{
    StyleContext(DocumentBase document)
    {
        this.document = document;
    }
    
    @Override
    public final DataSetLoader getPageSetup()
    {
        return this.paragraphFormat;
    }
    @Override
    public final void setPageSetup(DataSetLoader value)
    {
        this.paragraphFormat = value;
    }
    private DataSetLoader paragraphFormat;
    @Override
    public final Geometry getHeader()
    {
        return this.runFormat;
    }
    @Override
    public final void setHeader(Geometry value)
    {
        this.runFormat = value;
    }
    private Geometry runFormat;
    @Override
    public final Fill2 getCharStyle()
    {
        return this.tableFormat;
    }
    @Override
    public final void setFooter(Fill2 value)
    {
        this.tableFormat = value;
    }
    private Fill2 tableFormat;
    @Override
    public final LineFormat getFrameProperties()
    {
        return this.numbering;
    }
    @Override
    public final void setFrameProperties(LineFormat value)
    {
        this.numbering = value;
    }
    private LineFormat numbering;
    @Override
    public final StyleRefs getMargins()
    {
        return this.colorScheme;
    }
    @Override
    public final void setNumberingProperties(StyleRefs value)
    {
        this.colorScheme = value;
    }
    private StyleRefs colorScheme;
    @Override
    public final int getPageCount()
    {
        return this.transparency;
    }
    @Override
    public final void setPageCount(int value)
    {
        this.transparency = value;
    }
    /**
     * getPageCount returns this value, which is 255 until it is set.
     */
    private int transparency = 255;
    @Override
    public final Scene3D getColumns()
    {
        // A stored value wins. Otherwise the default is returned without being stored, so each
        // call asks the defaults again.
        if (this.font != null)
        {
            return this.font;
        }
        return resolveDefaults().getColumns();
    }
    @Override
    public final void setColumns(Scene3D value)
    {
        this.font = value;
    }
    private Scene3D font;
    @Override
    public final NameTable getShading()
    {
        if (this.theme != null)
        {
            return this.theme;
        }
        return resolveDefaults().getShading();
    }
    @Override
    public final void setShading(NameTable value)
    {
        this.theme = value;
    }
    private NameTable theme;
    @Override
    public final ExtensionList<ElementProperties> getNotes()
    {
        return this.extensions;
    }
    @Override
    public final void setNotes(ExtensionList<ElementProperties> value)
    {
        this.extensions = value;
    }
    private ExtensionList<ElementProperties> extensions;
    @Override
    public final PropertyList getBorders()
    {
        // Unlike getColumns and getShading, a non-null default is copied into the field on first
        // read and returned from then on. When the default is null, the field stays null and is
        // checked again on the next call.
        if (this.fill == null && resolveDefaults().getBorders() != null)
        {
            this.fill = resolveDefaults().getBorders();
        }
        return this.fill;
    }
    @Override
    public final void setBorders(PropertyList value)
    {
        this.fill = value;
    }
    private PropertyList fill;
    private StyleReference resolveDefaults()
    {
        if (this.defaults == null)
        {
            // colorScheme is passed in at first use only; calling setNumberingProperties after
            // this point does not rebuild the defaults.
            this.defaults = new StyleReference(this.colorScheme, this.document.getTheme());
        }
        return this.defaults;
    }
    private DocumentBase document;
    private StyleReference defaults;
}
