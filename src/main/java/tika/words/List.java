package tika.words;

import tika.words.internal.ComparisonHistory;
import tika.words.internal.ComparisonKey;
import tika.words.internal.ObjectUtil;

/**
 * Represents a numbering list.
 */
public class List implements Cloneable, Comparable<List> {

    List(DocumentBase document, int listId) {
        this.document = document;
        this.listId = listId;
    }

    List(ListDefinition listDefinition, int listId) {
        this.listDefinition = listDefinition;
        this.document = listDefinition.getDocument();
        // Caches the definition and its id up front, so getListDefinition needs no lookup for
        // lists built this way.
        this.listDefinitionId = listDefinition.getListId();
        this.listId = listId;
    }

    final List copyFor(DocumentBase document, int listId) {
        List list;
        // The clone copies every field shallowly, so the fields the copy must not share with this
        // list are replaced next.
        list = (List) this.memberwiseClone();
        list.document = document;
        list.listId = listId;
        // Cleared so that getListDefinition resolves the definition again by listDefinitionId in
        // the target document's lists and does not keep this document's instance.
        list.listDefinition = null;
        // A new collection, because the shallow clone would otherwise share this list's overrides.
        // Each override is then cloned for the target document.
        list.overrides = new ListLevelFormatCollection();

        for (ListLevelFormat next : this.overrides) {
            ListLevelFormat copy;
            copy = next.cloneFor(document);
            list.overrides.addLevel(copy);
        }
        return list;
    }

    /**
     * Determines whether the specified <see cref="List"/> object is equal to the current <see cref="List"/> object.
     * Lists are compared by their list definitions and level overrides.
     *
     * @param other The specified object to compare.
     * @return True if the specified <see cref="List"/> object is equal to the current <see cref="List"/> object; otherwise, false.
     * @see List#deepEquals(List, ComparisonHistory)
     */
    public boolean equals(List other) {
        return this.deepEquals(other, new ComparisonHistory<>());
    }

    /**
     * Determines whether the specified object is equal to the current <see cref="List"/> object.
     *
     * @param obj The specified object to compare.
     * @return True if the specified object is an equal <see cref="List"/>; otherwise, false.
     * @see List#deepEquals(List, ComparisonHistory)
     */
    @Override
    public boolean equals(Object obj) {
        boolean result;
        if (ObjectUtil.referenceEquals(null, obj)) {
            result = false;
        } else {
            if (ObjectUtil.referenceEquals(this, obj)) {
                result = true;
            } else {
                // An exact class check, so an instance of a subclass is never equal to a List.
                if (List.class != obj.getClass()) {
                    result = false;
                } else {
                    result = this.equals((List) obj);
                }
            }
        }
        return result;
    }

    @Override
    public int hashCode() {
        // Combines the definition's hash times 397 with the overrides' hash by XOR. For example,
        // hashes 1 and 2 give 397 ^ 2 = 399.
        return (this.getListDefinition().hashCode() * 397) ^ (this.overrides.hashCode());
    }

    /**
     * Compares with another list.
     *
     * @param other   The other list.
     * @param history Tracks what has already been compared, since list definitions can have circular references.
     * @return True if lists are equivalent.
     */
    final boolean deepEquals(List other, ComparisonHistory<ComparisonKey> history) {
        if (other == null)
            return false;

        // The shared history is passed to both comparisons so that circular references between
        // definitions end and do not recurse without limit.
        if (!this.getListDefinition().isEquivalentTo(other.getListDefinition(), history))
            return false;

        if (!this.overrides.matchesWith(other.overrides, history))
            return false;

        return true;
    }

    /**
     * Internal.
     *
     * @param listId
     */
    final void setListId(int listId) {
        this.listId = listId;
    }

    /**
     * Internal.
     */
    final ListLevelFormatCollection getOverrides() {
        return this.overrides;
    }

    /**
     * Gets the list ID of this list.
     */
    public int getListId() {
        return this.listId;
    }

    /**
     * Gets the <see cref="DocumentBase"/> object to which this list belongs.
     */
    public DocumentBase getDocument() {
        return this.document;
    }

    /**
     * Returns true if this list has multiple levels.
     */
    public boolean isMultiLevel() {
        // True for any non-zero level count reported by the definition.
        return !(this.getListDefinition().getLevelCount() == 0);
    }

