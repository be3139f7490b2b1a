/*
 * The top border width property, limited to non-negative lengths.
 */
package tika.words;

final class BorderTopWidthProperty extends NonNegativeLengthProperty
{
    BorderTopWidthProperty()
    {
        super("-aw-border-top-width");
    }
}
