package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.KeywordTable;

/**
 * Handles field groups.
 */
final class ProtectionHandler extends BodyElementHandler
{
    ProtectionHandler(RtfReaderState context)
    {
        super(context);
    }

    /**
     * Called when the start of an element is encountered.
     */
    @Override
    final void beginElement(RtfToken token) throws Exception
    {
        // Element 40 starts the protected region, and element 42 clears the sink's OLE object.
        switch (getCurrentKey().getType()) {
            case 40:
                getContentSink().insertFieldStart();
                break;
            case 42:
                getContentSink().insertFieldSeparator((OleObjectExtractor) null);
                break;
            default:
                super.beginElement(token);
                break;
        }
    }

    /**
     * Called when the end of an element is encountered.
     */
    @Override
    final void endElement() throws Exception
    {
        switch (getCurrentKey().getType()) {
            case 40:
                // Passes the field end captured when element 41 ended. It is null if no 41 element
                // has ended in this handler.
                getContentSink().closeField(fieldEnd);
                break;
            case 41:
                captureFieldEnd();
                break;
            default:
                super.endElement();
                break;
        }
    }

    /**
     * Called when a control word is encountered for an element.
     */
    @Override
    final void handleProperty(RtfToken token) throws Exception
    {
        switch (controlWords.indexOf(token.getName())) {
            case 0://flddirty
                // The dirty and lock flags apply only when the sink has a protection target.
                // Otherwise they are ignored.
                if (getContentSink().peekField() != null) {
                    getContentSink().peekField().isDirty(true);
                }
                break;
            case 1://fldlock
                if (getContentSink().peekField() != null) {
                    getContentSink().peekField().isLocked(true);
                }
                break;
            case 2://fldedit
            case 3://fldpriv
                // \fldedit and \fldpriv are only reported as unsupported and have no other effect.
                readerState.warnUnsupportedElement(token.getName());
                break;
            default:
                super.handleProperty(token);
                break;
        }
    }

    /**
     * Determines the handler to handle the specified element.
     */
    @Override
    final ElementHandler createChildHandler(HandlerKey key) throws Exception
    {
        switch (key.getType()) {
            // Elements 41 and 42 are routed back to this handler so that their begin and end
            // events reach the switches above.
            case 41:
            case 42:
                return this;
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
            case 37:
            case 38:
            case 39:
                return new HeaderFooterDestination(readerState);
            default:
                return super.createChildHandler(key);
        }
    }

    /**
     * Reads and stores the field end after it is encountered.
     */
    private void captureFieldEnd() throws Exception
    {
        // The field end is read and stored on the sink, then kept here for the end of element 40.
        fieldEnd = getContentSink().createFieldEnd();
        getContentSink().storeFieldEnd(fieldEnd);
    }

    private FieldEnd fieldEnd = null;

    /**
     * Contains the control words used for field information.
     */
    private static final KeywordTable controlWords = new KeywordTable("\\flddirty",
            "\\fldlock",
            "\\fldedit",
            "\\fldpriv");
}