    /**
     * Gets the collection of list levels.
     */
    public ListLevelCollection getListLevels() {
        return this.getListDefinition().getListDefinition().getLevels();
    }

    final ListDefinition getListDefinition() {
        // Resolved lazily and then cached. A list built from a document and an id looks up
        // listDefinitionId in the document's lists on first use, so that id must be set before
        // this is called.
        if (this.listDefinition == null) {
            this.listDefinition = this.document.getLists().getListDefinitionById(this.listDefinitionId);
        }
        return this.listDefinition;
    }

    /**
     * Gets or sets whether the list is restarted at each section.
     */
    public boolean isRestartAtEachSection() {
        return this.getListDefinition().isRestartAtEachSection();
    }

    public void isRestartAtEachSection(boolean value) {
        this.getListDefinition().isRestartAtEachSection(value);
    }

    /**
     * Returns true if the associated list definition is of list style definition kind.
     */
    public boolean isListStyleDefinition() {
        return this.getListDefinition().isListStyleDefinition();
    }

    /**
     * Returns true if the associated list definition is of list style reference kind.
     */
    public boolean isListStyleReference() {
        return this.getListDefinition().isListStyleReference();
    }

    /**
     * Gets an associated <see cref="Style"/> object if any.
     */
    public Style getStyle() {
        // A style id of 12 yields null here, in place of the definition's style.
        if (this.getListDefinition().getStyleId() != 12) {
            return this.getListDefinition().getStyle();
        }
        return null;
    }

    final int getListDefinitionId() {
        return this.listDefinitionId;
    }

    final void setListDefinitionId(int listDefinitionId) {
        this.listDefinitionId = listDefinitionId;
    }

    private ListLevelFormat findOverride(int levelIndex) {
        List list = this;
        for (ListLevelFormat next : list.overrides) {
            ListLevelFormat format;
            format = next;
            // Only overrides flagged customStart count here. findLevelOverride matches on the
            // inherited flag instead.
            if (format.getListLevel().getLevelIndex() == levelIndex && format.customStart) {
                return format;
            }
        }
        return null;
    }

    final ListLevelFormat findLevelOverride(int levelIndex) {
        int index;
        // When isMultiLevel is false, every requested level is looked up as level 0.
        if (this.isMultiLevel()) {
            index = levelIndex;
        } else {
            index = 0;
        }
        List list = this;
        for (ListLevelFormat next : list.overrides) {
            ListLevelFormat format;
            format = next;
            if (format.getListLevel().getLevelIndex() == index && format.inherited) {
                return format;
            }
        }

        return null;
    }

    final boolean hasOverride(int levelIndex) {
        return this.findOverride(levelIndex) != null;
    }

    /**
     * A matching custom-start override takes precedence. Otherwise the start comes from the
     * definition's levels, or from the nested definition's levels when the first collection is
     * empty.
     */
    final int getStartAt3(int levelIndex) {

        ListLevelFormat format;
        format = this.findOverride(levelIndex);
        if (format != null) {
            return format.getStart();
        } else {
            ListLevelCollection levels;
            levels = this.getListDefinition().getListLevels();
            if (levels.getCount() == 0)
                levels = this.getListDefinition().getListDefinition().getLevels();
            return levels.getLevelClamped(levelIndex).getStartAt();
        }
    }

    final ListLevel getLevel(int levelIndex) {

        ListLevelFormat format;

        format = this.findLevelOverride(levelIndex);
        // An inherited override replaces the definition's level at that index.
        if (format != null)
            return format.getListLevel();

        return this.getListLevels().getLevelClamped(levelIndex);
    }

    /**
     * Compares with another list by the representing list ID.
     *
     * @param other The other list.
     * @return A signed number indicating the relative values of this instance and the other parameter.
     */
    @Override
    public int compareTo(List other) {
        // Orders by list ID alone, independent of the definition and overrides that equals
        // compares. A null argument throws NullPointerException.
        return ObjectUtil.compare(this.getListId(), other.getListId());
    }

    private DocumentBase document;
    private int listId;
    private int listDefinitionId;
    private ListDefinition listDefinition;

    private ListLevelFormatCollection overrides = new ListLevelFormatCollection();

    /**
     * List implements Cloneable, so clone does not throw here. The wrap only satisfies the checked
     * exception.
     */
    protected Object memberwiseClone() {
        try {
            return clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
