package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ArrayUtil;

/**
 定义文档元素、字体和段落格式属性集合的基类  
 */
abstract class WordAttrCollection extends AttrCollection {
    /*
     Returns either an explicitly defined value of the specified property
     in this collection or the parent collection's value.
     */
    Object getValueOrDefault(int attrId, int valueVersion) {
        return resolveValue(attrId, normalizeVersion(valueVersion),
                true /* look at parent level */);
    }

    /*
     Returns an explicitly defined property in this value collection (if present),
     but no heed is given to the parent collection or the default value.
     */
    Object getRawValue(int attrId, int valueVersion) {
        return resolveValue(attrId, normalizeVersion(valueVersion),
                false /* do not look at parent level */);
    }

    protected final Object resolveValue(int attrId, int valueVersion, boolean fallbackToParent) {
        Object value = getValueForVersion(attrId, valueVersion);
        if (!fallbackToParent) {
            return value;
        }

        // If inherits, return value from parent collection
        if (value != null) {
            return value;
        }

        // Reached only with fallback and a null value. getParent() must not return null here,
        // since the result is used without a check.
        AttrCollection parent = getParent();
        return parent.get(attrId);
    }

    private static int normalizeVersion(int attributeValueVersion) {
        // Maps FINAL to itself and every other value, including AFTER_CHANGES, to ORIGINAL. So
        // AFTER_CHANGES is honoured only when resolveValue is called directly.
        return attributeValueVersion == ValueVersion.FINAL ? ValueVersion.FINAL : ValueVersion.ORIGINAL;
    }

    private Object getValueForVersion(int attrId, int valueVersion) {
        // Both revision branches require a non-empty revised collection. Otherwise the base value
        // from this level is used.
        if (valueVersion == ValueVersion.AFTER_CHANGES && hasAttrCollection()) {

            // Returns the value from the aggregate of all the revisions.
            WordAttrCollection cumulativeAttrs = getAttrCollection().getRevisionProps();
            return cumulativeAttrs.get(attrId);
        }

        if (valueVersion == ValueVersion.FINAL && hasAttrCollection()) {

            // The explicitly set value has the highest priority.
            WordAttrCollection cumulativeAttrs = getAttrCollection().getRevisionProps();
            Object value = cumulativeAttrs.get(attrId);
            if (value != null) {
                return value;
            }

            // Attributes 1000 and 50 in the revised collection hide the base value.
            if (cumulativeAttrs.containsKey(1000)
                    || cumulativeAttrs.containsKey(50)) {

                // Returning null skips this level's base value. With fallback, resolveValue then
                // uses the parent's value.
                return null;
            }
        }

        // If the member was not found - return the base value
        return get(attrId);
    }

    /*
     Clears all formating from the current object's properties.
     */
    void clearAttributes() {
        // Passing -1 skips the attrIds filtering, so only the revision merge and the removal of
        // 10010 run.
        removeUnlinkedAttrs(-1, null);
    }

    /*
     Clears all formating from the current object's properties that is not
     expressed in the 'attrIds' list passed to this method.
     */
    protected final void removeUnlinkedAttrs(int clearAttr, int[] attrIds) {
        RevisionInfo repl = getAttrCollection();
        // cumulative replacement collection does exist for this value
        if (repl != null) {
            WordAttrCollection rawAttrColl = repl.getRevisionProps();  // get it

            // Filtering happens only when clearAttr is set in the revised collection itself and a
            // list is given.
            if (clearAttr >= 0) {
                if (rawAttrColl.getOwn(clearAttr) != null && attrIds != null) {
                    removeAttrsNotIn(attrIds);
                }
            }

            // 10010 is removed before the copy so the merged result does not keep this level's
            // revision entry. It is removed again afterwards so none remains.
            remove(10010);
            rawAttrColl.copyAllTo(this);
        }

        // clear the replacement collection
        remove(10010);
    }

    /*
     Removes all the attributes except the ones that are passed in the specified array.
     Parameters: attributeMap - The attribute array to be set. The properties other than
     the ones set in this array are to be cleared. It can be null or empty in order
                 to clear all the attributes.
     */
    final void removeAttrsNotIn(int[] attributeMap) {
        // If no attribute map is specified then clear all the attributes directly and return
        if (attributeMap == null || attributeMap.length == 0) {
            // A null or empty map means nothing is kept.
            clear();
            return;
        }

        // attributeMap must be sorted ascending for the binary search. The index advances only
        // when an entry is kept, because removeAt shifts later entries down. Example: keys [3, 5,
        // 8] with map [5] leave [5].
        for (int i = 0; i < getCount(); ) {
            if (java.util.Arrays.binarySearch(attributeMap, 0, attributeMap.length, keyAt(i)) < 0) {
                this.removeAt(i);
            } else {
                i++;
            }
        }
    }

