/*
 * Unlinks one field or every field found under a node. All the fields are collected first and then
 * unlinked in collection order. Before the first list-type field is unlinked, the main document's
 * list labels are refreshed once for the whole batch.
 */
package com.drarorel.tika.asp.words;

import java.util.ArrayList;

final class FieldBatchUnlinker
{
    private FieldBatchUnlinker(Document doc)
    {
        this.document = doc;
        this.fields = new ArrayList<>();
    }

    static void unlinkField(Field field) throws Exception
    {
        FieldBatchUnlinker unlinker = new FieldBatchUnlinker(
                field.getStart().getMainDocument());
        unlinker.collectField(field);
        unlinker.unlinkFields();
    }

    static void unlinkNodeFields(Node node) throws Exception
    {
        FieldBatchUnlinker unlinker = new FieldBatchUnlinker(node.getMainDocument());
        // Every field is gathered before any is unlinked, so unlinking cannot change the set being
        // walked.
        for (Field field : FieldMatchingVisitor.collectAllFields(node))
        {
            unlinker.collectField(field);
        }
        unlinker.unlinkFields();
    }

    private void unlinkFields() throws Exception
    {
        for (Field field : this.fields)
        {
            this.unlinkCascade(field);
            // unlinkCascade runs first so the labels are current when the first list field is
            // unlinked.
            field.unlinkIfPossible();
        }
    }

    // List labels are refreshed once, before the first list-type field is unlinked.
    private void unlinkCascade(Field field) throws Exception
    {
        if (this.labelsUpdated) return;
        if (!AutoNumHelper.isListFieldType(field.getType())) return;
        this.document.updateListLabels();
        this.labelsUpdated = true;
    }

    private void collectField(Field field)
    {
        com.drarorel.tika.asp.words.internal.NodeUtils.add(this.fields, field);
    }

    private Document document;
    private ArrayList<Field> fields;
    private boolean labelsUpdated;
}
