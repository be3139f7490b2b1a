/*
 * Writes a JavaScript action whose /JS entry holds the script set through setScript, which
 * subclasses call to build specific actions.
 */
package tika.words.internal;

class JavaScriptAction extends Action {
    private String script;

    @Override
    final String getActionType() {
        return "JavaScript";
    }

    @Override
    final void writeEntries(PdfWriter writer) throws Exception {
        writer.writeStringEntry("/JS", this.script, true);
    }

    final void setScript(String v) {
        this.script = v;
    }
}
