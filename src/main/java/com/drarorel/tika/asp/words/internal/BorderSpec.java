/*
 * Holds three integers (type, length and width) and a FieldElement style for one border; copy()
 * returns a new spec with the same four values, and toString() prints the three integers.
 */
package com.drarorel.tika.asp.words.internal;

public final class BorderSpec {
    /**
     * Copies field by field: the integers are duplicated, but the style field receives the same
     * FieldElement reference, so both specs share one style object and a change made through
     * either is visible in the other.
     */
    public final BorderSpec copy() {
        BorderSpec sg = new BorderSpec();
        BorderSpec sg1 = sg;
        BorderSpec sg2 = this;
        int typeValue = this.type;
        BorderSpec sg3 = sg1;
        sg1.type = typeValue;
        BorderSpec sg4 = this;
        int lengthValue = this.length;
        BorderSpec sg5 = sg1;
        sg1.length = lengthValue;
        BorderSpec sg6 = this;
        int widthValue = this.width;
        BorderSpec sg7 = sg1;
        sg1.width = widthValue;
        BorderSpec sg8 = this;
        FieldElement styleValue = this.style;
        BorderSpec sg9 = sg1;
        sg1.style = styleValue;
        return sg1;
    }

    public final int getLength() {
        return length;
    }

    public final void setLength(int length) {
        this.length = length;
    }

    private int length;

    public final int getWidth() {
        return width;
    }

    public final void setWidth(int width) {
        this.width = width;
    }

    private int width;

    public final int getType() {
        return type;
    }

    public final void setType(int value) {
        this.type = value;
    }

    private int type;

    public final FieldElement getStyle() {
        return style;
    }

    public final void setStyle(FieldElement style) {
        this.style = style;
    }

    private FieldElement style;

    /**
     * The style is not part of this text, so two specs that differ only in style print alike.
     */
    @Override
    public final String toString() {
        // The type, length and width are written as plain numbers.
        return MessageFormatter.format("Type:{0} Length:{1} Width:{2}", new Object[]{NodeUtils.toString(type), NodeUtils.toString(length), NodeUtils.toString(width)});
    }
}
