/*
 * Filters paragraphs. accept removes a paragraph at once and returns true, unless the paragraph
 * holds a bookmark start or end. Such paragraphs are kept, return false and are queued, and reset
 * later removes each queued one that still has a parent.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.NodeUtils;

import java.util.ArrayList;

/**
 * 移除段落；满足 isExcluded 的段落先被收集，在 reset 中再移除。
 */
class ParagraphRemover implements ParagraphFilter
{
    @Override
    public final boolean accept(Paragraph paragraph)
    {
        if (isExcluded(paragraph))
        {
            NodeUtils.addItem(collected, (Object) paragraph);
            return false;
        }

        paragraph.remove();
        return true;
    }

    @Override
    public final void reset()
    {
        for (Paragraph paragraph : collected)
        {
            // Skips paragraphs already detached since they were queued. The list is not cleared
            // here, so a second reset meets the same entries, and this check keeps it from
            // removing them again.
            if (paragraph.getParentNode() != null)
            {
                paragraph.remove();
            }
        }
    }

    /**
     * 段落含有类型 9 或 10 的子节点时返回 true。
     */
    protected boolean isExcluded(Paragraph paragraph)
    {
        return paragraph.getChild(NodeType.BOOKMARK_START, 0, true) != null
                || paragraph.getChild(NodeType.BOOKMARK_END, 0, true) != null;
    }

    private final ArrayList<Paragraph> collected = new ArrayList<>();
}
