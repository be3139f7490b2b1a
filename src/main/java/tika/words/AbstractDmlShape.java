/*
 * Holds the DrawingML formatting parts of a shape: geometry, line format, style references, an
 * extension list and an alpha value. Geometry and line format are created empty on first read. The
 * 3D scene, effect format and property list fall back to theme-derived values when none is set.
 * Those values come from a StyleReference that is built lazily from the style references and the
 * owner document's theme data. copy gives the clone its own copies of every owned part and clears
 * the cached StyleReference, so the clone rebuilds it from its own state.
 */
package tika.words;

import tika.words.internal.ExtensionList;

abstract class AbstractDmlShape extends FilledShape
        implements DocumentSettings2, PropertyHolder4 {
    
    private ExtensionList<ElementProperties> effectList;
    private Geometry fillFormat;
    private LineFormat textFrame;
    private StyleRefs textBox;
    
    /**
     * The base shape is never a placeholder; DmlTypedShape overrides this with a text- and
     * position-based rule.
     */
    boolean isPlaceholder() {
        return false;
    }
    
    @Override
    ShapeWrapper2 copy(boolean performion, NodeCopyOptions drawingInfo) {
        // The base copy duplicates the node; each owned part is then replaced by a copy so that
        // edits to the clone's formatting do not reach the original's objects.
        AbstractDmlShape clone = (AbstractDmlShape) super.copy(performion, drawingInfo);
        if (baseFormat != null) {
            clone.baseFormat = baseFormat.deepClone();
        }
        if (fillFormat != null) {
            clone.fillFormat = fillFormat.copy();
        }
        if (textFrame != null) {
            clone.textFrame = textFrame.copy();
        }
        if (textBox != null) {
            clone.textBox = textBox.copy();
        }
        if (line2 != null) {
            clone.line2 = line2.copy();
        }
        if (effectFormat != null) {
            clone.effectFormat = effectFormat.copy();
        }
        // The cache was built from the original's style references and theme; dropping it makes
        // the clone build a fresh one on first use.
        clone.renderCache = null;
        if (effectList != null) {
            clone.effectList = AbstractExtensible.deepCopy(effectList);
        }
        return clone;
    }
    
    @Override
    public final Geometry getHeader() {
        // Never returns null: after setHeader(null) the next read creates and keeps a new empty
        // Geometry.
        if (fillFormat == null)
            fillFormat = new Geometry();
        return fillFormat;
    }
    
    @Override
    public final void setHeader(Geometry value) {
        fillFormat = value;
    }
    
    @Override
    public final LineFormat getFrameProperties() {
        if (textFrame == null)
            textFrame = new LineFormat();
        return textFrame;
    }
    
    @Override
    public final void setFrameProperties(LineFormat value) {
        textFrame = value;
    }
    
    @Override
    public final int getPageCount() {
        return alpha;
    }
    
    @Override
    public final void setPageCount(int value) {
        alpha = value;
    }
    
    @Override
    public final Scene3D getColumns() {
        // An explicit value wins; otherwise the theme's line style is returned without being
        // stored, so each call asks the cache again.
        if (line2 != null)
            return line2;
        return getRenderCache().getLineStyle();
    }
    
    @Override
    public final void setColumns(Scene3D value) {
        line2 = value;
    }
    
    @Override
    public final EffectFormat getShading() {
        if (effectFormat != null)
            return effectFormat;
        return getRenderCache().getFillStyle();
    }
    
    @Override
    public final void setShading(EffectFormat value) {
        effectFormat = value;
    }
    
    @Override
    public final PropertyList getBorders() {
        // Unlike getColumns and getShading, the theme effect style is written into textBody on
        // first read. A later theme change is not seen once stored, and the result is null when
        // neither source has a value.
        if (textBody == null && getRenderCache().getEffectStyle() != null)
            textBody = getRenderCache().getEffectStyle();
        return textBody;
    }
    
    @Override
    public final void setBorders(PropertyList value) {
        textBody = value;
    }
    
    @Override
    public final StyleRefs getMargins() {
        // No fallback or lazy creation here, so this can return null.
        return textBox;
    }
    
    @Override
    public final void setNumberingProperties(StyleRefs value) {
        this.textBox = value;
    }
    
    @Override
    public final ExtensionList<ElementProperties> getNotes() {
        return effectList;
    }
    
    @Override
    public final void setNotes(ExtensionList<ElementProperties> value) {
        effectList = value;
    }
    
    private StyleReference getRenderCache() {
        // Needs an owner shape with a document. The cache is built once from textBox as it is at
        // first use, and a later setNumberingProperties does not rebuild an existing cache.
        if (renderCache == null)
            renderCache = new StyleReference(textBox, getOwnerShape().getDocument().getThemeData());
        return renderCache;
    }
    
    /**
     * Alpha starts fully opaque at 255 and is read and written through getPageCount and
     * setPageCount.
     */
    private int alpha = 255;
    private Scene3D line2;
    private EffectFormat effectFormat;
    private StyleReference renderCache;
}
