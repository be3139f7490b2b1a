package tika.words;

// This class dispatches RTF tokens to appropriate handlers based on the current context.
final class HandlerDispatcher {
    /**
     * Constructs a dispatcher for RTF tokens.
     *
     * @param context The current RTF reader context
     */
    HandlerDispatcher(RtfReaderContext context) {
        textHandler = new TextHandler(context);
        pictureHandler = new PictureHandler(context);
        fieldHandler = new FieldHandler(context);
        footnoteRefHandler = new RtfControlWordHandler(context);
        tableHandler = new CellPropertyHandler(context);
        listHandler = new RtfTableHandler(context);
        sectionHandler = new BorderHandler(context);
        // The field handler starts as the active handler, so it gets the first try at the first
        // token.
        activeHandler = fieldHandler;
    }

    /**
     * Processes an RTF token using the appropriate handler.
     *
     * @param token The token to process
     * @return true if the token was handled
     * @throws Exception if processing fails
     */
    final boolean process(RtfToken token) throws Exception {
        
        // While skipping, the token is offered to no handler at all, the active one included, and
        // the active handler stays the same.
        if (shouldSkipToken()) {
            return false;
        }
        
        // The active handler gets the first try
        if (activeHandler.applyBorder(token)) {
            return true;
        }
        
        // The order of these calls sets priority: the first handler that accepts the token becomes
        // active, and later handlers never see it.
        if (tryHandler(fieldHandler, token)) {
            return true;
        }

        if (tryHandler(footnoteRefHandler, token)) {
            return true;
        }
        
        // Check what other handlers can process this token
        if (tryHandler(listHandler, token)) {
            return true;
        }
        
        if (tryHandler(tableHandler, token)) {
            return true;
        }
        
        if (tryHandler(sectionHandler, token)) {
            return true;
        }
        
        if (tryHandler(pictureHandler, token)) {
            return true;
        }
        
        // Text handler gets final shot
        if (tryHandler(textHandler, token)) {
            return true;
        }
        
        // No handler took the token
        return false;
    }

    /**
     * Resets the footnote reference handler.
     *
     * @throws Exception if reset fails
     */
    final void endFootnoteGroup() throws Exception {
        // Only the footnote handler's state is reset; the active handler stays as it was.
        footnoteRefHandler.resetState();
    }

    /**
     * Resets the field handler.
     *
     * @throws Exception if reset fails
     */
    final void endFieldGroup() throws Exception {
        fieldHandler.resetState();
    }

    // Tokens are skipped while the active handler disables fallback,
    // unless the active handler is the footnote reference handler.
    private boolean shouldSkipToken() {
        if (activeHandler.isFallbackDisabled() && activeHandler != footnoteRefHandler) {
            return true;
        }
        return false;
    }

    /**
     * Offers the token to one fallback handler and makes that handler active if it accepts the
     * token.
     */
    private boolean tryHandler(AbstractBorderHandler handler, RtfToken token) throws Exception {
        // The active handler has already been tried
        if (handler == activeHandler) {
            // The active handler was already offered this token in process, so it is not asked
            // twice.
            return false;
        } 
        
        // A handler that takes the token becomes the active one
        if (handler.applyBorder(token)) {
            // Later tokens go to this handler first until another handler accepts one.
            activeHandler = handler;
            return true;
        }
        return false;
    }

    private TextHandler textHandler;
    private PictureHandler pictureHandler;
    private FieldHandler fieldHandler;
    private RtfControlWordHandler footnoteRefHandler;
    private CellPropertyHandler tableHandler;
    private RtfTableHandler listHandler;
    private BorderHandler sectionHandler;
    private AbstractBorderHandler activeHandler;
}
