/*
 * Builds CSS text in an internal StringBuilder: callers open @media or rule blocks, write
 * name:value; properties inside them, close the blocks in reverse order, then read the result with
 * toString. Every token goes through writeSeparator, which in indented mode starts each token on a
 * new line with tabs for the current nesting depth, and otherwise joins tokens with single spaces.
 * Each start call raises the depth and each end call lowers it, never below zero. The numeric
 * helpers format a value to two decimals and append a unit string.
 */
package tika.words.internal;

final class CssWriter {

    CssWriter() {
        this(false);
    }

    /**
     * True gives multi-line, tab-indented output; the no-argument constructor picks the compact
     * single-line form.
     */
    CssWriter(boolean value) {
        indent = value;
    }

    @Override
    public final String toString() {
        return buffer.toString();
    }

    final void startMedia(String name, String value) {
        writeSeparator();
        // A space is added only when value is non-empty, so name "print" with value "" gives
        // "@media print", while a non-empty value follows the name after one space.
        CollectionUtil.appendFormat(buffer, "@media {0}{1}",
            new Object[]{name, (!MessageFormatter.areEqual(value, "") ? " " : "") + value});
        CollectionUtil.append(buffer, " {");
        indent();
    }

    final void endMedia() {
        // Outdenting before the separator lines the closing brace up with the line that opened the
        // block.
        outdent();
        writeSeparator();
        CollectionUtil.append(buffer, "}");
    }

    final void startBlock(String value) {
        writeSeparator();
        CollectionUtil.append(buffer, value);
        CollectionUtil.append(buffer, " {");
        indent();
    }

    final void endBlock() {
        outdent();
        writeSeparator();
        CollectionUtil.append(buffer, "}");
    }

    final void writePosition(long value) {
        // The low 32 bits of value hold the bits of the x float; the y half is unpacked
        // separately.
        float x = Float.intBitsToFloat((int) value);
        writeFloatProperty("left", x, "pt");

        float y = PackedPoint.unpackY(value);
        writeFloatProperty("top", y, "pt");
    }
 
    final void writeSize(long value) {
        float x = Float.intBitsToFloat((int) value);
        writeFloatProperty("width", x, "pt");

        float y = PackedFloatPair.unpackY(value);
        writeFloatProperty("height", y, "pt");
    }

    final void writePixelSize(long value) {
        double x = Float.intBitsToFloat((int) value);
        // Each dimension is converted from points to pixels and rounded before it is written with
        // a px unit.
        writeFloatProperty("width", MathUtil.round(CollectionUtil.pointToPixel(x)), "px");

        double y = PackedFloatPair.unpackY(value);
        writeFloatProperty("height", MathUtil.round(CollectionUtil.pointToPixel(y)), "px");
    }

    final void writeTransform(Matrix value) {
        double x = value.getOffsetX();
        // A zero offset is skipped, so a matrix with no translation writes neither left nor top.
        if (!MathUtil.isZero(x))
            writeFloatProperty("left", (float) x, "pt");

        double y = value.getOffsetY();
        if (!MathUtil.isZero(y))
            writeFloatProperty("top", (float) y, "pt");

        // Only the linear part is kept, with offsets zeroed, because the translation was already
        // written as left and top; a pure translation therefore emits no transform.
        Matrix matrix = new Matrix(value.getM11(), value.getM12(), value.getM21(),
            value.getM22(), 0.0F, 0.0F);
        if (!matrix.isIdentity()) {
            String s = CollectionUtil.formatMatrix(matrix, 2, true);
            // The same transform string is written under each vendor-prefixed name and then under
            // the standard name.
            writeProperty("-webkit-transform", s);
            writeProperty("-moz-transform", s);
            writeProperty("-ms-transform", s);
            writeProperty("-o-transform", s);
            writeProperty("transform", s);
        }
    }

    final void writeClip(Rect value) {
        writeProperty("clip", CollectionUtil.formatRect(value, 2));
    }

    final void writeProperty(String name, String value) {
        writeSeparator();
        CollectionUtil.append(buffer, name);
        buffer.append(':');
        CollectionUtil.append(buffer, value);
        buffer.append(';');
    }

    final void writeFloatProperty(String name, float value, String unit) {
        writeProperty(name, formatDouble(value, unit));
    }

    final void writeIntProperty(String name, int value, String unit) {
        writeProperty(name, formatIntWithUnit(value, unit));
    }

    final void writePropertyIfChanged(String name, String value,
        String oldValue) {
        // Nothing is written when value equals oldValue.
        if (!MessageFormatter.areEqual(value, oldValue))
            writeProperty(name, value);
    }

    // The value is compared with the default argument.
    final void writeFloatPropertyIfNotDefault(String name,
        float value, float defaultValue, String unit) {
        // A value close to the default is skipped, so small float differences don't emit a
        // redundant property.
        if (!MathUtil.areClose(value, defaultValue))
            writeFloatProperty(name, value, unit);
    }

    static String formatDouble(double value, String unit) {
        return MessageFormatter.format("{0}{1}", NumberParser.formatDouble(value,
            2), unit);
    }

    private void writeSeparator() {
        boolean flag = buffer.length() > 0;
        // In indented mode the first token gets tabs but no newline; in compact mode the first
        // token gets no leading space.
        if (indent)
            if (flag) {
                buffer.append("\r\n");
                writeTabs();
            } else
                writeTabs();
        else if (flag)
            buffer.append(' ');
    }

    private void indent() {
        setIndentLevel(indentLevel + 1);
    }

    private void outdent() {
        setIndentLevel(indentLevel - 1);
    }

    private void setIndentLevel(int value) {
        indentLevel = value;
        // The clamp keeps an extra end call from pushing the depth below zero.
        if (indentLevel < 0)
            indentLevel = 0;
    }

    private void writeTabs() {
        CollectionUtil.appendRepeated(buffer, '\t', indentLevel);
    }

    private static String formatIntWithUnit(int value, String unit) {
        return MessageFormatter.format("{0}{1}",
            NumberParser.formatInt(value), unit);
    }

    private StringBuilder buffer = new StringBuilder();
    private int indentLevel;
    private boolean indent;
}
