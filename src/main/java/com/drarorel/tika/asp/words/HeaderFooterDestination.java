/*
 * Handles header and footer groups on top of the base body handler. When a group of key type 32 to
 * 39 opens, it resets and flushes primary content and starts a header/footer block in the content
 * sink, and the block ends when that group closes. Other key types fall through to the base class.
 * Nested groups of types 81, 82, 84 and 85 keep this same handler.
 */
package com.drarorel.tika.asp.words;

/**
 * Handles flushing out headers and footers to the ContentSink.<br><br>
 */
final class HeaderFooterDestination extends BodyElementHandler
{
    HeaderFooterDestination(RtfReaderState context)
    {
        super(context);
    }

    @Override
	final void beginElement(RtfToken token) throws Exception
    {
        switch (getCurrentKey().getType())
        {
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
            case 37:
            case 38:
            case 39:
                // Primary content is reset and flushed before the sink is asked to insert the
                // header/footer, so the new block starts after that content.
                resetPrimary();
                flushPrimary();
                getContentSink().insertHeaderFooter(getHeaderFooterType());
                break;
            default:
                super.beginElement(token);
                break;
        }
    }

    @Override
	final void endElement() throws Exception
    {
        switch (getCurrentKey().getType())
        {
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
            case 37:
            case 38:
            case 39:
                getContentSink().endHeaderFooterBlock();
                break;
            default:
                super.endElement();
                break;
        }
    }

    @Override
	final ElementHandler createChildHandler(HandlerKey key) throws Exception
    {
        switch (key.getType())
        {
            case 81:
            case 82:
            case 84:
            case 85:
                // Returning this keeps these nested groups under header/footer handling instead of
                // taking a handler from the base class.
                return this;
            default:
                return super.createChildHandler(key);
        }
    }

    private int getHeaderFooterType()
    {
        // Maps the current key type to the sink's header/footer type code, with 32/33 and 34/35
        // sharing a code. beginElement calls this only for types 32 to 39, so the throw is not
        // reached from there.
        int type;

        switch (getCurrentKey().getType())
        {
            case 34:
            case 35:
                type = 3;
                break;
            case 36:
                type = 0;
                break;
            case 37:
                type = 4;
                break;
            case 38:
                type = 2;
                break;
            case 39:
                type = 5;
                break;
            case 32:
            case 33:
                type = 1;
                break;
            default:
                throw new IllegalStateException("Unexpected destination type.");
        }

        return type;
    }
}
