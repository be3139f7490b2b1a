/*
 * Declares style, frame and margin accessors typed as Fill2, LineFormat and StyleRefs.
 */
package tika.words;

interface PropertyHolder4 {
    Fill2 getCharStyle();
    void setFooter(Fill2 value);
    LineFormat getFrameProperties();
    void setFrameProperties(LineFormat value);
    StyleRefs getMargins();
    void setNumberingProperties(StyleRefs value);
}
