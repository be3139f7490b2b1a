package tika.words;

import tika.words.internal.CollectionUtil;

class AttrCollectionHolder
{
    AttrCollectionHolder(WordAttrCollection attrs)
    {
        this.attrs = attrs;
    }

    /** 
     Returns a value indicating whether the attribute collection is equal
     to another collection.
    

     @param obj Another collection to compare with.
     @return True if collections are considered equal.
    */
    @Override
    public boolean equals(Object obj)
    {
        if (CollectionUtil.referenceEquals(null, obj))
            return false;
        if (CollectionUtil.referenceEquals(this, obj))
            return true;
        // Requires the exact class, so a subclass instance is never equal.
        if (obj.getClass() != AttrCollectionHolder.class)
            return false;
        return attrsEqual((AttrCollectionHolder)obj);
    }

    private boolean attrsEqual(AttrCollectionHolder obj)
    {
        if (CollectionUtil.referenceEquals(null, obj))
            return false;
        if (CollectionUtil.referenceEquals(this, obj))
            return true;
        // Equality is decided by the wrapped collections, not by the holders.
        return attrs.equalsTo(((AttrCollectionHolder)obj).attrs, null);
    }

    /** 
     Returns a hash code of the collection.
    
     @return A hash code of the collection.
    */
    @Override
    public int hashCode()
    {
        // A null collection hashes to 0.
        return (attrs != null) ? attrs.hashCode() : 0;
    }

    final WordAttrCollection getAttrs()
    {
        return attrs;
    }

    private WordAttrCollection attrs;
}
