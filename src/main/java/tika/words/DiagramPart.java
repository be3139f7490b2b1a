/*
 * Mutable node record that links an owner value, a primary value, content bounds, style, geometry
 * and a parent DiagramPart, so parts can form a tree through their parent references. The two
 * string maps are created lazily on first access, so their getters never return null, and an
 * instance whose getters are never called carries no maps.
 */
package tika.words;

import java.util.HashMap;
import java.util.Map;

final class DiagramPart extends tika.words.AbstractExtensible {
    final tika.words.ValueBase getOwner() {
        return owner;
    }

    final void setOwner(tika.words.ValueBase owner) {
        this.owner = owner;
    }

    final int getType() {
        return type;
    }

    final void setType(int value) {
        type = value;
    }

    final tika.words.ValueBase getPrimary() {
        return primary;
    }

    final void setPrimary(tika.words.ValueBase value) {
        primary = value;
    }

    final tika.words.ContentBlock getBounds() {
        return bounds;
    }

    final void setBounds(tika.words.ContentBlock value) {
        bounds = value;
    }

    final tika.words.StyleContext getStyle() {
        return style;
    }

    final void setStyle(tika.words.StyleContext value) {
        style = value;
    }

    final tika.words.ElementState getGeometry() {
        return geometry;
    }

    final void setGeometry(tika.words.ElementState value) {
        geometry = value;
    }

    final tika.words.DiagramPart getParent() {
        return parent;
    }

    final void setParent(tika.words.DiagramPart value) {
        parent = value;
    }

    /**
     * Creates the map on the first call and returns the same live instance afterwards; callers
     * change it directly, and whatever they put there stays on this part.
     */
    final Map<String, String> getAttributes() {
        if (attributes == null)
            attributes = new HashMap<String, String>();

        return attributes;
    }

    final Map<String, String> getExtensions2() {
        if (extensions2 == null)
            extensions2 = new HashMap<String,String>();

        return extensions2;
    }

    private tika.words.ValueBase owner;
    /**
     * A part whose type is never set reports 2.
     */
    private int type = 2;
    private tika.words.ValueBase primary;
    private tika.words.ContentBlock bounds;
    private tika.words.StyleContext style;
    private tika.words.ElementState geometry;
    private tika.words.DiagramPart parent;
    private HashMap<String, String> attributes;
    private HashMap<String, String> extensions2;
}
