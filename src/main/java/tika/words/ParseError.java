/*
 * Holds an error message together with the settings and bookmark it refers to; hasError depends
 * only on the message being non-null.
 */
package tika.words;

final class ParseError
{
    private String errorMessage;
    private IndexSettings source;
    private Bookmark bookmark;
    
    /**
     * Leaves every field null, so hasError reports false.
     */
    public ParseError() {
    }
    
    ParseError(final String errorMessage, final IndexSettings source, final Bookmark bookmark) {
        this.errorMessage = errorMessage;
        this.source = source;
        this.bookmark = bookmark;
    }
    
    final boolean hasError() {
        return this.errorMessage != null;
    }
    
    final String getErrorMessage() {
        return this.errorMessage;
    }
    
    final IndexSettings getSource() {
        return this.source;
    }
    
    final Bookmark getBookmark() {
        return this.bookmark;
    }
}
