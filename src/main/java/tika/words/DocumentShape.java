/*
 * Models a shape wrapper that owns a group model, shape properties, geometry, text, theme, style
 * and timing objects, a list of indexed formats and URI-keyed relationships. copy deep-copies each
 * owned object that is present and points the copied group at the new shape. Fill and line access
 * goes through a ShapeProperties2 that is created on first use. Name, title, alternative text,
 * hidden and aspect-ratio lock reach the base class only when the wrapped shape is top level;
 * otherwise the getters return an empty string or false and the setters do nothing.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.ExtensionList;

class DocumentShape extends ShapeWrapper2 implements  PropertyHolder4 {

    /**
     * Keyed by each entry's URI; copy rebuilds the map with set(getUri(), copy).
     */
    private ExtensionList<ElementProperties> relationships;

    DocumentShape(String name)
    {
        this(name, false);
    }

    /**
     * Stores the extended flag, which selects the code getKind returns.
     */
    DocumentShape(String name, boolean extended)
    {
        this.extended = extended;
    }

    /**
    Creates a copy of this shape and of the objects it owns.

    @return The cloned node.
    */
    @Override
    final ShapeWrapper2 copy(boolean deep, NodeCopyOptions options)
    {

        // Starts from the base class copy, then replaces each non-null owned object with its own
        // copy.
        DocumentShape result = (DocumentShape) super.copy(deep, options);
        if (group != null)
        {
            // setGroup makes the copied group's owner the new shape rather than this one.
            result.setGroup(group.copy());
            result.group.setOwner(result);
        }
        if (shapeProperties != null)
            result.shapeProperties = shapeProperties.copy();
        if (geometry != null)
            result.geometry = geometry.copy();
        if (textBody != null)
            result.textBody = textBody.copy();
        if (textStyle != null)
            result.textStyle = textStyle.copy();
        if (theme != null)
            result.theme = theme.deepCopy();
        if (textBox != null)
            result.textBox = textBox.copy();
        if (table != null)
            result.table = table.copy();
        if (picture != null)
            result.picture = picture.deepCopy();
        if (timing != null)
            result.timing = timing.deepCopy();
        if (this.children != null)
        {
            // A new list is built for the clone, and each entry is copied before it is added.
            result.children = new java.util.ArrayList<IndexedFormat>();
            for (IndexedFormat child : this.children)
                CollectionUtil.add(result.children, child.copy());
        }
        if (this.relationships != null)
        {
            result.relationships = new ExtensionList<ElementProperties>();
            for (ElementProperties relationship : this.relationships.values())
            {
                ElementProperties relationshipCopy;
                // Each copied relationship is stored under the URI of the copy.
                result.relationships.set((relationshipCopy = relationship.copy()).getUri(), relationshipCopy);
            }
        }
        return result;
    }

    @Override
    final int getKind()
    {
        // The kind depends only on the extended flag, which is fixed at construction.
        if (extended)
            return 13;
        else
            return 6;
    }

    @Override
    public final Fill2 getCharStyle()
    {
        // Fill and line calls go through getShapeProperties, so even reading them creates the
        // properties object when it is absent.
        return this.getShapeProperties().getFill();
    }

    @Override
    public final void setFooter(Fill2 value)
    {
        this.getShapeProperties().setFill(value);
    }

    @Override
    public final LineFormat getFrameProperties()
    {
        return this.getShapeProperties().getLine();
    }

    @Override
    public final void setFrameProperties(LineFormat value)
    {
        this.getShapeProperties().setLine(value);
    }

    @Override
    public final StyleRefs getMargins()
    {
        return null;
    }

    @Override
    public final void setNumberingProperties(StyleRefs value)
    {
        // Not supported; the value is ignored.
    }

    private ChartTitleModel group;

    final ChartTitleModel getGroup()
    {
        return this.group;
    }

    final void setGroup(ChartTitleModel value)
    {
        // The owner is set before the field is stored, so a null value throws before the field
        // changes.
        value.setOwner(this);
        this.group = value;
    }

    private boolean locked;

    final boolean isLocked()
    {
        return this.locked;
    }

    final void setLocked(boolean value)
    {
        this.locked = value;
    }

    private NumberedEntry anchor;

    final NumberedEntry getAnchor()
    {
        return this.anchor;
    }

    final void setAnchor(NumberedEntry value)
    {
        this.anchor = value;
    }

    private String label;

    final String getLabel()
    {
        return this.label;
    }

    final void setLabel(String value)
    {
        this.label = value;
    }

    private String uri;

    final String getUri()
    {
        return this.uri;
    }

    final void setUri(String value)
    {
        this.uri = value;
    }

    private NamedSeriesItem geometry;

    final NamedSeriesItem getGeometry()
    {
        return this.geometry;
    }

    final void setGeometry(NamedSeriesItem value)
    {
        this.geometry = value;
    }

    private FlagSet textBody;

    final FlagSet getTextBody()
    {
        return this.textBody;
    }

    final void setTextBody(FlagSet value)
    {
        this.textBody = value;
    }

    private boolean linked;

    final boolean isLinked()
    {
        return this.linked;
    }

    final void setLinked(boolean value)
    {
        this.linked = value;
    }

    private ShapeProperties2 shapeProperties;

    final ShapeProperties2 getShapeProperties()
    {
        // Created on first access, so this getter never returns null. copy reads the field
        // directly, so a shape without properties stays without them in its clone.
        if (shapeProperties == null)
            shapeProperties = new ShapeProperties2();
        return this.shapeProperties;
    }

    private int level = 2;

    final int getLevel()
    {
        return this.level;
    }

    final void setLevel(int value)
    {
        // Values outside 1 to 48 are ignored and the previous level is kept. For example,
        // setLevel(0) or setLevel(49) on a new shape leaves the level at 2.
        if (value > 0 && value <= 48)
            this.level = value;
    }

    /**
     * Integer.MIN_VALUE marks an unset index. hasIndex treats only positive values as set, so 0
     * also counts as having no index.
     */
    private int index = Integer.MIN_VALUE;

    final int getIndex()
    {
        return this.index;
    }

    final void setIndex(int value)
    {
        this.index = value;
    }

    private Paragraph2 textStyle;

    final Paragraph2 getTextStyle()
    {
        if (textStyle == null)
            textStyle = new Paragraph2();
        return this.textStyle;
    }

    private Theme theme;

    final Theme getTheme()
    {
        return this.theme;
    }

    final void setTheme(Theme value)
    {
        this.theme = value;
    }

    private boolean autoUpdate = true;

    final boolean getAutoUpdate()
    {
        return this.autoUpdate;
    }

    final void setAutoUpdate(boolean value)
    {
        autoUpdate = value;
    }

    private ThemeColorScheme textBox;

    final ThemeColorScheme getTextBox()
    {
        return this.textBox;
    }

    final void setTextBox(ThemeColorScheme value)
    {
        this.textBox = value;
    }

    private ColorStyle table;

    final ColorStyle getTable()
    {
        return this.table;
    }

    final void setTable(ColorStyle value)
    {
        this.table = value;
    }

    private ChartStyle picture;

    final ChartStyle getPicture()
    {
        return this.picture;
    }

    final void setPicture(ChartStyle value)
    {
        this.picture = value;
    }

    final boolean hasIndex()
    {
        return this.index > 0;
    }

    final boolean isDraft()
    {
        Document document;
            // Returns false when the shape has no owning document; otherwise the value comes from
            // the document's built-in properties.
            return (document = (Document)this.getShape().getDocument()) != null && document.getBuiltInDocumentProperties().isDraft();
    }

    @Override
    public final String getAlternativeText()
    {
        // Only top-level shapes expose their alternative text, title and name; nested shapes
        // report an empty string, and their setters ignore the value.
        if (this.getShape().isTopLevel())
            return super.getAlternativeText();
        else
        {
            return "";
        }
    }

    @Override
    public final void setAlternativeText(String value)
    {
        if (this.getShape().isTopLevel())
            super.setAlternativeText(value);
    }

    @Override
    public final String getTitle()
    {
        if (this.getShape().isTopLevel())
            return super.getTitle();
        else
        {
            return "";
        }
    }

    @Override
    public final void setTitle(String value)
    {
        if (this.getShape().isTopLevel())
            super.setTitle(value);
    }

    @Override
    public final String getName()
    {
        if (this.getShape().isTopLevel())
            return super.getName();
        else
        {
            return "";
        }
    }

    @Override
    public final void setName(String value)
    {
        if (this.getShape().isTopLevel())
            super.setName(value);
    }

    @Override
    final boolean getHidden()
    {
        // Nested shapes report not hidden and not aspect-locked, whatever the base class holds.
        if (this.getShape().isTopLevel())
            return super.getHidden();
        else
            return false;
    }

    @Override
    final boolean getAspectRatioLocked()
    {
        if (this.getShape().isTopLevel())
            return super.getAspectRatioLocked();
        else
            return false;
    }

    @Override
    final void setAspectRatioLocked(boolean value)
    {
        if (this.getShape().isTopLevel())
            super.setAspectRatioLocked(value);
    }

    final boolean isExtended()
    {
        return this.extended;
    }

    /**
     * Set only by the constructor; there is no setter.
     */
    private boolean extended;

    private IndexedItems timing;

    final IndexedItems getTiming()
    {
        // Timing and children are created on first access, like the shape properties. copy checks
        // the fields directly, so absent ones stay null in the clone.
        if (timing == null)
            timing = new IndexedItems();
        return this.timing;
    }

    private java.util.ArrayList<IndexedFormat> children;

    final java.util.ArrayList<IndexedFormat> getChildren()
    {
        if (children == null)
            children = new java.util.ArrayList<IndexedFormat>();
        return this.children;
    }
}
