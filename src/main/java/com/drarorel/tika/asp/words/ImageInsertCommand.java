/*
 * Inserts an image from an input source at the end of the field, closes the source, and resizes
 * the shape when a width or height dimension is specified. The owner's lock is held during
 * insertion and released in finally, even when insertion throws. A null source only takes and
 * releases the lock.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BitSource;
import com.drarorel.tika.asp.words.internal.InputSource;

final class ImageInsertCommand extends FieldCommand
{
    ImageInsertCommand(
            Field field, InputSource paramInputSource, MergeFieldImageDimension paramMergeFieldImageDimension1, MergeFieldImageDimension paramMergeFieldImageDimension2)
    {
        super(field);
        this.imageSource = paramInputSource;
        this.widthDimension = paramMergeFieldImageDimension1;
        this.heightDimension = paramMergeFieldImageDimension2;
    }

    @Override
    final void execute() throws Exception
    {
        BitSource bitSource = this.getField().getOwner().acquireLock();

        try
        {
            DocumentBuilder documentBuilder;
            (documentBuilder = new DocumentBuilder(this.getDocument())).moveTo(this.getField().getEnd());
            if (this.imageSource != null)
            {
                Shape shape = documentBuilder.insertImageFromSource(this.imageSource);
                // The source is closed right after the image has been read from it.
                this.imageSource.close();
                if (MergeFieldImageDimension.isSpecified(this.widthDimension) || MergeFieldImageDimension.isSpecified(this.heightDimension))
                {
                    ImageSize imageSize;
                    imageSize = shape.getImageData().getImageSize();
                    // When either dimension is specified, both sides are resolved, each against
                    // the image's own size in points.
                    shape.applySize(
                            MergeFieldImageDimension.resolve(this.widthDimension, imageSize.getWidthPoints()),
                            MergeFieldImageDimension.resolve(this.heightDimension, imageSize.getHeightPoints()));
                }
            }
        }
        finally
        {
            bitSource.dispose();
        }
    }

    private InputSource imageSource;
    private MergeFieldImageDimension widthDimension;
    private MergeFieldImageDimension heightDimension;
}
