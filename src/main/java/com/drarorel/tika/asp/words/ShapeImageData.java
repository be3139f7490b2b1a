/*
 * Adapts a shape's attributes to InputSourceAccessor. The linked source name is attribute 4104 and
 * the embedded bytes are attribute 4102, so ShapeImage reads and writes images without holding
 * them itself.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ArrayUtils;
import com.drarorel.tika.asp.words.internal.NodeUtils;

final class ShapeImageData implements InputSourceAccessor {
    ShapeImageData(final ShapeAttrSource shape) {
        this.shape = shape;
    }

    @Override
    public final String getSourceFullName() {
        return (String) this.shape.fetchShapeAttr(4104);
    }

    @Override
    public final void setSourceFullName(String value) {
        // Null is rejected, but an empty string is stored; ShapeImage.isLink treats it as no link.
        NodeUtils.checkNotNull((Object) value, "value");
        this.shape.setShapeAttr(4104, value);
    }

    @Override
    public final byte[] getImageBytes() {
        return NodeUtils.copyBytes((byte[]) this.shape.fetchShapeAttr(4102));
    }

    @Override
    public final void setImageBytes(final byte[] value) {
        // Empty arrays are removed rather than stored, so hasImageBytes stays false for them.
        if (value == null || value.length == 0) {
            this.shape.removeShapeAttr(4102);
        } else {
            this.shape.setShapeAttr(4102, value);
        }
    }

    @Override
    public final boolean hasImageBytes() {
        return ArrayUtils.isNotEmpty((byte[]) this.shape.fetchShapeAttr(4102));
    }

    private ShapeAttrSource shape;
}
