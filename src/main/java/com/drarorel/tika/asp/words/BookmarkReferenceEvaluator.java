/*
 * Evaluates a bookmark reference in a field formula. Each call looks up the named bookmark for the
 * context's field and reads its text. The text becomes a number when it parses as one, and
 * otherwise a string.
 */
package com.drarorel.tika.asp.words;

final class BookmarkReferenceEvaluator implements Converter
{
    BookmarkReferenceEvaluator(final FieldFormulaContext fieldSource, final String bookmarkName) {
        this.fieldSource = fieldSource;
        this.bookmarkName = bookmarkName;
    }

    @Override
    public final Value convert(final ValueStack valueRequest) throws Exception {
        if (this.getBookmark() == null)
            return ErrorValue.undefinedBookmark(this.bookmarkName);
        final String text = this.getBookmark().readText(true);
        final NumberValue number;
        if ((number = NumberValue.parse(text)) != null)
            return number;
        // When the text is not numeric and the context field's type is 34, the result is 0 instead
        // of the text.
        if (this.fieldSource.getField().getType() == 34)
            return new NumberValue(0.0);
        return new StringResult(text);
    }

    private Bookmark getBookmark() throws Exception {
        return FieldTypes.findBookmark(this.fieldSource.getField(), this.bookmarkName);
    }

    private FieldFormulaContext fieldSource;
    private String bookmarkName;
}
