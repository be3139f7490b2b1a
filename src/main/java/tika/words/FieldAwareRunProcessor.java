/*
 * Runs the base class's escape and edge-punctuation filter over each run that a node replacer
 * visits, and removes runs that filter down to empty. Each visited node first updates a
 * FieldDepthTracker and the current cell node; runs within field depth or inside that cell are
 * filtered as inline field text, which keeps their backslashes and edge punctuation. Escape state
 * carries from run to run until a non-run node resets it.
 */
package tika.words;

import tika.words.internal.StringChecks;

/**
 * Scans ranges for runs and applies character-level processing,
 * while also tracking field boundaries and table cells.
 */
class FieldAwareRunProcessor extends EscapeAwareTransformer implements NodeReplacer {
    private Node cellNode;
    private FieldDepthTracker fieldState;
    
    FieldAwareRunProcessor(FieldRange range,
            boolean wrapPunctuation) {
        this(range, wrapPunctuation, true);
    }
    
    FieldAwareRunProcessor(FieldRange range,
            boolean wrapPunctuation,
            boolean keepEscapes) {
        this(FieldTypes.isInField(range),
                wrapPunctuation,
                keepEscapes);
    }
    
    private FieldAwareRunProcessor(boolean inField,
            boolean wrapPunctuation,
            boolean keepEscapes) {
        super(wrapPunctuation,
                keepEscapes,
                tika.words.internal.TextFactory.instance);
        
        this.fieldState = new FieldDepthTracker(inField);
    }
    
    @Override
    public final Node replaceNode(
            Node source,
            Node node,
            boolean processChildren,
            NodeCopyOptions options) throws Exception {
        trackNode(node);
        
        // acceptNode always accepts here; a subclass returning false removes the node even though
        // its run text is still filtered.
        boolean remove = !acceptNode(source, node);
        
        // 0 keeps the run, 1 removes the emptied run, and 2 means not a run, so its children may
        // be walked.
        switch (processRun(node, false)) {
        case 0:
            break;
        case 1:
            remove = true;
            break;
        case 2:
            if (node.isComposite()) {
                if (processChildren) {
                    // Children are filtered with force on, so an emptied child run keeps its node
                    // with empty text instead of being removed.
                    walkAndProcess(node, false);
                }
            }
            
            // A non-run node ends any escape left open by the previous run.
            setEscaping(false);
            noteVisibleNode(node);
            break;
        default:
            throw new IllegalArgumentException();
        }
        
        if (remove) {
            return null;
        }
        
        return node;
    }
    
    private void walkAndProcess(
            Node n, boolean first) throws Exception {
        // The top node was already tracked by replaceNode, so only descendants are tracked here.
        if (first) {
            trackNode(n);
        }
        
        if (n.isComposite()) {
            for (Node child = ((CompositeNode)n)
                    .getFirstChild(); child != null; child =
                            child.getNextSibling())
                walkAndProcess(child, true);
            
            return;
        }
        
        processRun(n, true);
    }
    
    private void trackNode(Node node) {
        fieldState.track(node);
        
        trackCell(node);
    }
    
    // Returns 2 for a node that is not a run, 1 when the processed run text is empty, 0 otherwise.
    private int processRun(Node node, boolean force) throws Exception {
        if (node.getNodeType() != 21) {
            return 2;
        }
        
        Run run = (Run)node;
        
        String text = processText(run.getText(), fieldState.isInFieldDepth() || isInCell());
        
        boolean empty = StringChecks.isNullOrEmpty(text);
        
        // Without force an empty result leaves the run's text as it was, since replaceNode removes
        // that run anyway.
        if (!empty || force) {
            run.setText(text);
        }
        
        if (empty) {
            return 1;
        }
        
        return 0;
    }
    
    private void noteVisibleNode(Node node) {
        if (isPending()) {
            return;
        }
        
        if (node instanceof FieldChar) {
            return;
        }
        
        setPending();
    }
    
    private void trackCell(Node node) {
        // The cell stays current only while visited nodes lie below it; a node of type 7 becomes
        // the new one.
        if (cellNode != null && !node.hasAncestor(cellNode)) {
            cellNode = null;
        }
        
        if (node.getNodeType() == 7) {
            cellNode = node;
        }
    }
    
    @Override
    protected final boolean isFieldCodeActive() {
        // Keeps pending from being set while inside field code.
        return fieldState.isInFieldCode();
    }
    
    protected boolean acceptNode(Node source, Node result) {
        return true;
    }
    
    protected final boolean isInFieldCode() {
        return fieldState.isInFieldCode();
    }
    
    private boolean isInCell() {
        return cellNode != null;
    }
}
