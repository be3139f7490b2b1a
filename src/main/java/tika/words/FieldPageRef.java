/*
 * Resolves a page reference to a bookmark named by the first field argument. createResult reports
 * a missing name or bookmark as error text. Otherwise it takes the page value from the update
 * context's page reference resolver and wraps it. It switches to relative wording when \p is set
 * and no numeric format applies. The bookmark's start node is cached in bookmarkStart and looked
 * up again by name whenever the cache is empty or detached.
 */
package tika.words;

/************************************************
 * Represents a page reference to a bookmark.
 ***************************************************/
public class FieldPageRef extends Field implements SwitchedField {
    public FieldPageRef() {
    }

    final boolean isBookmarkValid() throws Exception {
        // True only when a non-empty name resolves to a bookmark start node.
        return !tika.words.internal.StringUtil.isNotEmpty(getBookmarkName()) ? false : getBookmarkStart() != null;
    }

    @Override
    final FieldResult createResult() throws Exception {
        if (!tika.words.internal.StringUtil.isNotEmpty(getBookmarkName())) {
            return new tika.words.TextField(this, "Error! No bookmark name given.");
        }

        tika.words.ResultValue value = getUpdateContext().getPageRefResolver().resolve(this);
        // A missing value becomes error text only when the bookmark itself cannot be found; if the
        // bookmark exists, null is returned instead.
        if (value == null) {
            if (getBookmarkStart() == null) {
                return new tika.words.TextField(this, "Error! Bookmark not defined.");
            }

            return null;
        }

        boolean relativePosition = getInsertRelativePosition();
        // Relative wording needs \p set, no general formats and no \# switch; in that branch the
        // resolved value is cast to IntLiteral.
        if (relativePosition && getFormat().getGeneralFormats().getFormatCount() == 0 && !getFieldCodeInfo().isKnown("\\#")) {
            return new tika.words.StaticFieldResult(this, formatPagePosition((tika.words.IntLiteral) value));
        }

        tika.words.StaticFieldResult result = new tika.words.StaticFieldResult(this, value);
        return result;
    }

    private String formatPagePosition(tika.words.IntLiteral literal) throws Exception {
        // The cast truncates the double, so a value of 3.0 gives page 3.
        int pageNo = (int) literal.asDouble();
        if (isRelativePositionDisabled()) {
            return tika.words.FieldPageRef.formatPageText(pageNo);
        }

        // Compares the page that holds the field with the referenced page; for example, a field on
        // page 2 and a bookmark on page 5 give the text for page 5, not a direction.
        LayoutPage fieldPage = getStart().getMainDocument().getPageLayout().findPageEntity(getStart());
        if (LayoutPage.getPageNumber(fieldPage) != pageNo) {
            return tika.words.FieldPageRef.formatPageText(pageNo);
        }

        Node node = getBookmarkStart();
        FieldStart start = getStart();
        // On the same page the wording follows document order: a bookmark start before the field
        // start reads above, anything else below.
        if (Node.isNodeBefore(node, start)) {
            return "above";
        }

        return "below";
    }

    private static String formatPageText(int pageNo) {
        return tika.words.internal.MessageFormatter.format("on page {0}", Integer.valueOf(pageNo));
    }

    public String getBookmarkName() throws Exception {
        return this.getFieldCodeInfo().lookupName(0);
    }

    public void setBookmarkName(String value) throws Exception {
        this.getFieldCodeInfo().setArgument(0, value);
    }

    public boolean getInsertHyperlink() throws Exception {
        return this.getFieldCodeInfo().isKnown("\\h");
    }

    public void setInsertHyperlink(boolean value) throws Exception {
        this.getFieldCodeInfo().setSwitch("\\h", value);
    }

    public boolean getInsertRelativePosition() throws Exception {
        return this.getFieldCodeInfo().isKnown("\\p");
    }

    public void setInsertRelativePosition(boolean value) throws Exception {
        this.getFieldCodeInfo().setSwitch("\\p", value);
    }

    @Override
    final Section getSection() throws Exception {
        // Null when the bookmark start cannot be resolved; otherwise its ancestor from
        // getAncestor(2), cast to Section.
        return (tika.words.Section) (this.getBookmarkStart() != null ? this.getBookmarkStart().getAncestor(2) : null);
    }

    final Node getBookmarkStart() throws Exception {
        // The cached node is looked up again once it has been removed from the document.
        if (bookmarkStart == null || bookmarkStart.getParentNode() == null) {
            // An empty name or an unknown bookmark returns null but leaves any stale cached node
            // in the field.
            if (!tika.words.internal.StringUtil.isNotEmpty(getBookmarkName())) {
                return null;
            }

            tika.words.Bookmark bookmark = tika.words.FieldTypes.findBookmark(this, getBookmarkName());
            if (bookmark == null) {
                return null;
            }

            bookmarkStart = bookmark.getBookmarkStart();
        }

        return bookmarkStart;
    }

    final void setBookmarkStart(Node value) {
        bookmarkStart = value;
    }

    private Node bookmarkStart;

    private static final tika.words.internal.KeywordTable switchNames = new tika.words.internal.KeywordTable("\\h", "\\p");

    @Override
    @ReservedForInternalUse
    @Deprecated
    public int getSwitchType(String switchName) {
        // Both \h and \p map to type 1; every other name maps to 0.
        switch (switchNames.indexOf(switchName)) {
            case 0:
            case 1:
                return 1;
            default:
                return 0;
        }
    }
}
