/*
 * Holds a type, a length and a width as ints, plus an optional FieldMath format, with a copy
 * method and a readable text form.
 */
package tika.words.internal;

public final class ItemProperties {
    public final ItemProperties copy() {
        var props = new ItemProperties();
        props.type = type;
        props.length = length;
        props.width = width;
        // Only the reference is copied, so the original and the copy share one format object.
        props.format = format;
        return props;
    }

    public final int getLength() {
        return length;
    }

    public final void setLength(int length) {
        this.length = length;
    }

    public final int getWidth() {
        return width;
    }

    public final void setWidth(int width) {
        this.width = width;
    }

    public final int getType() {
        return type;
    }

    public final void setType(int type) {
        this.type = type;
    }

    public final FieldMath getFormat() {
        return format;
    }

    public final void setFormat(FieldMath format) {
        this.format = format;
    }

    @Override
    public final String toString() {
        // Fills the three placeholders in order: the type through CharUtils.toString, and the
        // length and width through CollectionUtil.toString; the format is not printed.
        return MessageFormatter.format("Type:{0} Length:{1} Width:{2}",
                new Object[]{CharUtils.toString(type),
                CollectionUtil.toString(length),
                CollectionUtil.toString(width)});
    }

    private int length = 0;
    private int type = 0;
    private int width = 0;
    private FieldMath format = null;
}
