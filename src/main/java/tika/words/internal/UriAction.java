/*
 * Writes a URI action whose target is escaped at construction when asked; encodeUri is also used
 * by LaunchAction when it builds its script.
 */
package tika.words.internal;

final class UriAction extends Action {
    private String uri;

    UriAction(String uri, boolean escapeUri) {
        // A null URI fails here at construction, not later when the action is written.
        if (uri == null)
            throw new NullPointerException("uri");
        this.uri = encodeUri(uri, escapeUri);
    }

    @Override
    final String getActionType() {
        return "URI";
    }

    @Override
    final void writeEntries(PdfWriter writer) throws Exception {
        writer.writeStringEntry("/URI", this.uri, true);
    }

    static String encodeUri(String uri, boolean escapeUri) {
        if (!escapeUri) {
            return uri;
        }
        return FileNameUtils.escapeUri(uri);
    }
}
