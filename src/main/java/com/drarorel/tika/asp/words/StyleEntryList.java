/*
 * Holds styles whose based-on, next and linked references are still names, and turns them into
 * indexes through an IndexResolver in one pass.
 */
package com.drarorel.tika.asp.words;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * StyleEntryList 是StyleEntry2的集合
 * 集合中StyleEntry2用于存放Style 及尚未转为index的BasedOn,Next,Linked Style信息
 */
@SuppressWarnings("serial")
final class StyleEntryList extends ArrayList<PendingStyleLinks>
{
    /**
     *  resolves and sets the based-on, next and linked style indexes
     * @param resolver
     */
    final void applyStyles(IndexResolver resolver)
    {
        Iterator<PendingStyleLinks> iterator = iterator();
        
        while (iterator.hasNext())
        {
            PendingStyleLinks entry = iterator.next();
            Style style = entry.style;
            // A null name leaves that index untouched. The next-style lookup passes the style's
            // own index as its second argument, while the other two lookups pass 12287.
            if(entry.firstValue != null)
                style.setBasedOnIndex(resolver.lookupId(entry.firstValue, 12287));
            
            if(entry.secondValue != null)
                style.setNextStyleIndex(resolver.lookupId(entry.secondValue, style.getIndex()));
            
            if(entry.thirdValue != null)
                style.setLinkedStyleIndex(resolver.lookupId(entry.thirdValue, 12287));
            
        }
    }

}
