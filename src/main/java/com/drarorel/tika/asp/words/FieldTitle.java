package com.drarorel.tika.asp.words;

/**
 * Represents the TITLE field.
 */
public class FieldTitle extends Field
{

    @Override
    final FieldCommand createResult() throws Exception{
        // Updating this field can also overwrite the document's Title property.
        return new TextFieldCommand(this, getOrSetTitle(this.getStart().getMainDocument(), this.getFieldCodeInfo()));
    }

    /**
     * Sets the document title from the first argument when one is given, then returns the document title.
     */
    private static String getOrSetTitle(Document document, FieldValueSource source) throws Exception {
        BuiltInDocumentProperties builtInDoc = document.getBuiltInDocumentProperties();

        String newTitle = source.resolveName(0);
        // Only a null argument leaves the title untouched. An empty string still replaces it.
        if (newTitle != null)
            builtInDoc.setTitle(newTitle);
        return builtInDoc.getTitle();
    }

    /**
     * Gets the new document title.
     */
    public String getText() throws Exception {
        return this.getFieldCodeInfo().resolveName(0);
    }

    /**
     * Sets the new document title.
     */
    public void setText(String value) throws Exception {
        this.getFieldCodeInfo().setArgumentAt(0, value);
    }

    /**
     * The factory runs the same set-then-get logic, so building a value through it also changes
     * the title.
     */
    static ResultFactory factory = new Factory();

    static final class Factory implements ResultFactory {
        private Factory() {}

        @Override
        public final Value build(Document document, FieldValueSource source) throws Exception {
            return new StringResult(getOrSetTitle(document, source));
        }
    }
}
