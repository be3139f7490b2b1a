/*
 * The right border width property, limited to non-negative lengths.
 */
package tika.words;

final class BorderRightWidthProperty extends NonNegativeLengthProperty
{
    BorderRightWidthProperty()
    {
        super("-aw-border-right-width");
    }
}
