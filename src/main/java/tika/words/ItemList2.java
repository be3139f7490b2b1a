/*
 * Index-addressed item store with per-index keys and set flags, a ChildHolder parent and a sibling
 * list for chaining; it can copy itself and merge into another list guided by an int array.
 */
package tika.words;

/**
 * Stores indexed items with linked siblings.
 */
interface ItemList2
{
    Object getItem(int p0);
    
    Object getKey(int p0);
    
    boolean isSet(int p0);
    
    void setItem(int p0, Object p1);
    
    void remove(int p0);
    
    void clearAll();
    
    ChildHolder getParent();
    
    void setParent(ChildHolder p0);
    
    ItemList2 getSibling();
    
    void setSibling(ItemList2 p0);
    
    ItemList2 copy();
    
    boolean mergeInto(int[] p0, ItemList2 p1);
    
    int getCount();
}
