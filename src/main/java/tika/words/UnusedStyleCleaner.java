/*
 * Removes styles, lists and list templates that nothing in the document refers to, and can also
 * merge duplicate styles. The inherited visitor walks the document, and the property callbacks
 * mark referenced styles and lists in three sets. Built-in styles, and lists whose style is in
 * use, are marked after the walk. The removal passes run only once marking has finished, so
 * deletion never runs against incomplete sets. clean is the only entry point.
 */
package tika.words;

import tika.words.internal.UniqueSet;

final class UnusedStyleCleaner extends BaseStyleVisitor {
    private UnusedStyleCleaner(CleanupOptions options) {
        this.options = options;
    }
    
    /**
     * A new instance is made for each call, so the marking sets never carry over between
     * documents.
     */
    static void clean(DocumentBase document, CleanupOptions options) throws Exception {
        UnusedStyleCleaner s = new UnusedStyleCleaner(options);
        s.cleanDocument(document);
    }

    @Override
    protected final void processRunProperties(RunProperties2 properties) {
        markStyle(properties.getStyleIndex());
    }

    @Override
    protected final void processParagraphProperties(ParagraphProperties2 properties) {
        markStyle(properties.getStyleIndex());
        if (properties.getListId() != 0)
            markList(properties.getListId());
    }

    @Override
    protected final void processRowProperties(RowProperties properties) {
        markStyle(properties.getStyleIndex());
    }

    /**
     * A section style index is marked only if it resolves to an existing style, and then the
     * style's own index is the one marked.
     */
    @Override
    protected final void processSectionProperties(DocumentSettings properties) {
        Style style;
        if ((style = document.getStyles().getByStyleIndex(properties.primaryStyleIndex, false)) != null)
            markStyle(style.getStyleIndex());

        if ((style = document.getStyles().getByStyleIndex(properties.secondaryStyleIndex, false)) != null)
            markStyle(style.getStyleIndex());
    }

    /**
     * The document must be stored before the traversal, because every callback looks styles up
     * through it. List removal runs before template removal, so templates are judged by what
     * markList recorded. StyleIdRemapper runs whenever styles may have been removed or merged.
     */
    private void cleanDocument(DocumentBase document) throws Exception {
        this.document = document;
        traverseDocument(document);
        CleanupOptions options1 = options;
        markBuiltInStyles();
        markListsOfUsedStyles();
        if (options.getUnusedLists()) {
            removeUnusedLists();
            removeUnusedListTemplates();
        }
        if (options.getUnusedStyles())
            removeUnusedStyles();
        if (options.getDuplicateStyle())
            DuplicateStyleMerger.merge(document);
        if (options.getUnusedStyles() || options.getDuplicateStyle())
            StyleIdRemapper.apply(document);
    }

    // Marks the style, its linked styles and its base chain as used; 12287 means no style.
    private void markStyle(int styleIndex) {
        Style style;
        // Walks up the base chain. An index already in the set stops the walk, which also ends
        // cycles in the base or linked chains. The index is added before the linked-style
        // recursion, so a style linked back to itself cannot recurse forever. An index with no
        // style is still recorded as used and ends the walk.
        for (; !usedStyleIds.contains(styleIndex); styleIndex = style.getBaseStyleIndex()) {
            style = document.getStyles().getByStyleIndex(styleIndex, false);
            usedStyleIds.add(styleIndex);
            if (style != null) {
                if (style.getParagraphProperties().getListId() != 0)
                    markList(style.getParagraphProperties().getListId());
                if (style.getLinkedStyleIndex() != 12287)
                    markStyle(style.getLinkedStyleIndex());
                if (style.getBaseStyleIndex() == 12287)
                    break;
            } else {
                break;
            }
        }
    }

    /**
     * The list id is recorded even when no list has it. For an existing list, its definition's
     * style and template id are marked as well.
     */
    private void markList(int listId) {
        usedListIds.add(listId);
        List listToRemove;
        if ((listToRemove = document.getLists().getListByListId(listId)) != null) {
            ListDefinition definition = listToRemove.getListDefinition();
            markStyle(definition.getStyleIndex());
            usedListTemplateIds.add(definition.getTemplateId());
        }
    }

    private void markBuiltInStyles() {
        for (Style item : document.getStyles()) {
            if (item.getBuiltIn())
                markStyle(item.getStyleIndex());
        }
    }

    /**
     * Must run after the traversal and the built-in pass, because it reads the used-style set
     * those steps fill.
     */
    private void markListsOfUsedStyles() {
        for (List item : document.getLists()) {
            if (item.getStyle() != null && usedStyleIds.contains(item.getStyle().getStyleIndex()))
                markList(item.getListId());
        }
    }

    private void removeUnusedStyles() {
        int i = 0;
        // The index advances only when nothing is removed, because a removal shifts the later
        // styles down. The list and template loops follow the same pattern.
        while (i < document.getStyles().getCount()) {
            Style style;
            if (!usedStyleIds.contains((style = document.getStyles().get(i)).getStyleIndex()))
                document.getStyles().removeStyle(style);
            else
                i++;
        }
    }

    private void removeUnusedLists() {
        int i = 0;
        while (i < document.getLists().getCount()) {
            List list;
            if (isRemovableList((list = document.getLists().get(i)).getListId()))
                document.getLists().removeList(list.getListId());
            else
                i++;
        }
    }

    // A single remaining list is kept as long as any list is in use.
    private boolean isRemovableList(int listId) {
        // Checked again on each pass, so while any list id is in use the last remaining list is
        // never removed. For example, with lists 1 and 2 and used ids {5}, list 1 is removed and
        // list 2 is then kept as the only one left.
        if (usedListIds.getCount() > 0 && document.getLists().getCount() == 1)
            return false;

        if (!usedListIds.contains(listId))
            return true;
        else
            return false;
    }

    private void removeUnusedListTemplates() {
        int i = 0;
        while (i < document.getLists().getListDefinitions().size()) {
            ListDefinition template;
            if (!usedListTemplateIds.contains((template = (ListDefinition)document.getLists().getListDefinitions().get(i)).getTemplateId()))
                document.getLists().getListDefinitions().remove(i);
            else
                i++;
        }
    }

    private UniqueSet<Integer> usedStyleIds = new UniqueSet<Integer>();
    private UniqueSet<Integer> usedListIds = new UniqueSet<Integer>();
    private UniqueSet<Integer> usedListTemplateIds = new UniqueSet<Integer>();
    private DocumentBase document;
    private CleanupOptions options;
}
