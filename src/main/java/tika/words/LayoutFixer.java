/*
 * Rewrites the root layout for two specific diagram layout URNs by removing a fixed set of entries
 * from one deeply nested node. resolveLayout picks the fix from the context's layout id. Each fix
 * edits a copy of the tree, found by walking it with findNode. If the tree does not have the
 * expected shape, the original root is returned unchanged. Any exception is sent to the context's
 * diagnostics, and the original root is returned.
 */
package tika.words;

import java.util.ArrayList;
import tika.words.internal.CollectionUtil;
import tika.words.internal.KeywordTable;

final class LayoutFixer {

    private RenderContext2 context;

    public LayoutFixer(RenderContext2 context) {
        this.context = context;
    }

    /**
     * Index 0 of LAYOUT_URNS selects the list fix and index 1 the chevron fix. Any other index
     * falls through to the unmodified root layout.
     */
    public final ElementNode3 resolveLayout() {
        try {
            switch (LAYOUT_URNS.indexOf(context.getLayoutId())) {
                case 0:
                    return fixListLayout(context.getLayoutDefinition().getRootLayout());

                case 1:
                    return fixChevronLayout(context.getLayoutDefinition().getRootLayout());
            }

            return context.getLayoutDefinition().getRootLayout();
        }
        catch (Exception except) {
            context.getDiagnostics().export(except);

            return context.getLayoutDefinition().getRootLayout();
        }
    }

    private static ElementNode3 fixListLayout(ElementNode3 layout) {
        // Fix for DGM list1

        ElementNode3 clone = (ElementNode3) layout.copy();

        // The path is child 4 of exactly 7 root children, and that child must be at level 2. The
        // copy is what gets edited, so returning layout on any failed check leaves the caller's
        // tree as it was.
        TrackList contentList = (TrackList) findNode(clone.getChildren(), 7, 4, 2);

        if (contentList == null) {
            return layout;
        }

        if (contentList.getTracks().size() != 20) {
            return layout;
        }

        // Removal runs from the higher index down, so earlier removals do not shift later targets.
        // Removing 14 then 13 drops original tracks 13 and 14, and removing 7 then 6 drops tracks
        // 6 and 7. This leaves 16 of the 20 tracks.
        contentList.getTracks().remove(14);
        contentList.getTracks().remove(13);

        contentList.getTracks().remove(7);
        contentList.getTracks().remove(6);

        return clone;
    }

    private static ElementNode3 fixChevronLayout(ElementNode3 layout) {
        ElementNode3 clone = (ElementNode3) layout.copy();

        // Each step must match exactly, as a child count, an index and a level, before the walk
        // goes one level deeper. Otherwise the untouched original is returned.
        GroupShape2 repeat = (GroupShape2) findNode(clone.getChildren(), 7, 6, 5);

        if (repeat == null) {
            return layout;
        }

        ElementNode3 composite = (ElementNode3) findNode(repeat.getChildren(), 2, 0, 3);

        if (composite == null) {
            return layout;
        }

        ElementNode3 group = (ElementNode3) findNode(composite.getChildren(), 7, 5, 3);

        if (group == null) {
            return layout;
        }

        GuideList guideList = (GuideList) findNode(group.getChildren(), 6, 5, 7);

        if (guideList == null) {
            return layout;
        }

        if (guideList.getGuides().size() != 6) {
            return layout;
        }

        // The size check just above guarantees exactly six guides before this fixed range is
        // removed.
        CollectionUtil.removeRange(guideList.getGuides(), 0, 5);

        return clone;
    }

    /**
     * Returns resultSet[index] only when the list holds exactly count items and that item's
     * getLevel equals nodeCode. Otherwise it returns null. Every call uses an index below its
     * count, so the get cannot go out of range once the size matches.
     */
    private static LayoutItemBase findNode(ArrayList<LayoutItemBase> resultSet, int count, int index, int nodeCode) {
        if (resultSet.size() != count) {
            return null;
        }

        LayoutItemBase element = resultSet.get(index);

        if (element.getLevel() != nodeCode) {
            return null;
        }

        return element;
    }

    private static final KeywordTable
    LAYOUT_URNS = new KeywordTable("urn:microsoft.com/office/officeart/2005/8/layout/list1",
                       "urn:microsoft.com/office/officeart/2005/8/layout/chevron2");
}
