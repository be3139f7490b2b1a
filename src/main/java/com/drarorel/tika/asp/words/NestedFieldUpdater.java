/*
 * Listens while field content is cloned and then merged. It remembers cloned fields of type 83,
 * except when the owning field has type 13, and cloned list-number fields. On merge, the first
 * group gets its form-field result re-inserted, and the second receives runs resolved from its
 * original field start. Deleted-revision field starts are ignored, and both collections are
 * created only when first needed.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.NodeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

final class NestedFieldUpdater implements NodeMergeListener
{
    private Field field;

    private ArrayList<Node> nodeList;

    private HashMap<FieldStart, FieldStart> startMap;

    private NodeCallback listener;

    NestedFieldUpdater(Field field)
    {
        this(field, null);
    }

    NestedFieldUpdater(Field field, NodeCallback listener)
    {
        this.field = field;
        this.listener = listener;
    }

    @Override
    public final void onNodeCloned(Node original, Node clone)
    {
        if (original.getNodeType() != NodeType.FIELD_START)
            return;
        FieldStart fieldStart = (FieldStart)original;
        if (fieldStart.isDeleteRevision())
            return;
        switch (fieldStart.getFieldType())
        {
            case 83:
                if (field.getType() != 13)
                    addNodeToList(clone);
                break;
            default:
                if (AutoNumHelper.isListFieldType(fieldStart.getFieldType()))
                    recordStart(fieldStart, (FieldStart)clone);
        }
    }

    private void addNodeToList(Node node)
    {
        if (!hasNodeList())
            nodeList = new ArrayList<>();
        NodeUtils.add(nodeList, node);
    }

    private void recordStart(FieldStart originalStart, FieldStart clonedStart)
    {
        FieldStart oldStart = null;
        // Clone chains map back to the first original: if the original was itself a recorded
        // clone, its stored original is reused. For example, A cloned to B and then B to C records
        // C→A.
        if (!hasStartMap()) startMap = new HashMap<>();
        else oldStart = NodeUtils.<FieldStart, FieldStart>lookup(startMap, originalStart);
        startMap.put(clonedStart, oldStart != null ? oldStart : originalStart);
    }

    @Override
    public final void onMerge(CursorRange originalRange, CursorRange clonedRange) throws Exception
    {
        updateNodeList();
        updateStartMap();
    }

    private void updateNodeList() throws Exception
    {
        if (!hasNodeList()) return;
        for (Node node : nodeList)
        {
            FieldStart start = (FieldStart)node;
            // Clones that were detached from the document after cloning are skipped.
            if (start.isOrphaned()) continue;
            start.getFieldType();
            updateFieldResult(start);
        }
    }

    private static void updateFieldResult(FieldStart start) throws Exception
    {
        FormField field = start.getFormField();
        // A start without a form field gets nothing inserted.
        if (field == null) return;
        DocumentBuilder builder = new DocumentBuilder(start.getMainDocument());
        // The builder is positioned at the cloned start before the form field's result is inserted
        // as plain text.
        builder.moveTo(start);
        FieldTextInserter.insertPlainText(builder, field.getResult(), false);
    }

    private void updateStartMap() throws Exception
    {
        if (!hasStartMap()) return;
        for (Map.Entry<FieldStart, FieldStart> pair : startMap.entrySet())
        {
            FieldStart start = pair.getKey();
            if (start.isOrphaned()) continue;
            FieldStart origStart = pair.getValue();
            start.getFieldType();
            moveRuns(origStart, start);
        }
    }

    private void moveRuns(FieldStart originalStart, FieldStart clonedStart) throws Exception
    {
        originalStart.getMainDocument();
        clonedStart.getMainDocument();
        for (Run run : AutoNumHelper.resolveRuns(originalStart, field))
        {
            // Each resolved run goes to the listener first and is then inserted just before the
            // cloned start, so the runs keep their resolved order ahead of it.
            if (listener != null)
                listener.walk(run);
            clonedStart.getParentNode().insertBefore(run, clonedStart);
        }
    }

    private boolean hasNodeList()
    {
        return nodeList != null;
    }

    private boolean hasStartMap()
    {
        return startMap != null;
    }
}
