/*
 * Receives source and clone node pairs and, for field starts, records work that finishUpdate
 * performs later. Type-83 starts are queued, unless the processed field is of type 13, so their
 * form-field result is written as plain text at the clone. Starts of numbering types are mapped
 * clone to source, so runs built by AutoNumHelper are inserted before each clone. Deleted-revision
 * starts are ignored, and both collections are created lazily, only when first needed.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

final class NestedFieldUpdater implements NodePairVisitor {
    NestedFieldUpdater(Field sourceField) {
        this(sourceField, null);
    }

    NestedFieldUpdater(Field sourceField, NodeHandler nodeHandler) {
        field = sourceField;
        listener = nodeHandler;
    }

    @Override
    public final void handleNode(Node source, Node clone) {
        // Only nodes of type 22 go on; both nodes are then treated as FieldStart.
        if (source.getNodeType() != 22)
            return;

        FieldStart sourceStart = (FieldStart) source;
        if (sourceStart.isDeleteRevision())
            return;

        switch (sourceStart.getFieldType()) {
            case 83:
                // When the processed field is of type 13, type-83 starts are left as they are.
                if (field.getType() == 13)
                    return;

                collectNode(clone);
                break;

            default:
                if (AutoNumHelper.isNumberingField(sourceStart.getFieldType())) {
                    // Each numbering-type start adds an entry mapping the clone to its source.
                    recordReplacement(sourceStart, (FieldStart) clone);
                    break;
                }

                break;
        }
    }

    private void collectNode(Node clone) {
        if (!hasNodes())
            nodesToUpdate = new ArrayList<>();

        CollectionUtil.add(nodesToUpdate, clone);
    }

    private void recordReplacement(FieldStart sourceStart, FieldStart cloneStart) {
        FieldStart previous = null;
        if (!hasReplacements())
            replacements = new HashMap<>();
        else
            previous = CollectionUtil.get(replacements, sourceStart);

        replacements.put(cloneStart, previous != null ? previous : sourceStart);
    }

    @Override
    public final void finishUpdate(FieldRange fieldRange, FieldRange range) throws Exception {
        // Form-field results are written first, then numbering runs are inserted.
        updateCollectedFields();
        applyReplacements();
    }

    private void updateCollectedFields() throws Exception {
        if (!hasNodes())
            return;

        for (Node node : nodesToUpdate) {
            FieldStart fieldStart = (FieldStart) node;
            // Clones no longer inside the document are skipped.
            if (!fieldStart.isOutsideDocument()) {
                fieldStart.getFieldType();
                updateFieldResult(fieldStart);
            }
        }
    }

    private static void updateFieldResult(FieldStart fieldStart) throws Exception {
        FormField formField = fieldStart.resolveFormField();
        // Starts that resolve to no form field are left unchanged.
        if (formField == null)
            return;

        // A new builder on the main document is moved to the start, and the form field's result
        // text is inserted there as plain text.
        DocumentBuilder builder = new DocumentBuilder(fieldStart.getMainDocument());
        builder.moveTo(fieldStart);
        TextInserter.insertPlainText(builder, formField.getResult(), false);
    }

    private void applyReplacements() throws Exception {
        if (!hasReplacements())
            return;

        // HashMap iteration applies the replacements in no fixed order.
        for (Map.Entry<FieldStart, FieldStart> entry : replacements.entrySet()) {
            FieldStart fieldStart = entry.getKey();
            if (!fieldStart.isOutsideDocument()) {
                FieldStart sourceStart = entry.getValue();
                fieldStart.getFieldType();
                moveRunsBefore(sourceStart, fieldStart);
            }
        }
    }

    private void moveRunsBefore(FieldStart source, FieldStart target) throws Exception {
        source.getMainDocument();
        target.getMainDocument();

        // Runs come from AutoNumHelper.buildRuns for the source start and processed field; each
        // goes to the optional listener, then before the target, so their order is kept ahead of
        // it.
        ArrayList<Run> runs = AutoNumHelper.buildRuns(source, field);
        for (Run run : runs) {
            if (listener != null)
                listener.handleRun(run);

            target.getParentNode().insertBefore(run, target);
        }
    }

    private boolean hasNodes() {
        if (nodesToUpdate != null)
            return true;

        return false;
    }

    private boolean hasReplacements() {
        if (replacements != null)
            return true;

        return false;
    }

    private Field field;
    private NodeHandler listener;
    /**
     * Created on the first type-83 start; null means nothing to update.
     */
    private ArrayList<Node> nodesToUpdate;
    /**
     * Keys are clone starts and values the earliest source start each traces back to.
     */
    private HashMap<FieldStart, FieldStart> replacements;
}
