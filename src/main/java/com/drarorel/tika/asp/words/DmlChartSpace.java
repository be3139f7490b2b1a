/*
 * Holds the state of a chart-space shape: its owner chart, shape properties, geometry, text frame,
 * fill, theme, style and effect references, 3-D settings, child shapes and a relationship map.
 * Most of these are plain getter/setter pairs. Properties, fill, scene3D and children are built on
 * first access, and duplicate() gives each non-null part its own copy. Fill and line formats go
 * through the shape properties. Name, title, alternative text, hidden and aspect-ratio lock take
 * effect only while the shape is top level; otherwise getters report empty or false and setters do
 * nothing.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.EndMarkerMap;
import com.drarorel.tika.asp.words.internal.NodeUtils;

import java.util.ArrayList;

/**
 * Shape node whose reported attributes depend on two flags: whether it was built as embedded, and
 * whether its shape is top level. Many parts are created lazily on first access.
 */
class DmlChartSpace extends ShapeWrapper implements HeaderFooterHolder {
    /**
     * The text argument is not stored. Instances built here are never embedded.
     */
    DmlChartSpace(String text) {
        this(text, false);
    }

    /**
     * Only the embedded flag is kept. The text argument is not stored.
     */
    DmlChartSpace(String text, boolean embedded) {
        this.embedded = embedded;
    }

    @Override
    final ShapeWrapper duplicate(boolean deep, NodePairListener pairs) {
        DmlChartSpace newShape;
        // The cast relies on super.duplicate returning an instance of this class. The deep flag
        // and the listener go only to the superclass, so the parts below are copied whether deep
        // is true or false.
        newShape = (DmlChartSpace) (super.duplicate(deep, pairs));
        // setOwner already points the copied owner's context at the new shape, and the next line
        // sets it again. Either way the copy never points back at this shape.
        if (this.owner != null) {
            newShape.setOwner(this.owner.copy());
            newShape.owner.setContext(newShape);
        }

        if (this.properties2 != null)
            newShape.properties2 = this.properties2.copy();

        if (this.geometry != null)
            newShape.geometry = this.geometry.copy();

        if (this.textFrame != null)
            newShape.textFrame = this.textFrame.copy();

        if (this.fill != null)
            newShape.fill = this.fill.copy();

        if (this.theme != null)
            newShape.theme = this.theme.copy();

        if (this.textStyle != null)
            newShape.textStyle = this.textStyle.copy();

        if (this.styleRef != null)
            newShape.styleRef = this.styleRef.copy();

        // effectRef is the only part copied with deepCopy instead of copy.
        if (this.effectRef != null)
            newShape.effectRef = this.effectRef.deepCopy();

        if (this.scene3D != null)
            newShape.scene3D = this.scene3D.copy();

        // Children are copied one by one into a fresh list, so both shapes can add or remove
        // children independently.
        if (this.children != null) {
            newShape.children = new ArrayList<>();
            for (ChildShape hp : this.children)
                NodeUtils.add(newShape.children, hp.copy());
        }

        // The new map is keyed by each copied element's own getUri(), not by this map's keys.
        if (this.relationshipMap != null) {
            newShape.relationshipMap = new EndMarkerMap<DrawingElement>();
            // Only the values are walked, so any key that differs from its element's URI is not
            // carried over.
            for (DrawingElement bw : this.relationshipMap.values()) {
                DrawingElement bw2;
                bw2 = bw.copy();
                newShape.relationshipMap.put(bw2.getUri(), bw2);

            }
        }
        return newShape;
    }

    @Override
    final int getShapeKind() {
        // The embedded flag is written only by the constructor, so an instance reports the same
        // kind for its whole life.
        if (this.embedded)
            return 13;

        return 6;
    }

    @Override
    public final FormatSource getFillFormat() {
        // Each of these four delegating methods goes through getProperties, so even a plain read
        // creates the properties object, and duplicate() copies it from then on.
        return getProperties().getFillFormat();
    }

    @Override
    public final void setFillFormat(FormatSource value) {
        getProperties().setFillFormat(value);
    }

