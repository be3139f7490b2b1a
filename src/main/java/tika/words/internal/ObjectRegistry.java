/*
 * Hands out sequential ids from one counter shared by pages and registered objects, so every page
 * and object gets a distinct number in creation order. Structure elements are only stored by key,
 * without a number. Callers find items again by key through getStructure and getObject.
 */
package tika.words.internal;

import java.util.ArrayList;

final class ObjectRegistry
{
    public final Page createPage(String pageState)
    {
        Page bp = new Page(
                pageState,
                nextId(),
                this);
        CollectionUtil.add(pages, bp);

        return bp;
    }

    public final void addStructure(StructureElement c)
    {
        structures.put(c.getKey(), c);
    }

    public final void addObject(ObjectItem c)
    {
        objects.put(c.getKey(), c);
        // The object is stored before its reference gets an id. Adding an existing key again
        // replaces the map entry but still uses up a new number.
        c.getRef().setId(nextId());
    }

    public final StructureElement getStructure(int key)
    {
        return structures.get(key);
    }

    public final ObjectItem getObject(int key)
    {
        return objects.get(key);
    }

    private int nextId()
    {
        return idCounter++;
    }

    public final ArrayList<Page> getPages()
    {
        return pages;
    }

    /**
     * Equals the number of ids issued so far, because the counter starts at 0 and nextId
     * post-increments; after two pages and one object it returns 3.
     */
    public final int getIdCounter()
    {
        return idCounter;
    }

    public final FloatArrayMap<ObjectItem> getObjects()
    {
        return objects;
    }

    private int idCounter = 0;

    private FloatArrayMap<StructureElement> structures = new FloatArrayMap<>();

    private ArrayList<Page> pages = new ArrayList<Page>();

    private FloatArrayMap<ObjectItem> objects = new FloatArrayMap<>();
}
