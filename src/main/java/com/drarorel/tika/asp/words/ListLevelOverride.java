/*
 * Holds the override settings for one list level: an optional start value, a link flag and the
 * list level it wraps. It also defines how overrides are copied, compared and hashed.
 * getEffectiveStartAt, isEquivalentTo and hashCode each consult linkedToList to decide whether the
 * start fields count.
 */
package com.drarorel.tika.asp.words;

final class ListLevelOverride implements Cloneable {

	/**
	 * This value is the start whenever an override is not both set and linked, so an override that
	 * was never set still starts at 1.
	 */
	int startOverride = 1;
    boolean hasStartOverride;
    boolean linkedToList;
    int sectionIndex;
    int sectionCount;

    private ListLevel listLevel;

    final ListLevel getListLevel() {
        return listLevel;
    }

    /**
     * The level can be assigned only once, and a second call throws even when it passes the same
     * object. Instances built with the two-argument constructor already hold a level, so any call
     * on them throws.
     */
    final void setListLevel(ListLevel value) {
        if (this.listLevel != null)
            throw new IllegalStateException("ListLevel object already assigned.");

        this.listLevel = value;
    }

    ListLevelOverride() {
    }

    ListLevelOverride(DocumentBase document, int level) {
        this.listLevel = new ListLevel(document, level);
    }

    /**
     * The clone starts with every field of this override. Its level is then replaced by the copy
     * that copyFor makes for attachTo.
     */
    final ListLevelOverride deepCopy(DocumentBase attachTo) {
        ListLevelOverride copy = (ListLevelOverride) memberwiseClone();
        copy.listLevel = this.listLevel.copyFor(attachTo);
        return copy;
    }

    final int getEffectiveStartAt() {
        if (this.hasStartOverride && this.linkedToList)
            return listLevel.getStartAt();
        else
            return this.startOverride;
    }

    final boolean isEquivalentTo(ListLevelOverride other, com.drarorel.tika.asp.words.internal.ObjectSet<com.drarorel.tika.asp.words.internal.ObjectPair> seen) {
        if (!this.listLevel.isEquivalent(other.listLevel, seen))
            return false;

        // When either side is linked, the start fields are ignored. Otherwise the start value
        // matters only if both sides carry an override, so two unset overrides holding 1 and 5 are
        // still equivalent.
        if (!(this.linkedToList || other.linkedToList)) {
            return this.hasStartOverride == other.hasStartOverride && (!this.hasStartOverride || this.startOverride == other.startOverride);
        }

        return true;
    }

    public final int hashCode() {
        // For unlinked overrides this matches isEquivalentTo: the start value is mixed in only
        // when an override is set.
        int hash = listLevel.hashCode();
        if (this.linkedToList)
            return hash;

        hash = hash * 397 ^ com.drarorel.tika.asp.words.internal.BooleanHasher.hash(this.hasStartOverride);
        if (this.hasStartOverride)
            hash = hash * 397 ^ this.startOverride;

        return hash;
    }
    
    private Object memberwiseClone() { 
    	try{
    		return super.clone();
    	}catch(CloneNotSupportedException e){
    		throw new IllegalStateException(e);
    	}    	
    }
}
