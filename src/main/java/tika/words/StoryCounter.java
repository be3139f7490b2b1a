/*
 * Counts paragraphs that isCountableStory accepts: always in the body layout, and, when
 * includeOnlyMain is false, also in the header and footer layouts and inside nested paragraphs.
 * countChildren walks blocks depth first, descending into inline shapes' text and other block
 * parts but skipping hidden parts of type 16. The running total passes through a RefInt seeded
 * with the count so far.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import gti.cn.tika.words.ref.RefInt;

final class StoryCounter {

    StoryCounter(DocumentLayout container_, boolean includeOnlyMain_) {
        _includeOnlyMain = includeOnlyMain_;
        _container = container_;
    }

    final int countAll() {
        int count = 0;
        for (ChainNode para = (ChainNode) _container.getBodyLayout().getFirstChild();
             para != null; para = (ChainNode) para.getNextSibling()) {
            RefInt refLen = new RefInt(count);
            countChildren(para, refLen);
            count = refLen.get();
        }

        if (!_includeOnlyMain) {
            for (DocumentNode box = _container.getHeaderLayout().getFirstChild();
                 box != null; box = box.getNextPart()) {
                RefInt refLen = new RefInt(count);
                countChildren((BlockPart) box, refLen);
                count = refLen.get();
            }

            for (DocumentNode box = _container.getFooterLayout().getFirstChild();
                 box != null; box = box.getNextPart()) {
                RefInt refLen = new RefInt(count);
                countChildren((BlockPart) box, refLen);
                count = refLen.get();
            }
        }
        return count;
    }

    private void countChildren(BlockPart parent, RefInt count) {
        for (DocumentNode child = parent.getFirstChild(); child != null; child = child.getNextPart()) {
            // Part type 32 is counted when accepted, and its own children are read only when
            // includeOnlyMain is false.
            if (child.getPartType() == 32) {
                BorderBox box = (BorderBox) child;
                if (isCountableStory(box))
                    count.set(count.get() + 1);
                if (!_includeOnlyMain)
                    countChildren(box, count);
            }
            else if (child.getPartType() == 64) {
                InlineShape is = CollectionUtil.castOrNull(child, InlineShape.class);
                if (is == null)
                    continue;
                ListCursor text = is.getBorderStyle(false);
                if (text == null)
                    continue;
                for (DocumentNode b = text.getFirstChild(); b != null; b = b.getNextPart())
                    countChildren((BlockPart) b, count);
            }
            else {
                // Hidden type 16 parts and everything inside them are left out.
                if (child.getPartType() == 16 &&
                        ((WordNode) child).isHidden())
                    continue;

                BlockPart vm = CollectionUtil.castOrNull(child, BlockPart.class);

                if (vm != null)
                    countChildren(vm, count);
            }
        }
    }

    /**
     * Only story types 1, 2, 3 and 5 can count, and each requires the paragraph to be flagged. In
     * type 1, a blank paragraph outside a table whose owner row has no previous node is not
     * counted; paragraphs inside a table fall through to the same flagged test as types 2, 3 and
     * 5.
     */
    private static boolean isCountableStory(BorderBox dn) {
        boolean result = false;

        switch (dn.getParentNode().getStoryType()) {
            case 1: {
                WordNode para = dn.findTable();
                if (para == null) {
                    if (((TableRow) dn.getOwnerRow()).getPrevNode() == null && dn.isBlank())
                        break;
                    result = dn.isFlagged();
                    break;
                }
                para.isHidden();
            }
            // falls through
            case 2:
            case 3:
            case 5:
                result = dn.isFlagged();
                break;

            default:
                break;
        }

        return result;
    }

    private boolean _includeOnlyMain;
    private DocumentLayout _container;
}
