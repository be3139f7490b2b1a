/*
 * Updates the document's list labels the first time it runs and does nothing afterwards. Its own
 * class is its target type, so a registry slot keeps at most one.
 */
package com.drarorel.tika.asp.words;

final class ListLabelsUpdate implements TypedInitializer {
    private boolean updated;
    private Document document;

    ListLabelsUpdate(Document document) {
        this.document = document;
    }

    @Override
    public final void initialize() throws Exception {
        if (this.updated) {
            return;
        }

        this.document.updateListLabels();
        this.updated = true;
    }

    @Override
    public final Class getTargetType() {
        return getClass();
    }
}
