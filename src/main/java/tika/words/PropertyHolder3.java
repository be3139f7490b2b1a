/*
 * Plain holder of four mutable references: a FormatProperties, a PropertySet for runFormat,
 * Borders for tableFormat and a StyleRefs for frame. Nothing is copied or defaulted, so each
 * getter returns null until its setter runs and then returns the stored object itself.
 */
package tika.words;

final class PropertyHolder3 {

    final FormatProperties getFormat() {
        return format;
    }

    final void setFormat(FormatProperties value) {
        format = value;
    }

    final PropertySet getRunFormat() {
        return runFormat;
    }

    final void setRunFormat(PropertySet value) {
        runFormat = value;
    }

    final Borders getTableFormat() {
        return tableFormat;
    }

    final void setTableFormat(Borders value) {
        tableFormat = value;
    }

    final StyleRefs getFrame() {
        return frame;
    }

    final void setFrame(StyleRefs value) {
        frame = value;
    }

    private FormatProperties format;

    private PropertySet runFormat;

    private Borders tableFormat;

    private StyleRefs frame;
}