    @Override
    public final LineFormat getLineFormat() {
        return getProperties().getLineFormat();
    }

    @Override
    public final void setLineFormat(LineFormat value) {
        getProperties().setLineFormat(value);
    }

    @Override
    public final StyleProperties getShapeStyle() {
        // No shape style is kept here. The getter always returns null and the setter below
        // discards its value.
        return null;
    }

    @Override
    public final void setShapeStyle(StyleProperties value) {
    }

    final DmlChart getOwner() {
        return owner;
    }

    /**
     * The value must not be null, because its context is set before it is stored.
     */
    final void setOwner(DmlChart value) {
        // Because the context is set first, a null value throws before the field is written, and
        // the previous owner stays in place.
        value.setContext(this);
        this.owner = value;
    }

    final boolean isLocked() {
        return locked;
    }

    final void setLocked(boolean value) {
        locked = value;
    }

    final BookmarkRef getSourceInfo() {
        return sourceInfo;
    }

    final void setSourceInfo(BookmarkRef value) {
        sourceInfo = value;
    }

    final String getHelpText() {
        return helpText;
    }

    final void setHelpText(String value) {
        helpText = value;
    }

    final String getDescription2() {
        return description;
    }

    final void setDescription2(String value) {
        description = value;
    }

    final NamedCopyable getGeometry() {
        return geometry;
    }

    final void setGeometry(NamedCopyable value) {
        geometry = value;
    }

    final FlagSet getTextFrame() {
        return textFrame;
    }

    final void setTextFrame(FlagSet value) {
        textFrame = value;
    }

    final boolean isFlipped() {
        return flipped;
    }

    final void setFlipped(boolean value) {
        flipped = value;
    }

    /**
     * Created on first access, so this never returns null. Once called, duplicate() copies these
     * properties too.
     */
    final ChartShapeProperties getProperties() {
        if (properties2 == null) {
            properties2 = new ChartShapeProperties();
        }
        return properties2;
    }

    /**
     * The chart space's own outline is switched off: its shape properties (c:spPr) hold a line
     * that is not drawn. The chart's default styles then take their variant for a chart without
     * a frame line.
     */
    final boolean isLineHidden() {
        // Reads the field directly rather than calling getProperties, so this check never creates
        // the properties object. With no properties, or no line in them, the result is false.
        LineFormat line = properties2 == null ? null : properties2.getLineFormatOrNull();
        return line != null && !line.getOn();
    }

    /**
     * The chart space's shape properties set an effect list with no effect in it, which turns its
     * shadow off.
     */
    final boolean isShadowDisabled() {
        // Only an effect list that is present but empty counts. With no properties, or no list,
        // the result is false.
        EffectList effects = properties2 == null ? null : properties2.getTabList();
        return effects != null && effects.getCount() == 0;
    }

    final int getScale() {
        return scale;
    }

    final void setScale(int value) {
        // Values outside 1..48 are silently ignored, and the previous scale remains (default 2).
        if (value > 0 && value <= 48) {
            scale = value;
        }
    }

    final int getZOrder2() {
        return zOrder;
    }

    final void setZOrder2(int value) {
        zOrder = value;
    }

    /**
     * Lazily created. After any call the field is non-null and duplicate() copies it.
     */
    final ChartDataSource getFill() {
        if (fill == null)
            fill = new ChartDataSource();
        return fill;
    }

    final Theme getTheme() {
        return theme;
    }

    final void setTheme(Theme value) {
        theme = value;
    }

    final boolean getAutoUpdate() {
        return autoUpdate;
    }

    final void setAutoUpdate(boolean value) {
        autoUpdate = value;
    }

    final ChartDataSource getTextStyle() {
        return textStyle;
    }

    final void setTextStyle(ChartDataSource value) {
        textStyle = value;
    }

    final ColorStyle getStyleRef2() {
        return styleRef;
    }

    final void setStyleRef(ColorStyle value) {
        styleRef = value;
    }

    final ChartStyle getEffectRef() {
        return effectRef;
    }

    final void setEffectRef(ChartStyle value) {
        effectRef = value;
    }

