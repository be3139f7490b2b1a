package tika.words;

/**
 * Provides access to child lists.
 */
interface ChildHolder
{
    ItemList2 getChildList();
    
    /**
     * getNext returns another ChildHolder, so holders can be walked as a chain.
     */
    ChildHolder getNext();
}
