/*
 * A list-style value whose term list holds the given type, image and position terms in that order.
 * Null terms are skipped, so three nulls give an empty list.
 */
package tika.words;

final class ListStyleValue extends PropertyValue
{
    ListStyleValue(ItemSink type, ItemSink image, ItemSink position) {
    	super(buildList(type, image, position));
    }

    private static RenderContext3 buildList(ItemSink type, ItemSink image, ItemSink position)
    {
        RenderContext3 temp = new RenderContext3();

        if (type != null)
            temp.add(type);

        if (image != null)
            temp.add(image);

        if (position != null)
            temp.add(position);

        temp.getCount();

        return temp;
    }
}
