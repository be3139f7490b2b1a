/*
 * Searches a node tree for the merge field with a given name, comparing names without their
 * prefix. While visiting, it tracks the start and separator of each merge field; at the field's
 * end it builds the field object and, on a match, keeps it and returns 2 to halt traversal. findIn
 * searches the subtree of a node, while findFrom walks forward from a node and falls back to the
 * whole document.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.MessageFormatter;

import com.drarorel.tika.asp.words.internal.StringUtil2;

final class MergeFieldFinder extends DocumentVisitor
{
    static FieldMergeField findIn(Node node, String fieldName) throws Exception {
        MergeFieldFinder finder = new MergeFieldFinder();
        finder.mMergeFieldName = fieldName;

        node.accept(finder);
        return finder.mMergeField;
    }

    static FieldMergeField findFrom(Node node, String fieldName) throws Exception {
        MergeFieldFinder finder = new MergeFieldFinder();
        finder.mMergeFieldName = fieldName;

        // A match at or after the node wins; otherwise the whole document is searched, which can
        // also find fields that come before it.
        finder.walkFrom(node);
        if (finder.mMergeField != null) return finder.mMergeField;

        if (node instanceof Document) return null;

        node.getDocument().accept(finder);
        return finder.mMergeField;
    }

    private boolean walkFrom(Node node) throws Exception {
        Node child = node;

        while (true)
        {
            while (child != null)
            {
                if (child.accept(this))
                {
                    child = child.getNextSibling();
                }
                else
                {
                    return false;
                }
            }

            // Once the siblings run out, the walk climbs one level and the parent's next sibling
            // becomes the new starting point; it ends when there is no parent or no such sibling.
            if (node.getParentNode() == null || node.getParentNode().getNextSibling() == null)
            {
                return false;
            }

            node = node.getParentNode().getNextSibling();
            child = node;
        }
    }

    @Override
    final boolean isVisitable() { return false; }

    @Override
    public final int visitFieldStart(FieldStart fieldStart) {
        if (!fieldStart.shouldAccept(this)) return 0;

        // Field type 59 marks a merge field; any other field start clears the flag, so the
        // separators and ends that follow are ignored until the next merge field starts.
        mInMergeField = fieldStart.getFieldType() == 59;
        if (mInMergeField) mFieldStart = fieldStart;

        return 0;
    }

    @Override
    public final int visitFieldSeparator(FieldSeparator fieldSeparator) {
        if (!fieldSeparator.shouldAccept(this)) return 0;

        if (mInMergeField) mFieldSeparator = fieldSeparator;

        return 0;
    }

    @Override
    public final int visitFieldEnd(FieldEnd fieldEnd) throws Exception {
        if (!fieldEnd.shouldAccept(this)) return 0;

        if (mInMergeField)
        {
            FieldMergeField field = (FieldMergeField)NodeUtils.createField(mFieldStart, mFieldSeparator, fieldEnd);
            if (MessageFormatter.areEqual(field.getFieldNameNoPrefix(), mMergeFieldName))
            {
                mMergeField = field;
                // stop the traversal
                return 2;
            }
        }

        return 0;
    }

    private String mMergeFieldName;
    private boolean mInMergeField;
    private FieldStart mFieldStart;
    private FieldSeparator mFieldSeparator;
    private FieldMergeField mMergeField;
}
