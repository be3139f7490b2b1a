/*
 * Defines the hooks through which the RTF reader hands one destination's events to its handler,
 * plus accessors that all go through one RtfReaderState. A subclass receives that state in its
 * constructor and reads the document, the content writer and the element stack through it.
 * createChildHandler decides which handler receives a nested group. The flagged bit is kept per
 * handler instance, so it describes one destination only, or several groups when they share one
 * handler.
 */
package com.drarorel.tika.asp.words;

/**
 * Base of the RTF destination handlers. Each DestinationState holds the handler of its group; when
 * a group opens, the handler of the enclosing group is asked for the handler of the new one through
 * createChildHandler. The handler of a destination gets its group start, its control words, its
 * text and its group end. The hooks do nothing unless a handler overrides them, so a destination
 * only handles the parts it is interested in.
 */
abstract class ElementHandler
{
    /**
     * readerState is final, so a handler stays bound to the state it was built with for its whole
     * life.
     */
    protected ElementHandler(RtfReaderState readerState)
    {
        this.readerState = readerState;
    }

    /**
     * Called when the group of this destination starts; token is the control word that opened it.
     */
    void beginElement(RtfToken token) throws Exception
    {
        // Nothing to prepare by default.
    }

    /**
     * Called when the group of this destination ends.
     */
    void endElement() throws Exception
    {
        // Nothing to finish by default.
    }

    /**
     * Called when a group nested in this destination opens without starting a destination of its
     * own, for example an entry of a table.
     */
    void onGroupStart() throws Exception
    {
        // Plain groups need no preparation by default.
    }

    /**
     * Called when a group opened as in onGroupStart ends.
     */
    void onGroupEnd() throws Exception
    {
        // Plain groups need no finishing by default.
    }

    /**
     * Called for each control word inside the destination. Control words a handler does not know
     * are ignored.
     */
    void handleProperty(RtfToken token) throws Exception
    {
        // Control words are ignored by default.
    }

    /**
     * Called for each run of text inside the destination. Text is dropped unless a handler keeps
     * it.
     */
    void handleValue(RtfToken token) throws Exception
    {
        // Text is ignored by default.
    }

    /**
     * The handling of a control word that a destination does not know: it is reported as not
     * supported.
     */
    final void handleUnknown(RtfToken token) throws Exception
    {
        // Only the control word's name is passed on and its parameter is dropped, so the warning
        // cannot tell apart uses of one word with different values.
        readerState.warnUnsupportedElement(token.getName());
    }

    /**
     * Returns the handler for a group nested in this destination and opened by key. By default the
     * nested group stays in this destination. A handler may return null for groups whose content
     * it skips.
     */
    ElementHandler createChildHandler(HandlerKey key) throws Exception
    {
        // Returning this means a subclass that overrides nothing keeps all nested content in the
        // current destination.
        return this;
    }

    /**
     * The key of the innermost destination group being read.
     */
    final HandlerKey getCurrentKey()
    {
        // Reads the top of the element stack at call time, so the result follows groups as they
        // open and close. When a nested group reuses this handler through createChildHandler, it
        // is that group's key, not the one this handler began with.
        return readerState.getElementStack().getCurrent().getToken();
    }

    final RtfReaderState getReaderState()
    {
        return readerState;
    }

    final Document getDocument()
    {
        return readerState.getDocument();
    }

    /**
     * The writer that puts the content read into the document.
     */
    final ContentWriter getContentSink()
    {
        return readerState.getContentSink();
    }

    /**
     * Set once the destination has seen an explicit text direction (\ltrch or \rtlch); from then on
     * run properties are written only for that direction.
     */
    final boolean isFlagged()
    {
        return flagged;
    }

    final void setFlagged(boolean value)
    {
        flagged = value;
    }

    protected final RtfReaderState readerState;
    /**
     * Per instance: a nested group that createChildHandler answers with this shares the same flag.
     */
    private boolean flagged;
}
