/*
 * Applies an inline element's run properties to every run (node type 21) and structured document
 * tag (node type 28) in a range. Other node types are left untouched, and nothing happens when no
 * inline was given.
 */
package tika.words;

import java.util.Iterator;

final class InlineRewriter implements FormatApplier {

    InlineRewriter(Inline element, int[] rsid) {
        inline = element;
        path = rsid;
    }

    @Override
    public final void apply(NodeRange2 range) {
        if (inline == null) {
            return;
        }

        Iterator iterator = range.iterator();
        while (iterator.hasNext()) {
            var node = (Node) iterator.next();
            switch (node.getNodeType()) {
                case 21 -> {
                    var run = (Run) node;
                    run.setRunPr(rewrite(run.getRunPr()));
                }

                case 28 -> {
                    var sdt = (StructuredDocumentTag) node;
                    sdt.setRunAttributes(rewrite(sdt.getRunAttributes()));
                }
            }
        }
    }

    /**
     * The inline's properties are deep-cloned for each node. The node's existing properties are
     * then copied onto that clone using path, and the clone replaces them.
     */
    private RunProperties2 rewrite(RunProperties2 properties) {
        var inlineProperties = this.inline.getRunPr();
        var result = (RunProperties2) inlineProperties.deepClone();
        properties.copyTo(result, path);
        return result;
    }

    private Inline inline;

    private int[] path;
}
