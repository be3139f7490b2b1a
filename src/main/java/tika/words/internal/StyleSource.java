/*
 * Declares style data: defaults, foreground and background colours, a bold flag and style
 * creation.
 */
package tika.words.internal;

public interface StyleSource {
    Measurer getDefaults();
    ColorValue getForeground();
    ColorValue getBackground();
    SizedFont createStyle() throws Exception;
    boolean isBold();
}
