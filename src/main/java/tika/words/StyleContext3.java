/*
 * Groups the paragraph-style and text-style stores, both created with the object, so the getters
 * never return null.
 */
package tika.words;

final class StyleContext3 {
    DoubleValuePair getParagraphStyles() {
        return paragraphStyles;
    }

    OptionalDoubles getTextStyles() {
        return textStyles;
    }

    private DoubleValuePair paragraphStyles = new DoubleValuePair();
    private OptionalDoubles textStyles = new OptionalDoubles();
}
