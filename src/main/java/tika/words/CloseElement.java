/*
 * A path element that marks the drawn geometry path as closed and writes itself as an empty
 * a:close element; duplicate returns a field-for-field clone.
 */
package tika.words;

import tika.words.internal.GeometryPath;

final class CloseElement implements Drawable, Cloneable {

    @Override
    public final Drawable duplicate() {
        return (CloseElement)memberwiseClone();
    }

    @Override
    public final void draw(DrawingContext ctx, GeometryPath path) {
        path.setClosed(true);
    }

    @Override
    public final void applyTo(DocxPartWriter writer) {
        writer.writeEmptyElement("a:close");
    }

    private java.lang.Object memberwiseClone() {
        try {
            return clone();
        } catch (java.lang.CloneNotSupportedException e) {
            // Not expected to happen, because the class implements Cloneable.
            throw new java.lang.IllegalStateException(e);
        }
    }

}
