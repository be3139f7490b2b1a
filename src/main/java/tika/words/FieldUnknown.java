package tika.words;

import gti.cn.tika.words.ref.RefBoolean;

/**
 * Represents a field that is explicitly unknown.
 */
public class FieldUnknown extends Field implements ConditionField {
    /**
     * {@inheritDoc}
     */
    @Override
    final int computeReferenceMode() throws Exception {
        // A field that fails the merge name check always has reference mode 0.
        if (!hasValidMergeName())
            return 0;

        return BookmarkFieldHelper.getReferenceMode(this, this.getCodeInfo().getFieldType(), false);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    final FieldResult buildResult() throws Exception {
        // Bail out if this field is not a merge field.
        if (!hasValidMergeName())
            return new NoopField(this);

        // The field is marked dirty before the bookmark is resolved, so it stays dirty even when
        // the error result is returned.
        setDirty(true);

        final Bookmark bookmark = FieldTypes.resolveBookmark(this, this.getCodeInfo().getFieldType());
        if (bookmark == null) {
            return new TextField(this, "Error! Bookmark not defined.");
        }

        // updateBookmarkField sets this flag. Java evaluates arguments left to right, so get()
        // reads it after that call has run.
        final RefBoolean didUsePageRange = new RefBoolean(false);

        return BookmarkFieldHelper.applyBookmarkResult(this, bookmark,
                BookmarkFieldHelper.updateBookmarkField(this, bookmark, false, didUsePageRange), didUsePageRange.get());
    }

    /**
     * Allows access to the name of a field that can be a merge field
     * in cases when the node has not been converted to the proper field type yet.
     */
    @Override
    @ReservedForInternalUse
    @Deprecated
    public String getMergeFieldName() throws Exception {
        return this.getCodeInfo().getFieldType();
    }

    /**
     * Advertises that, unlike the regular FieldCode, this node can work like a merge field.
     */
    @Override
    @ReservedForInternalUse
    @Deprecated
    public boolean canWorkAsMergeField() {
        return true;
    }

    /**
     * Advertises that, like other merge fields, this field requires a merge value.
     */
    @Override
    @ReservedForInternalUse
    @Deprecated
    public boolean isMergeValueRequired() {
        return true;
    }

    /**
     * Determines whether this field uses a name that makes it possible
     * for the field to be used as merge field.
     */
    final boolean hasValidMergeName() throws Exception {
        return matchesMergeType(getCodeInfo().getFieldType(), getType());
    }

    /**
     * Determines whether the nodes represent (or can represent) a valid merge field.
     */
    static boolean isMergeFieldCode(FieldStart start, FieldChar end) {
        String nodesContent = FieldResultReader.readText(start, end);
        return matchesMergeType(nodesContent, start.getFieldType());
    }

    /**
     * Field type 2 is compared as 0. The name must then match the identifier pattern: "Name1"
     * matches, while "1Name" and "First Name" do not.
     */
    private static boolean matchesMergeType(String mergeFieldName, int fieldType) {
        int detectedType = FieldTypes.typeOf(mergeFieldName);

        // Field type 2 is compared as field type 0.
        if (fieldType == 2)
            fieldType = 0;

        // Stop if the field is certainly not a merge field.
        if (detectedType != fieldType)
            return false;

        return IDENTIFIER_PATTERN.matches(mergeFieldName);
    }

    /**
     * The name must consist only of word characters and must not start with a digit.
     */
    private static tika.words.internal.RegexPattern IDENTIFIER_PATTERN = new tika.words.internal.RegexPattern("^(?!\\d)\\w+$");
}
