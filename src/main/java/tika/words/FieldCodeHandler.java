/*
 * Builds a field from RTF input in two steps that share the remembered field start. beginFieldCode
 * inserts a field start and the subclass's prefix text. endFieldCode then works on the argument
 * nodes added since. It appends a space, runs the subclass's processFieldCode and inserts the
 * separator. Where no marker in the field is hidden, it splits the argument range. It then wraps
 * the argument's extracted text in quote runs where either end lacks a quote.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.StringUtil;

/// Base class for handlers that build fields from RTF input.
/// Provides the common field handling mechanism.
abstract class FieldCodeHandler extends RtfElementHandler {
    /**
     * Set by beginFieldCode and read by endFieldCode and allRunsVisible, so beginFieldCode must
     * run first for each field.
     */
    private FieldStart fieldStart;

    /// Initializes a new instance of {@code FieldCodeHandler}.
    ///
    /// @param parent the context
    protected FieldCodeHandler(RtfReaderContext parent) {
        super(parent);
    }

    /// Inserts the field code prefix and begins the field.
    protected final void beginFieldCode() throws Exception {
        fieldStart = getSectionState().insertFieldStart();

        getSectionState().insertText(getFieldCodePrefix());
    }

    /// Finishes the field code and puts quotes around its argument where they are missing.
    protected final void endFieldCode() throws Exception {
        // The range starts two siblings past the field start, past the prefix inserted by
        // beginFieldCode. It ends at the container's current last child, so the space and
        // separator added below fall outside it.
        FieldRange fieldRange = new FieldRange(fieldStart.getNextSibling().getNextSibling(), getSectionState().getContainer().getLastChild());

        getSectionState().insertText(" ");
        processFieldCode();

        // Must run before the separator is inserted, because it walks from the field start to the
        // container's last child. It also strips property 130 from every marker on the way,
        // whatever its result.
        boolean isRange = allRunsVisible();

        getSectionState().insertFieldSeparator();

        if (isRange) {
            DocumentSplitter.process(fieldRange, fieldStart, new FieldAwareRunProcessor(fieldRange, true));
        }

        String traversalResult = TextExtractor.extract(fieldRange);

        // For example "a b" in quotes sets both flags and nothing is added. Plain a b sets
        // neither, so quotes go on both sides. Text ending in a backslash before a quote counts as
        // not ending with a quote.
        boolean startsWithQuote = traversalResult.startsWith("\""), endsWithQuote = traversalResult.endsWith("\"") && !traversalResult.endsWith("\\\"");
        boolean hasEmbeddedQuotes = startsWithQuote && endsWithQuote;

        // An empty or null extracted text gets no quotes.
        if (!(hasEmbeddedQuotes) && StringUtil.isNotNullOrEmpty(traversalResult)) {
            Node fieldAfterEnd = fieldRange.getEnd().getNode().getNextSibling();

            Node markerNode;
            // Finds the first MarkerNode in pre-order from the range start, stopping at the node
            // after the range end; its run properties style the quote runs.
            for (markerNode = fieldRange.getStart().getNode(); markerNode != null && !(markerNode instanceof MarkerNode); markerNode = markerNode.nextPreOrder(fieldAfterEnd)) ;

            if (!startsWithQuote) {
                // The quote copies the marker's run properties, so it takes the same formatting as
                // the argument text.
                Run run = new Run(getDocument(), "\"", (RunProperties2) ((MarkerNode) markerNode).getRunPr_IInline().deepClone());
                markerNode.getParentNode().insertBefore(run, markerNode);
            }

            if (!endsWithQuote) {
                // Steps past the chain of consecutive MarkerNode or SmartTag nodes, leaving
                // markerNode on its last member, so the closing quote goes after the whole chain.
                Node lastInlineNode = markerNode;
                while (lastInlineNode != null && (lastInlineNode instanceof MarkerNode || lastInlineNode instanceof SmartTag)) {
                    markerNode = lastInlineNode;
                    lastInlineNode = lastInlineNode.nextPreOrder(fieldAfterEnd);
                }

                Run run = new Run(getDocument(), "\"", (RunProperties2) ((MarkerNode) markerNode).getRunPr_IInline().deepClone());
                markerNode.getParentNode().insertAfter(run, markerNode);
            }
        }
    }

    /**
     * Returns false as soon as any marker from the field start onward has vanish set, and true
     * otherwise. The loop always runs to the end so that every marker loses property 130.
     */
    private boolean allRunsVisible() {
        boolean hasHiddenRun = true;
        for (Node node : new FieldRange(fieldStart, getSectionState().getContainer().getLastChild())) {
            MarkerNode markerNode;
            if ((markerNode = CollectionUtil.safeCast(node, MarkerNode.class)) != null) {
                if (markerNode.getRunPr_IInline().getVanish().toBool())
                    hasHiddenRun = false;
                markerNode.getRunPr_IInline().remove(130);
            }
        }
        return hasHiddenRun;
    }

    /// Processes the field code.
    protected abstract void processFieldCode() throws Exception;

    /// Gets the field code prefix.
    ///
    /// @return The field code prefix.
    protected abstract String getFieldCodePrefix();
}
