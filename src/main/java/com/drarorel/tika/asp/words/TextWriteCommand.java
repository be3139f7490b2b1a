/*
 * Writes its text in bold at the field end while holding the owner's lock, which is released in
 * finally.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BitSource;

final class TextWriteCommand extends FieldCommand
{
    TextWriteCommand(Field field, String value)
    {
        super(field);
        this.text = value;
    }

    @Override
    final void execute() throws Exception
    {
        BitSource bitSource = this.getField().getOwner().acquireLock();
        try
        {
            DocumentBuilder documentBuilder;
            (documentBuilder = new DocumentBuilder(this.getDocument())).moveTo(this.getField().getEnd());
            // Bold is set on this new builder only, so it applies just to the text written here.
            documentBuilder.setBold(true);
            documentBuilder.write(this.text);
        }
        finally
        {
            bitSource.dispose();
        }
    }

    private String text;
}
