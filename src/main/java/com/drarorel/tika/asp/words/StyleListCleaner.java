/*
 * Removes unused styles, lists and list definitions, and can merge duplicate styles. As a
 * StyleApplyingVisitor it receives the properties of each run, paragraph, row and section, and
 * records the ids of styles, lists and list definitions that are in use. cleanDocument then widens
 * that set and removes whatever was not recorded, according to the CleanupOptions. The three id
 * sets are shared state that grows only during the marking phase and is read during removal.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ObjectSet;

/// <summary>
/// Removes unused styles, lists and list definitions, and merges duplicate styles.
/// </summary>
final class StyleListCleaner extends StyleApplyingVisitor {
    /**
     * Holds style indexes, including indexes for which no style exists.
     */
    private ObjectSet<Integer> usedStyleIds = new ObjectSet<Integer>();
    private ObjectSet<Integer> usedListIds = new ObjectSet<Integer>();
    /**
     * Holds the getListId values of the definitions reached through used lists; only markListUsed
     * fills it.
     */
    private ObjectSet<Integer> usedListTemplateIds = new ObjectSet<Integer>();

    private DocumentBase document;
    private CleanupOptions options;

    private StyleListCleaner(CleanupOptions options) {
        this.options = options;
    }

    static void cleanup(DocumentBase document, CleanupOptions options) throws Exception {
        StyleListCleaner slc = new StyleListCleaner(options);
        slc.cleanDocument(document);
    }

    @Override
    protected final void applyCharacterProps(RunAttrCollection f) {
        markStyleUsed(f.getStyleIndex());
    }

    @Override
    protected final void applyParagraphProps(ParagraphAttrCollection f) {
        markStyleUsed(f.getStyleIndex());
        if (f.getListId() != 0) {
            markListUsed(f.getListId());
        }
    }

    @Override
    protected final void applyRowProps(PropertyCollection props) {
        markStyleUsed(props.getStyleIndex());
    }

    /**
     * The section's default paragraph and character styles are marked only when a style with that
     * index exists.
     */
    @Override
    protected final void applySectionProps(DocumentSettings f) {
        Style s = document.getStyles().getByIndex(f.defaultParagraphStyleIndex, false);
        if (s != null) {
            markStyleUsed(s.getIndex());
        }

        s = document.getStyles().getByIndex(f.defaultCharacterStyleIndex, false);
        if (s != null) {
            markStyleUsed(s.getIndex());
        }
    }

    /**
     * Order matters here. Built-in styles are marked before the lists of used styles are scanned,
     * so lists tied to built-in styles are kept. All marking ends before any removal. Remapping
     * runs last, after styles may have been removed or merged.
     */
    private void cleanDocument(DocumentBase doc) throws Exception {
        document = doc;

        process(document);

        markBuiltInStylesUsed();

        markListsOfUsedStyles();

        if (options.getUnusedLists()) {
            removeUnusedLists();
            removeUnusedListDefinitions();
        }

        if (options.getUnusedStyles()) {
            removeUnusedStyles();
        }

        if (options.getDuplicateStyle()) {
            StyleDeduplicator.dedupe(document);
        }

        if (options.getUnusedStyles() || options.getDuplicateStyle()) {
            StyleIndexRemapper.remap(document);
        }
    }

    /**
     * Marks a style, the list it uses and its linked style, which is followed recursively, then
     * walks the based-on chain iteratively. An index is added before the lookup is checked, so a
     * missing style still counts as used. Example: style 5, based on 3, which is based on 0x2FFF,
     * adds 5, then 3, and stops. A style that is already present ends the walk, which also stops
     * cycles.
     */
    private void markStyleUsed(int index) {
        while (true) {
            if (usedStyleIds.contains(index)) {
                break;
            }

            Style s = document.getStyles().getByIndex(index, false);

            usedStyleIds.add(index);

            if (s == null) {
                return;
            }

            if (s.getParagraphProps().getListId() != 0) {
                markListUsed(s.getParagraphProps().getListId());
            }

            // 0x2FFF means no style.
            if (s.getLinkedStyleIndex() != 0x2FFF) {
                markStyleUsed(s.getLinkedStyleIndex());
            }

            // Follow the based-on chain in a loop; an already visited style ends the walk.
            if (s.getBasedOnIndex() == 0x2FFF) {
                return;
            }

            index = s.getBasedOnIndex();
        }
    }

    /**
     * Adds the list id even when no list has it. For a list that is found, it also marks the style
     * of its definition and the id of that definition.
     */
    private void markListUsed(int listIndex) {
        usedListIds.add(listIndex);

        List l = document.getLists().getListByListId(listIndex);
        if (l != null) {
            ListDefinition ld = l.getListDefinition();
            markStyleUsed(ld.getStyleId());
            usedListTemplateIds.add(ld.getListId());
        }
    }

    private void markBuiltInStylesUsed() {
        for (Object o : document.getStyles()) {
            Style s = (Style) o;
            if (s.getBuiltIn()) {
                markStyleUsed(s.getIndex());
            }
        }
    }
    /**
     * Walks the lists once. A list qualifies if its style's index is already in usedStyleIds.
     */
    private void markListsOfUsedStyles() {
        for (Object o : document.getLists()) {
            List l = (List) o;
            if (l.getStyle() != null && usedStyleIds.contains(l.getStyle().getIndex())) {
                markListUsed(l.getListId());
            }
        }
    }
    /**
     * i advances only when a style is kept, because removing one shifts the next style into slot
     * i.
     */
    private void removeUnusedStyles() {
        int i = 0;
        while (i < document.getStyles().getCount()) {
            Style s = document.getStyles().get(i);
            if (!usedStyleIds.contains(s.getIndex())) {
                s.remove();
            } else {
                i++;
            }
        }
    }
    private void removeUnusedLists() {
        int i = 0;
        while (i < document.getLists().getCount()) {
            List l = document.getLists().get(i);
            if (isUnusedList(l.getListId())) {
                document.getLists().removeListById(l.getListId());
            } else {
                i++;
            }
        }
    }
    /**
     * Example: with used list ids {7} and a single list whose id is 9, that list is kept. With no
     * used ids, every list is unused.
     */
    private boolean isUnusedList(int listIndex) {
        // The last remaining list is kept while any list is in use.
        if (usedListIds.getCount() > 0 && document.getLists().getCount() == 1) {
            return false;
        }

        if (!usedListIds.contains(listIndex)) {
            return true;
        }
        return false;
    }
    /**
     * Definitions are matched against usedListTemplateIds, not usedListIds. As in the other
     * removal loops, i advances only when a definition is kept.
     */
    private void removeUnusedListDefinitions() {
        int i = 0;
        while (i < document.getLists().getDefinitions().size()) {
            ListDefinition ld = document.getLists().getDefinitions().get(i);
            if (!usedListTemplateIds.contains(ld.getListId())) {
                document.getLists().getDefinitions().remove(i);
            } else {
                i++;
            }
        }
    }
}
