/*
 * Swallows the contents of an object-data destination of an RTF group. Each text token adds its
 * byte length to a running count, and nested groups are routed back to this same handler so their
 * bytes join that count. When an element of type 268 ends, one warning reports the total.
 */
package com.drarorel.tika.asp.words;

/**
 * Reads a destination of the RTF header (type 268) that holds the data of an object as text (hex
 * digits or \bin data), which the document model does not keep. The data is read through to the
 * end of the group and dropped, and one warning tells how many bytes were left out.
 */
final class ObjectDestinationHandler extends ElementHandler
{
    ObjectDestinationHandler(RtfReaderState readerState)
    {
        super(readerState);
    }

    @Override
    final void handleValue(RtfToken token) throws Exception
    {
        byte[] data = token.getTextBytes();
        // A token with no text bytes adds nothing to the count.
        if (data != null)
            byteCount += data.length;
    }

    @Override
    final void endElement() throws Exception
    {
        // Elements of any other type end without a warning.
        if (getCurrentKey().getType() != 268)
            return;

        readerState.warn(1, "Object data in " + getCurrentKey().getName() + " is not supported, "
                + byteCount + " bytes ignored.");
    }

    /**
     * Nested groups are part of the object data.
     */
    @Override
    final ElementHandler createChildHandler(HandlerKey key)
    {
        return this;
    }

    /**
     * Only ever added to, so the warning gives the total over every nested group; a long keeps
     * very large data from overflowing the count.
     */
    private long byteCount;
}
