/*
 * Skips a whole RTF header destination the model does not keep and gives one warning for it,
 * however many groups it holds.
 */
package com.drarorel.tika.asp.words;

/**
 * Reads a destination of the RTF header (type 79) whose content the document model does not keep.
 * Its opening is reported once as an element that is not supported, named by the control word
 * that opened it; its control words, its text and its nested groups are passed over.
 */
final class MiscDestinationHandler extends ElementHandler
{
    MiscDestinationHandler(RtfReaderState readerState)
    {
        super(readerState);
    }

    @Override
    final void beginElement(RtfToken token) throws Exception
    {
        // Nested groups reuse this handler, so beginElement can run more than once. The flag keeps
        // the warning to the first call.
        if (!reported)
        {
            reported = true;
            String name = getCurrentKey().getName();
            // When the current key has no name, or an empty one, the token's name is used instead.
            readerState.warnUnsupportedElement(name != null && name.length() > 0 ? name : token.getName());
        }
    }

    /**
     * Nested groups are part of the destination, so they are passed over with it.
     */
    @Override
    final ElementHandler createChildHandler(HandlerKey key)
    {
        return this;
    }

    private boolean reported;
}
