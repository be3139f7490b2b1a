/*
 * The left border width property, limited to non-negative lengths.
 */
package tika.words;

final class BorderLeftWidthProperty extends NonNegativeLengthProperty
{
    BorderLeftWidthProperty()
    {
        super("-aw-border-left-width");
    }
}
