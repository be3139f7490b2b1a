/*
 * Walks the document and gives every list paragraph a list chosen per nesting depth. Lists are
 * grouped by id in ListHolder objects, each keeping one list per depth; the first paragraph seen
 * at a depth fixes that slot to the original list, and a paragraph carrying property 1643 gets a
 * fresh copy that later paragraphs at that depth then share.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.IdMap2;
import com.drarorel.tika.asp.words.internal.IntStack;

/**
  Assigns lists to paragraphs per nesting scope, copying a list where a paragraph
  is marked as an outer nested list.
 */
final class ListNormalizer extends ScopeVisitor
{
    /**
      Normalizes the lists of all paragraphs in the document.
     */
    /*internal*/ static void normalize(Document document)
        throws Exception
    {
        document.accept(new ListNormalizer());
    }

    private ListNormalizer()
    {
    }

    @Override
    public final int visitParagraphStart(Paragraph paragraph)
    {
        int listId = paragraph.getListFormat().getListId();
        if (listId == 0)
            return VisitorAction.CONTINUE;

        // Holders are keyed by the paragraph's list id, so paragraphs of the same list share the
        // depth slots.
        List list = resolveList(paragraph, getListHolder(paragraph.getListFormat().getList()));
        if (list.getListId() != listId)
            paragraph.getListFormat().setList(list);

        // The marker is dropped once read, so it does not stay on the paragraph.
        paragraph.getParagraphProperties().remove(1643);
        
        return VisitorAction.CONTINUE;
    }

    @Override
    protected final void pushScope(int count)
    {
        // The depth read by resolveList is the value on top of this stack, so a scope must have
        // been pushed before its paragraphs are visited.
        mLevelStack.push(count);
    }

    @Override
    protected final void popScope()
    {
        mLevelStack.pop();
    }

    private ListHolder getListHolder(List list)
    {
        int listId = list.getListId();
        ListHolder listHolder = mListHolders.get(listId);
        if (listHolder == null)
        {
            listHolder = new ListHolder(list);
            mListHolders.put(listId, listHolder);
        }

        return listHolder;
    }

    private List resolveList(Paragraph paragraph, ListHolder listHolder)
    {
        paragraph.getListFormat().getListId();
        listHolder.getList().getListId();

        List[] levelLists = listHolder.getLevelLists();
        // Slots are indexed by depth value, not by scope instance, and popScope does not clear
        // them, so separate scopes of equal depth share one list.
        List level = levelLists[mLevelStack.peek()];
        if (level == null)
        {
            level = listHolder.getList();
            levelLists[mLevelStack.peek()] = level;
        }
        else
        {
            // A marked paragraph at an already used depth starts a new copy, which replaces the
            // slot so later unmarked paragraphs at that depth continue it.
            boolean outerNestedList = paragraph.getParagraphProperties().get(1643) != null;

            if (outerNestedList)
            {
                level = paragraph.getDocument().getLists().copyList(listHolder.getList(), false);
                levelLists[mLevelStack.peek()] = level;
            }
        }

        return level;
    }

    private IdMap2<ListHolder> mListHolders = new IdMap2<ListHolder>();
    private IntStack mLevelStack = new IntStack();

    /*internal*/ static final class ListHolder
    {
        /*internal*/ ListHolder(List list)
        {
            mList = list;
        }

        /*internal*/ final List getList()
        {
            return mList;
        }

        /*internal*/ final List[] getLevelLists()
        {
            return mLevelLists;
        }

        private List mList;
        private List[] mLevelLists = new List[ScopeVisitor.levelCount];
    }
}
