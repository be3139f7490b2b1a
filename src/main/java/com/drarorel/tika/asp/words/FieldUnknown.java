/*
 * Treats a field whose code is a single word as a reference to a bookmark of that name, and
 * rebuilds its result from that bookmark. Any other code gives no result. isMergeField gates both
 * getFieldKind and createResult, and both pass the raw field code on to FieldBookmarkHelper.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.RegexPattern;
import com.drarorel.tika.asp.words.ref.RefBoolean;

/**
 * Represents a field that does not have its own semantics.
 */
public class FieldUnknown extends Field implements MailMergeField {

    @Override
    final int getFieldKind() throws Exception {
        if (!isMergeField())
            return 0;

        return FieldBookmarkHelper.resolveBookmarkState(this, this.getFieldCodeInfo().getCode(), false);
    }

    @Override
    final FieldCommand createResult() throws Exception{
        if (!isMergeField())
            return new NoOpCommand(this);

        ensureSeparator(true);

        Bookmark bookmark = FieldTypes.findBookmark(this, this.getFieldCodeInfo().getCode());
        if (bookmark == null)
            return new TextWriteCommand(this, "Error! Bookmark not defined.");

        RefBoolean result = new RefBoolean(false);

        // Java evaluates arguments left to right, so insertBookmarkParagraph fills result before
        // result.get() reads it.
        return FieldBookmarkHelper.updateBookmarkField(this, bookmark, FieldBookmarkHelper.insertBookmarkParagraph(this, bookmark, false, result), result.get());
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public String getMergeFieldName() throws Exception {
        return this.getFieldCodeInfo().getCode();
    }


    @Override
    @ReservedForInternalUse
    @Deprecated
    public boolean canWorkAsMergeField() {
        return true;
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public boolean isMergeValueRequired() {
        return true;
    }

    final boolean isMergeField() throws Exception {
        return isMergeFieldName(this.getFieldCodeInfo().getCode(), this.getType());
    }

    static boolean isMergeFieldStart(FieldStart start, FieldChar fc) {
        return isMergeFieldName(FieldCodeTokenizer.evaluateText(start, fc), start.getFieldType());
    }

    private static boolean isMergeFieldName(String code, int fieldType) {
        // The code's own type must equal the field type, except that a fieldType of 2 is compared
        // as 0.
        if (FieldTypes.typeOf(code) != (fieldType == 2 ? 0 : fieldType))
            return false;

        return namePattern.isMatch(code);
    }

    /**
     * Matches one or more word characters that do not start with a digit: "Total" matches, but
     * "2Total" and "Grand Total" do not.
     */
    private static RegexPattern namePattern = new RegexPattern("^(?!\\d)\\w+$");

}