    /*
     Returns the local complex prop known as 'attr' or clones it from the parent,
     sets it and returns it.
     */
    protected final Object getOrCloneComplexAttr(int attrId) {
        // An existing local value is returned as is. Otherwise the parent must hold a
        // ComplexAttributeHolder under attrId.
        Object attr = get(attrId);
        if (attr != null) {
            return attr;
        }

        ComplexAttributeHolder parentCA = (ComplexAttributeHolder) getParent().get(attrId);
        // The deep clone keeps later edits to the local copy from changing the parent. Caching it
        // makes later calls return this same instance.
        attr = parentCA.deepCloneComplexAttr(); // clone it
        setLocal(attrId, attr); // cache in local params
        return attr;
    }

    /*
     Indicates whether a revised collection is attached to this object's properties
     but holds no attributes yet.
     */
    final boolean isCollectionPending() {
        // Never true at the same time as hasAttrCollection.
        return getAttrCollection() != null && !hasAttrCollection();
    }

    /*
     Indicates whether, some revision replaced format has been appended
     to this object's properties.
     */
    final boolean hasAttrCollection() {
        return getAttrCollection() != null
                && getAttrCollection().getRevisionProps().getCount() > 0;
    }

    /*
     Indicates whether, this object's properties contains a deleted revision.
     */
    final boolean hasDeleteRevision() {
        return getDeleteRevision() != null;
    }

    /*
     Indicates whether, this object's properties contains an inserted revision.
     */
    final boolean hasInsertRevision() {
        return getInsertRevision() != null;
    }

    /*
     Indicates whether, this object's properties contains any kind of revision.
     */
    final boolean hasRevisions() {
        return hasAttrCollection()
                || hasInsertRevision()
                || hasDeleteRevision()
                || hasMoveFromRevision()
                || hasMoveToRevision();
    }

    /*
     Indicates whether, this object's properties contains a moved from revision.
     */
    final boolean hasMoveFromRevision() {
        return getMoveFromRevision() != null;
    }

    /*
     Indicates whether, this object's properties contains an moved to revision.
     */
    final boolean hasMoveToRevision() {
        return getMoveToRevision() != null;
    }

    /*
     Retrieves the revised value for this collection replacing 'this'.
     */
    final RevisionInfo getAttrCollection() {
        // getOwn reads only this level, so revisions held by a parent are not reported. The
        // revision getters below follow the same rule.
        return (RevisionInfo) getOwn(10010);
    }

    /*
     Sets the revised value for this collection replacing 'this'.
     */
    final void setAttrCollection(RevisionInfo pendingAttrColl) {
        setLocal(10010, pendingAttrColl);
    }

    /*
     Retrieves the 'deleted' value for this collection.
     */
    final InsertDeleteRevision getDeleteRevision() {
        return (InsertDeleteRevision) getOwn(12);
    }

    /*
     Retrieves the 'inserted' value for this collection.
     */
    final InsertDeleteRevision getInsertRevision() {
        return (InsertDeleteRevision) getOwn(14);
    }

    /*
     Retrieves the 'move from' value for this collection.
     */
    final MoveRevision getMoveFromRevision() {
        return (MoveRevision) getOwn(13);
    }

    /*
     Retrieves the 'move to' value for this collection.
     */
    final MoveRevision getMoveToRevision() {
        return (MoveRevision) getOwn(15);
    }

    /*
    Returns the WordAttrCollection that is used as base (ie as first layer of attributes),
    or this collection if no base is set.
    */
    final WordAttrCollection getBaseCollection() {
        // Key 9999 stores the base collection wrapped in an AttrWrapper. Without it,
        // this collection is its own base.
        if (containsKey(9999)) {
            return ((AttrWrapper) get(9999)).getAttributes();
        } else {
            return this;
        }
    }

    final void setBaseCollection(WordAttrCollection baseColl) {
        setLocal(9999, new AttrWrapper(baseColl));
    }

    /*
     Exchanges the attributes of this collection with those of the other one.
     */
    final void swapWith(AttrCollection other) {
        int count = getCount();
        int[] keys = new int[count];
        Object[] values = new Object[count];
        for (int i = 0; i < count; i++) {
            keys[i] = keyAt(i);
            values[i] = valueAt(i);
        }
        clear();
        for (int i = 0; i < other.getCount(); i++)
            set(other.keyAt(i), other.valueAt(i));
        other.clear();
        for (int i = 0; i < count; i++)
            other.set(keys[i], values[i]);
    }

    /*
        Describes which version of base attribute is referenced.
     */
    protected final class ValueVersion {
        // Use the raw underlying value.
        public static final int ORIGINAL = 0;

        // The final value after the revisions.
        public static final int FINAL = 1;

        // The total aggregation of any existing revisions.
        public static final int AFTER_CHANGES = 2;

        /**
         * Counts the three constants 0 to 2.
         */
        public static final int length = 3; //can be used to iterate through "enum"
    }
}
