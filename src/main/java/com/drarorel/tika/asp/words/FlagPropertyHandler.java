/*
 * Handles RTF elements of key type 122: the start token's parameter becomes an index, and the
 * value text is stored in the reader state under that index.
 */
package com.drarorel.tika.asp.words;

final class FlagPropertyHandler extends ElementHandler
{
    FlagPropertyHandler(RtfReaderState parent)
    {
        super(parent);
    }

    @Override
    final void beginElement(RtfToken token) throws Exception
    {
        switch (getCurrentKey().getType())
        {
            case 122:
                // This has to run before handleValue, which uses the saved index.
                this.savedFlag = token.readParam();
        }
    }

    @Override
    final void handleValue(RtfToken token)
    {
        switch (getCurrentKey().getType())
        {
            case 122:
                this.readerState.setIndexedString(this.savedFlag, token.getText());
        }
    }

    @Override
    final ElementHandler createChildHandler(HandlerKey key)
    {
        switch (key.getType())
        {
            case 122:
                // Nested groups of the same type reuse this handler and keep savedFlag, while any
                // other key gets no handler.
                return this;
        }
        return null;
    }

    private int savedFlag;
}
