/*
 * Walks a document's regions and, for each list ID, records which list object serves each region
 * nesting level. The first paragraph of a list at a level claims the original list for that level.
 * A later paragraph at the same level that carries property 1643 gets a new copy, which replaces
 * the slot so the following paragraphs at that level continue on the copy. A paragraph is
 * re-pointed only when the resolved list's ID differs from its own.
 */
package tika.words;

import tika.words.internal.FloatArrayMap;
import tika.words.internal.LevelTracker;

/**
 * Assigns a list to each region nesting level; a paragraph that carries a list override
 * property gets its own copy of the list once the level already has one.
 */
final class ListUnifyVisitor extends RegionVisitor {
    static void apply(Document document) throws Exception {
        document.accept(new ListUnifyVisitor());
    }

    private ListUnifyVisitor() {
    }

    @Override
    protected final void beginSection(int region) {
        levelTracker.enter(region);
    }

    @Override
    protected final void endSection() {
        levelTracker.leave();
    }

    @Override
    public final int visitParagraphStart(Paragraph paragraph) {
        int listId = paragraph.getListFormat().getListId();
        // List ID 0 marks a paragraph outside any list, so it is left untouched.
        if (listId == 0) {
            return 0;
        }
        List list = resolveList(paragraph, wrapList(paragraph.getListFormat().getList()));
        if (list.getListId() != listId) {
            paragraph.getListFormat().setList(list);
        }
        // Property 1643 is removed from each list paragraph, whether or not a copy was made.
        paragraph.getParagraphProps().remove(1643);
        return 0;
    }

    private ListEntry wrapList(List list) {
        int listId = list.getListId();
        // One entry per list ID, so every paragraph of that list shares the same per-level slots.
        ListEntry entry = listWrappers.get(listId);
        if (entry == null) {
            entry = new ListEntry(list);
            listWrappers.add(listId, entry);
        }
        return entry;
    }

    private List resolveList(Paragraph paragraph, ListEntry entry) {
        paragraph.getListFormat().getListId();
        entry.getList().getListId();
        List[] listsByLevel = entry.getListsByLevel();
        // The tracker's current level indexes an array sized by RegionVisitor.defaultLevel.
        List targetList = listsByLevel[levelTracker.getCurrentLevel()];
        if (targetList == null) {
            targetList = entry.getList();
            listsByLevel[levelTracker.getCurrentLevel()] = targetList;
        } else {
            boolean hasOverride = paragraph.getParagraphProps().get(1643) != null;
            if (hasOverride) {
                // The copy is made from the entry's original list, not from the list currently in
                // the slot.
                targetList = paragraph.getDocument().getLists().copyList(entry.getList(), false);
                listsByLevel[levelTracker.getCurrentLevel()] = targetList;
            }
        }
        return targetList;
    }

    private FloatArrayMap<ListEntry> listWrappers = new FloatArrayMap<ListEntry>();
    private LevelTracker levelTracker = new LevelTracker();

    static final class ListEntry {
        ListEntry(List list) {
            this.list = list;
        }

        final List getList() {
            return list;
        }

        final List[] getListsByLevel() {
            return listsByLevel;
        }

        private List list;
        private List[] listsByLevel = new List[RegionVisitor.defaultLevel];
    }
}
