/*
 * Replaces a field's result with a value and wraps that result in a bookmark of the given name,
 * removing any bookmark that already has the name. A plain value is written as text through
 * FieldResultSetter. A value backed by a document range is moved to the field end after the field
 * is cleared and given a separator. The bookmark start goes right after the separator and the end
 * right before the field end, so the bookmark spans the result.
 */
package com.drarorel.tika.asp.words;

final class BookmarkCommand extends FieldCommand
{
    BookmarkCommand(Field field, String name, String value)
    {
        // A null string gives a null source, which makes execute do nothing.
        this(field, name, value == null ? null : new FieldResultWrapper(new StringResult(value)));
    }

    BookmarkCommand(Field field, String name, ExprHolder value)
    {
        super(field);
        this.bookmarkName = name;
        this.source = value;
    }

    @Override
    final void execute() throws Exception
    {
        // Nothing happens when the name is null or empty or when there is no source.
        if (com.drarorel.tika.asp.words.internal.StringUtil2.isNotEmpty(this.bookmarkName) && this.source != null)
        {
            Bookmark bookmark;
            if ((bookmark = FieldTypes.findBookmark(this.getField(), this.bookmarkName)) != null)
            {
                // The old bookmark is removed before the new markers are added, so only one
                // bookmark ends up with this name.
                bookmark.remove();
            }
            CursorRange fieldRange;
            if ((fieldRange = this.source.getRange()) == null)
            {
                String s = this.source.getValue().asString();
                FieldResultSetter fieldResultSetter = new FieldResultSetter(this.getField(), s, false);
                fieldResultSetter.execute();
            }
            else
            {
                // The range case clears area 1 of the field and ensures a separator exists. Then
                // it relocates the source range's nodes to the field end.
                this.getField().remove(1);
                this.getField().ensureSeparator(true);
                NodeRelocator.relocate(fieldRange, this.getField().getEnd(), new FieldAwareNodeVisitor(fieldRange, true), null, 7);
            }
            BookmarkStart bookmarkStart = new BookmarkStart(this.getDocument(), this.bookmarkName);
            this.getField().getSeparator().getParentParagraph().insertAfter(bookmarkStart, this.getField().getSeparator());
            BookmarkEnd bookmarkEnd = new BookmarkEnd(this.getDocument(), this.bookmarkName);
            this.getField().getEnd().getParentParagraph().insertBefore(bookmarkEnd, this.getField().getEnd());
        }
    }

    private String bookmarkName;
    private ExprHolder source;
}