    final boolean hasZOrder() {
        // zOrder starts at Integer.MIN_VALUE, so this is false until a positive value is set. Zero
        // and negative values also count as unset.
        if (zOrder > 0) {
            return true;
        }
        return false;
    }

    final boolean isBuiltInLocked() {
        // The shape's document must be a Document or this cast throws. A null document yields
        // false.
        Document doc;
        // getShape() must return a shape here, or this line throws before the null check below.
        doc = (Document) (this.getShape().getDocument());

        if (doc != null) {
            if (doc.getBuiltInDocumentProperties().isAsposeOrWordDocument()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final String getAlternativeText() {
        // The superclass value is only masked, not cleared. Non-top-level shapes read an empty
        // string without their stored text being touched.
        if (getShape().isTopLevel())
            return super.getAlternativeText();
        else
            return "";
    }

    @Override
    public final void setAlternativeText(String value) {
        // The write is dropped silently, so for a non-top-level shape a set followed by a get
        // still returns the empty string.
        if (getShape().isTopLevel())
            super.setAlternativeText(value);
    }

    @Override
    public final String getTitle() {
        if (getShape().isTopLevel())
            return super.getTitle();
        else
            return "";
    }

    @Override
    public final void setTitle(String value) {
        if (getShape().isTopLevel())
            super.setTitle(value);
    }

    @Override
    public final String getName() {
        if (getShape().isTopLevel())
            return super.getName();
        else
            return "";
    }

    @Override
    public final void setName(String value) {
        if (getShape().isTopLevel())
            super.setName(value);
    }

    @Override
    final boolean getHidden() {
        // Both must hold. A non-top-level shape reports not hidden whatever the superclass holds.
        if (getShape().isTopLevel() && super.getHidden())
            return true;
        return false;

    }

    @Override
    final boolean getAspectRatioLocked() {
        // Same rule as getHidden: a non-top-level shape always reports false.
        if (getShape().isTopLevel() && super.getAspectRatioLocked())
            return true;
        return false;

    }

    @Override
    final void setAspectRatioLocked(boolean value) {
        if (getShape().isTopLevel())
            super.setAspectRatioLocked(value);
    }

    final boolean isEmbedded() {
        return embedded;
    }

    /**
     * Lazily created. After the first call duplicate() copies it.
     */
    final SeriesCollection getScene3D() {
        if (scene3D == null)
            scene3D = new SeriesCollection();
        return scene3D;
    }

    /**
     * Returns the live list, creating it if needed. Callers that modify it change this shape
     * directly.
     */
    final ArrayList<ChildShape> getChildren() {
        if (children == null)
            children = new ArrayList<ChildShape>();
        return children;
    }

    /**
     * Rebuilt by duplicate() from its values, each re-keyed by the copied element's URI.
     */
    private EndMarkerMap<DrawingElement> relationshipMap;

    /**
     * Defaults to true until set otherwise.
     */
    private boolean autoUpdate = true;

    private ChartDataSource textStyle;

    /**
     * Written only through setOwner, so whenever it is non-null its context was set to this shape
     * when it was assigned.
     */
    private DmlChart owner;

    private boolean locked;

    private String description;

    private NamedCopyable geometry;

    private FlagSet textFrame;

    private boolean flipped;

    /**
     * Read directly by isLineHidden and isShadowDisabled so those checks never create it.
     * Everything else goes through getProperties.
     */
    private ChartShapeProperties properties2;

    /**
     * setScale only ever stores values in 1..48, and the starting value is 2.
     */
    private int scale = 2;

    /**
     * Integer.MIN_VALUE means no z-order has been set.
     */
    private int zOrder = Integer.MIN_VALUE;

    private ChartDataSource fill;

    /**
     * Assigned only in the constructor; there is no setter.
     */
    private boolean embedded;

    private BookmarkRef sourceInfo;

    private String helpText;

    private Theme theme;

    private ColorStyle styleRef;

    private ChartStyle effectRef;

    private SeriesCollection scene3D;

    private ArrayList<ChildShape> children;
}
