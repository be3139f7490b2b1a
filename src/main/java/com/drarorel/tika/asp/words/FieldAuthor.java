package com.drarorel.tika.asp.words;

/**
 * Represents the AUTHOR field.
 *
 * Displays the document's author, as retrieved from the document properties.
 * */
public class FieldAuthor extends Field {
    /// <summary>
    /// Creates a new AUTHOR field.
    /// </summary>
    public FieldAuthor() {
    }

    @Override
    final FieldCommand createResult() throws Exception {
        // Resolving also writes the author back into the built-in document properties.
        String text = resolveAuthor(getStart().getMainDocument(), getFieldCodeInfo());
        return new TextFieldCommand(this, text);
    }

    
    /**
     * The author is written back only when one was found. Even a fallback default author is then
     * stored in the document properties.
     */
    private static String resolveAuthor(Document document, FieldValueSource source) throws Exception {
        String author = readAuthor(document, source);

        if (author != null) {
            storeAuthor(document, author);
        }

        return author;
    }

    
    private static void storeAuthor(Document document, String newAuthor) {
        BuiltInDocumentProperties properties = document.getBuiltInDocumentProperties();
        properties.setAuthor(newAuthor);
    }


    
    /**
     * An Author property without text counts as absent. The final fallback, the default author
     * from the field options, may be null.
     */
    private static String readAuthor(Document document, FieldValueSource source) throws Exception {
        String author;

        // Field parameter has the highest priority.
        author = source.resolveName(0);
        if (author != null) return author;

        // Then the built-in document properties.
        BuiltInDocumentProperties properties = document.getBuiltInDocumentProperties();
        if (!com.drarorel.tika.asp.words.internal.StringUtil2.isNotEmpty(properties.getAuthor())) {
            // Otherwise fall back to the default author from the field options.
            return document.getFieldOptions().getDefaultDocumentAuthor();
        }
        return properties.getAuthor();
    }

    /**
     * Gets the author name.
     */
    public String getAuthorName() throws Exception {
        return getFieldCodeInfo().resolveName(0);
    }

    /**
     * Sets the author name.
     */
    public void setAuthorName(String value) throws Exception {
        getFieldCodeInfo().setArgumentAt(0, value);
    }


    /**
     * Builds the same resolved author as createResult, including the write-back to the document
     * properties.
     */
    static ResultFactory factory = new AuthorFactory();
    static final class AuthorFactory implements ResultFactory {
        private AuthorFactory() {
        }

        @Override
        public final Value build(Document doc, FieldValueSource source) throws Exception {
            return new StringResult(resolveAuthor(doc, source));
        }
    }
}
