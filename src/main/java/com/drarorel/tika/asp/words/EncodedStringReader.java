/*
 * Saves a byte range as an image for the shape given at construction, passing the call to the
 * image saver and returning the string it yields.
 */
package com.drarorel.tika.asp.words;

final class EncodedStringReader extends ImageStoreWriter
{
    EncodedStringReader(ShapeBase sh, ImageFileSaver ir)
    {
        super(sh, ir);
    }

    @Override
    final String writeBytes(byte[] data, int offset, int count, int mode, boolean flag) throws Exception
    {
        return this.imageSaver_.saveImage(this.shape_, data, offset, count, mode, flag);
    }
}
