/*
 * Paragraph filter that removes a paragraph at once and reports true when hasMarkedChild finds
 * nothing. Otherwise it keeps the paragraph, records it and reports false, and reset later removes
 * each recorded paragraph that is still attached to a parent.
 */
package tika.words;

import java.util.ArrayList;
import tika.words.internal.CollectionUtil;

class ParagraphRemover implements ParagraphFilter {

    @Override
    public final boolean accepts(Paragraph paragraph) {
        if (hasMarkedChild(paragraph)) {
            CollectionUtil.add(paragraphs, paragraph);
            return false;
        }
        paragraph.remove();
        return true;
    }

    @Override
    public final void reset() {
        for (var paragraph : paragraphs) {
            if (paragraph.getParentNode() != null) {
                paragraph.remove();
            }
        }
    }

    /**
     * Overridable test that returns true when getChild finds a node for 9 or for 10.
     */
    protected boolean hasMarkedChild(Paragraph paragraph) {
        if (paragraph.getChild(9, 0, true) != null) {
            return true;
        }
        if (paragraph.getChild(10, 0, true) != null) {
            return true;
        }
        return false;
    }

    private ArrayList<Paragraph> paragraphs = new ArrayList<>();
}
