/*
 * Turns a run of list paragraphs, fed in order through update, into nested list nodes under the
 * container. Three stacks of equal length hold, for each open level, the level number, its
 * Paragraph3 list and its latest Section item; body is the item of the last paragraph placed. For
 * example, the levels 0, 1, 1, 0 make a list with item A and then a nested list in A with items B
 * and C. The last level 0 pops the nested list and adds item D after A.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.CompositeNode;
import com.drarorel.tika.asp.words.internal.Paragraph3;
import com.drarorel.tika.asp.words.internal.Section;

import java.util.ArrayList;

/**
 * Builds the list structure of consecutive list paragraphs inside the container: a list node per
 * list level, with one item node per paragraph, a deeper level nested in the item before it. The
 * text of the paragraph goes into its item, the list body.
 */
final class OutlineLevelTracker
{
    OutlineLevelTracker(CompositeNode container)
    {
        this.container = container;
    }

    /**
     * Ends the running list: the next list paragraph starts a new one.
     */
    final void reset()
    {
        levels.clear();
        lists.clear();
        items.clear();
        listId = 0;
        body = null;
    }

    /**
     * Places the paragraph: a paragraph that is not in a list ends the running list; a list
     * paragraph gets a new item in the list of its level, which is opened when needed.
     */
    final void update(ParagraphLayoutEntity paragraph)
    {
        LayoutParagraphFormat format = (LayoutParagraphFormat) paragraph.getParagraph().getFrameProps();
        // A paragraph without a list level, or with list id 0, counts as plain text and closes
        // every open list.
        if (!format.hasListLevel() || paragraph.getListId() == 0)
        {
            reset();
            return;
        }

        // Another list starts a list of its own.
        if (paragraph.getListId() != listId)
        {
            reset();
            listId = paragraph.getListId();
        }

        int level = paragraph.getListLevel();

        // Lists of deeper levels end.
        while (!levels.isEmpty() && levels.get(levels.size() - 1) > level)
            pop();

        // After deeper levels are popped, a new list opens when the stack is empty or its top is
        // shallower; the levels 0, 2, 1 thus nest the level 1 list in the item of level 0, not in
        // the popped level 2 list.
        if (levels.isEmpty() || levels.get(levels.size() - 1) < level)
        {
            Paragraph3 list = new Paragraph3();
            // A deeper list is nested in the item before it.
            CompositeNode parent = items.isEmpty() || items.get(items.size() - 1) == null ? container : items.get(items.size() - 1);
            parent.appendChild(list);
            levels.add(level);
            lists.add(list);
            // The null placeholder keeps the three stacks the same length until the item below
            // replaces it.
            items.add(null);
        }

        Section item = new Section();
        lists.get(lists.size() - 1).appendChild(item);
        items.set(items.size() - 1, item);
        body = item;
    }

    /**
     * True while a list paragraph is being placed.
     */
    final boolean hasList()
    {
        return body != null;
    }

    /**
     * The item that the current list paragraph is written into.
     */
    final CompositeNode getListBody()
    {
        return body;
    }

    private void pop()
    {
        levels.remove(levels.size() - 1);
        lists.remove(lists.size() - 1);
        items.remove(items.size() - 1);
    }

    private final CompositeNode container;
    private final ArrayList<Integer> levels = new ArrayList<Integer>();
    private final ArrayList<Paragraph3> lists = new ArrayList<Paragraph3>();
    private final ArrayList<Section> items = new ArrayList<Section>();
    private int listId;
    private Section body;
}
