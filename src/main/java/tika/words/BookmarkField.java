/*
 * Sets a field's result to a value and wraps that result in a bookmark of the given name. apply
 * does nothing unless the name has text and a value exists. A bookmark of that name found for the
 * field is removed first. A value with no range is written as plain text, while a value with a
 * range has its content formatted in at the field end. The new start goes right after the
 * separator and the new end right before the field end, so the bookmark spans the result.
 */
package tika.words;

final class BookmarkField extends FieldResult {
    private String bookmarkName;
    private ContentProvider bookmarkValue;

    BookmarkField(Field field, String name, String value) {
        // A null value stays null, which makes apply skip the field entirely.
        this(field, name, value == null ? null :
                new FieldValueHolder(new StringResult(value)));
    }

    BookmarkField(Field field, String bookmarkName, ContentProvider bookmarkValue) {
        super(field);
        this.bookmarkName = bookmarkName;
        this.bookmarkValue = bookmarkValue;
    }

    @Override
    final void apply() throws Exception {
        if (tika.words.internal.StringUtil.hasText(bookmarkName) &&
                bookmarkValue != null) {
            Bookmark bookmark;

            if ((bookmark = FieldTypes.findBookmark(getField(), bookmarkName)) != null)
                bookmark.remove();

            FieldRange range;

            if ((range = bookmarkValue.getRange()) == null) {
                String text = bookmarkValue.getContent().asString();
                FieldResultSetter setter;

                (setter = new FieldResultSetter(getField(), text, false)).updateFieldResult();
            } else {
                getField().remove(1);
                getField().setKeepResult(true);
                RangeFormatter.formatNodeWith(range, getField().getEnd(), new FieldAwareRunProcessor(range, true),
                        null, 7);
            }

            BookmarkStart start = new BookmarkStart(getDocument(), bookmarkName);

            getField().getSeparator().getParentParagraph().insertAfter(start, getField().getSeparator());

            BookmarkEnd end = new BookmarkEnd(getDocument(), bookmarkName);

            getField().getEnd().getParentParagraph().insertBefore(end, getField().getEnd());
        }
    }
};
