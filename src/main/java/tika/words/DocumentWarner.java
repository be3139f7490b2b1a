package tika.words;

/** Sends warning callbacks about elements in the document. */
abstract class DocumentWarner {
    /** Creates a warner for the given document. */
    protected DocumentWarner(Document document) {
        this.document = document;
    }

    /** Sends a warning callback about the document. */
    final void warnAt(int unsupportedType, String message) {
        // No WarningInfo is built when the document has no callback. The source index comes from
        // the subclass.
        if (document.getWarningCallback() != null)
            document.getWarningCallback().warning(new WarningInfo(unsupportedType, getWarningSource(), message));
    }

    /** Returns the warning source index of the element for a warning. */
    protected abstract int getWarningSource();

    private Document document;
}
