/*
 * For each Run and structured document tag in a range, replaces the node's run properties with a
 * deep clone of the inline node's run properties, after remapping the node's old properties into
 * that clone with the stored offsets. With no inline node the range is left untouched.
 */
package com.drarorel.tika.asp.words;

import java.util.Iterator;

/**
 * 以内联节点运行属性的副本更新范围内的 Run 和结构化文档标记。
 */
final class InlineRunUpdater implements FieldFormatApplier
{
    private Inline inline;
    private int[] offsets;

    InlineRunUpdater(Inline inline, int[] offsets)
    {
        this.inline = inline;
        this.offsets = offsets;
    }

    /**
     * 为范围中的每个 Run 和结构化文档标记设置新的运行属性。
     * 未设置内联节点时不做任何处理。
     */
    @Override
    public final void apply(CursorRange range)
    {
        if (inline == null)
        {
            return;
        }

        Iterator iterator = range.iterator();
        while (iterator.hasNext())
        {
            Node node = (Node) iterator.next();
            // Nodes of any other type are passed over unchanged.
            switch (node.getNodeType())
            {
                case NodeType.RUN: // Run
                {
                    Run run = (Run) node;
                    run.setRunProperties(remapTarget(run.getRunProperties()));
                    break;
                }

                case NodeType.STRUCTURED_DOCUMENT_TAG: // StructuredDocumentTag
                {
                    StructuredDocumentTag tag = (StructuredDocumentTag) node;
                    tag.setRunAttrs(remapTarget(tag.getRunAttrs()));
                    break;
                }
            }
        }
    }

    // 复制内联节点的运行属性，由给定属性按偏移写入该副本后返回副本。
    private RunAttrCollection remapTarget(RunAttrCollection properties)
    {
        // A new deep clone is taken per node so no two runs or tags end up sharing one property
        // collection.
        RunAttrCollection copy = (RunAttrCollection) inline.getRunProperties().deepClone();
        // remap is invoked on the node's existing properties with the clone as target, so the
        // inline's values form the base and what the node carries is applied through the offsets.
        properties.remap(copy, offsets);
        return copy;
    }
}
