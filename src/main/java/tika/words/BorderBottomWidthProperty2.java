/*
 * The bottom border width property, limited to non-negative lengths.
 */
package tika.words;

final class BorderBottomWidthProperty2 extends NonNegativeLengthProperty
{
    BorderBottomWidthProperty2()
    {
        super("-aw-border-bottom-width");
    }
}
