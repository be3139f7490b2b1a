/*
 * Finds a merge field by name with a visitor that records each field start and separator and, at
 * the field end, resolves the field and compares its name without prefix. findMergeFieldIn
 * searches one subtree, while findNearestMergeField first scans forward from a node through its
 * later siblings and its ancestors' later siblings, then falls back to the whole document. A match
 * is stored in result and the visit returns 2 to end the walk.
 */
package tika.words;

import tika.words.internal.StringUtil;

final class MergeFieldFinder extends DocumentVisitor {
    private String fieldName;
    private FieldStart fieldStart;
    private FieldSeparator fieldSeparator;
    private boolean inMergeField;
    private FieldMergeField result;

    static FieldMergeField findMergeFieldIn(Node node, String fieldName) throws Exception {
        MergeFieldFinder instance = new MergeFieldFinder();
        instance.fieldName = fieldName;
        node.accept(instance);
        return instance.result;
    }

    static FieldMergeField findNearestMergeField(Node node, String fieldName) throws Exception {
        MergeFieldFinder instance = new MergeFieldFinder();
        instance.fieldName = fieldName;
        instance.scanSiblings(node);
        if (instance.result != null) {
            return instance.result;
        }
        // A Document has no wider scope to retry in, so a miss there returns null.
        if (node instanceof Document) {
            return null;
        }
        node.getDocument().accept(instance);
        return instance.result;
    }

    private boolean scanSiblings(Node node) throws Exception {
        while (true) {
            // Visits the node and each later sibling, stopping as soon as accept returns false.
            for (Node sibling = node; sibling != null; sibling = sibling.getNextSibling()) {
                if (!sibling.accept(this)) {
                    return false;
                }
            }
            if (node.getParentNode() == null || node.getParentNode().getNextSibling() == null) {
                return false;
            }
            // Climbs one level per pass: the next pass starts at the parent's next sibling, so
            // nodes before the starting node are not visited.
            node = node.getParentNode().getNextSibling();
        }
    }

    @Override
    public final int visitFieldStart(FieldStart fieldStart) {
        if (!fieldStart.shouldVisit(this)) {
            return 0;
        }
        // Every field start overwrites the flag, so only a field of type 59 opens a capture, and
        // its start is kept for the matching end.
        this.inMergeField = fieldStart.getFieldType() == 59;
        if (this.inMergeField) {
            this.fieldStart = fieldStart;
        }
        return 0;
    }

    @Override
    public final int visitFieldSeparator(FieldSeparator fieldSeparator) {
        if (!fieldSeparator.shouldVisit(this)) {
            return 0;
        }
        if (this.inMergeField) {
            this.fieldSeparator = fieldSeparator;
        }
        return 0;
    }

    @Override
    public final int visitFieldEnd(FieldEnd fieldEnd) throws Exception {
        if (!fieldEnd.shouldVisit(this)) {
            return 0;
        }
        if (this.inMergeField) {
            // Type 59 fields are resolved here as FieldMergeField from the recorded start,
            // separator and this end.
            FieldMergeField mergeField = (FieldMergeField)NodeUtils.resolveField(this.fieldStart, this.fieldSeparator, fieldEnd);
            if (StringUtil.isSameName(mergeField.getFieldNameNoPrefix(), this.fieldName)) {
                this.result = mergeField;
                return 2;
            }
        }
        return 0;
    }

    @Override
    final boolean canVisitChildren() {
        return false;
    }
}
