/*
 * Unlinks fields as one batch tied to the main document of the given field or node. A static entry
 * point gathers either one field or every field found under a node into the list, and unlinkFields
 * then unlinks them in collection order. Before the first list-numbering field is unlinked, the
 * document's list labels are refreshed. The listLabelsUpdated flag limits that refresh to once per
 * batch.
 */
package com.drarorel.tika.asp.words;

import java.util.ArrayList;

final class FieldUnlinker {
    private Document document;
    private ArrayList<Field> fields;
    private boolean listLabelsUpdated;

    private FieldUnlinker(Document document) {
        this.document = document;
        fields = new ArrayList<Field>();
    }

    static void unlinkField(Field field) throws Exception {
        Document document = field.getStart().getMainDocument();
        FieldUnlinker unlinker;

        (unlinker = new FieldUnlinker(document)).collectField(field);
        unlinker.unlinkFields();
    }

    static void unlinkNodeFields(Node node) throws Exception {
        Document document = node.getMainDocument();
        FieldUnlinker unlinker = new FieldUnlinker(document);

        // All fields are collected before any is unlinked, so no unlinking happens while the
        // node's fields are still being gathered.
        for (Field field : FieldMatchingVisitor.collectAllFields(node))
            unlinker.collectField(field);
        unlinker.unlinkFields();
    }

    private void unlinkFields() throws Exception {
        for (Field field : fields) {
            // Labels are refreshed before each unlink, so numbering fields are unlinked with current
            // labels.
            updateListLabels(field);
            field.unlinkIfPossible();
        }
    }

    // List labels are refreshed once, before the first numbering field is unlinked.
    private void updateListLabels(Field field) throws Exception {
        if (listLabelsUpdated)
            return;
        if (!AutoNumHelper.isListFieldType(field.getType()))
            return;
        document.updateListLabels();
        listLabelsUpdated = true;
    }

    private void collectField(Field field) {
        com.drarorel.tika.asp.words.internal.NodeUtils.add(fields, field);
    }
}
