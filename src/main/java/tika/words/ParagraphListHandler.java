/*
 * Collects copies of curve segments into one new path on the second shape's geometry, cropping
 * some calls and inserting others mid-path.
 */
package tika.words;

final class ParagraphListHandler extends ShapeHandler
{
    ParagraphListHandler()
    {
        initItems();
    }


    @Override
    final void handleAttributeRange(int kind, tika.words.internal.CubicCurve segment, int count)
    {
        switch (kind)
        {
            case 0:
                // only the leading and trailing segments of the range are kept
                final int CroppedItemCount = 2;
                // index counts every call of either kind and is never reset; with count 10, the
                // calls at index 0, 1, 7, 8 and 9 are kept.
                if ((index < CroppedItemCount) || (index >= (count - 1 - CroppedItemCount)))
                {
                    tika.words.internal.CollectionUtil.add(items.getSegments(), segment.copy());
                }
                break;

            // Inserts at half the current count, rounded down: with five segments the copy goes to
            // position 2.
            case 1:
                // inserted into the middle of the path
                items.getSegments().add(items.getCount() / 2, segment.copy());
                break;
        }

        index++;
    }


    private void initItems()
    {
        items = new tika.words.internal.GeometryPath();
        tika.words.internal.CollectionUtil.add(this.getSecondShape().getGeometry().getPaths(), items);
    }


    private tika.words.internal.GeometryPath items;
    private int index;
}
