package tika.words;

/**
* Declares the insert and delete revision accessors.
**/
interface RevisionTrackable extends RevisionOwner {
    /**
     * Insert and delete revisions have separate getter and setter pairs, and none of them declares
     * a checked exception.
     */
    public TypedAttribute getInsertRevision();
    public void setInsertRevision(TypedAttribute value);
    public TypedAttribute getDeleteRevision();
    public void setDeleteRevision(TypedAttribute value);
}
