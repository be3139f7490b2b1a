package tika.words;

import tika.words.internal.FileNameUtils;

/**
 * Handler for processing embedded objects in RTF documents.
 * This class tracks the \fid value and the file name of each embedded object.
 */
final class EmbeddedObjectHandler extends AttributeHandler {
    /**
     * Creates a new handler for embedded objects in RTF documents.
     *
     * @param context The current RTF processing context
     */
    EmbeddedObjectHandler(RtfReaderContext context) {
        super(context);
    }
    
    /**
     * Initializes a new embedded object for parsing.
     * Resets the current object's filename for the new object data.
     *
     * @param token The token starting the embedded object section
     */
    @Override
    final void beginGroup(RtfToken token) {
        // Clearing the name means an object with no file-name text records null instead of the
        // previous object's name.
        if (getDestination().getType() == 136) {
            resourceName = null;
        }
    }
    
    /**
     * Completes processing of an embedded object.
     * Records the form ID together with the file name in the context.
     */
    @Override
    final void endGroup() {
        if (getDestination().getType() == 136) {
            // formId is never reset, so an object without \fid reuses the previous object's value.
            rtfContext.getBookmarkNames().add(formId, resourceName);
        }
    }
    
    /**
     * Processes text content containing embedded object filenames.
     * Resolves the filename against the original document filename.
     *
     * @param token The token containing filename text
     * @throws Exception if text processing fails
     */
    @Override
    final void handleText(RtfToken token) throws Exception {
        if (getDestination().getType() == 136) {
            // Resolve the filename using the original document filename as reference
            resourceName = FileNameUtils.resolvePath(
                rtfContext.getDocument().getOriginalFileName(), 
                token.getText()
            );
        }
    }
    
    /**
     * Processes control words within embedded objects.
     * Handles the \fid control word; other control words are reported to the context.
     *
     * @param token The control word token
     * @throws Exception if control word processing fails
     */
    @Override
    final void handleControlWord(RtfToken token) throws Exception {
        switch (KEYWORDS.indexOf(token.getName())) {
            case 0: // \fid - Form ID
                formId = token.getIntValue();
                break;
            default:
                // Words other than \fid are only reported and have no other effect.
                rtfContext.warnUnsupportedElement(token.getName());
        }
    }
    
    /**
     * Determines which event types this handler can process.
     * Accepts event type 136 for embedded object processing.
     *
     * @param event The event to evaluate
     * @return this handler if the event can be processed, null otherwise
     */
    @Override
    final AttributeHandler acceptEvent(RtfDestination event) {
        // Only destination 136 is taken; all other types return null.
        switch (event.getType()) {
            case 136:
                return this;
        }
        return null;
    }
    
    // Stores the current embedded object's filename
    private String resourceName;
    
    // Form ID given by \fid
    private int formId;
    
    // Control words that can appear in embedded object sections
    private static final tika.words.internal.KeywordTable KEYWORDS = new tika.words.internal.KeywordTable(
        "\\fid"
    );
}
