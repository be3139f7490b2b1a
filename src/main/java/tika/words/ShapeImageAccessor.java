/*
 * Stores a shape's image in its attributes: attribute 4104 holds the linked file name and 4102 the
 * embedded bytes.
 */
package tika.words;

final class ShapeImageAccessor implements ImageSource
{
    ShapeImageAccessor(final ShapeAttributes3 shape) {
        this.shape = shape;
    }
    
    @Override
    public final String getSourceFullName() {
        return (String)this.shape.fetchShapeAttr(4104);
    }
    
    @Override
    public final void setSourceFullName(final String value) {
        // A null name is rejected, but an empty name is stored as given.
        tika.words.internal.CollectionUtil.checkNotNull(value, "value");
        this.shape.setShapeAttr(4104, value);
    }
    
    @Override
    public final byte[] getImageBytes() {
        return tika.words.internal.CollectionUtil.cloneArray((byte[])this.shape.fetchShapeAttr(4102));
    }
    
    @Override
    public final void setImageBytes(final byte[] value) {
        // Null or empty bytes remove the attribute, so hasImageData then returns false.
        if (value == null || value.length == 0) {
            this.shape.removeShapeAttr(4102);
        }
        else {
            this.shape.setShapeAttr(4102, value);
        }
    }
    
    @Override
    public final boolean hasImageData() {
        return tika.words.internal.ArrayUtil.hasBytes((byte[])this.shape.fetchShapeAttr(4102));
    }
    
    private ShapeAttributes3 shape;
}
