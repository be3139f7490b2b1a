/*
 * Inserts a ready-made shape at the field end while holding the owner's lock, which is released in
 * finally. With a null shape it only takes and releases the lock.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BitSource;

final class ShapeInsertCommand extends FieldCommand
{
    ShapeInsertCommand(Field field, Shape paramShape)
    {
        super(field);
        this.shape = paramShape;
    }

    @Override
    final void execute() throws Exception
    {
        BitSource bitSource = this.getField().getOwner().acquireLock();

        try
        {
            DocumentBuilder documentBuilder;
            (documentBuilder = new DocumentBuilder(this.getDocument())).moveTo(this.getField().getEnd());
            if (this.shape != null)
            {
                documentBuilder.insertNode(this.shape);
            }
        }
        finally
        {
            bitSource.dispose();
        }
    }

    private Shape shape;
}
