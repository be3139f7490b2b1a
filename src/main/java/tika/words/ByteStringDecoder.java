/*
 * Passes the node, image bytes, range, width and transparency flag straight to the saver callback
 * and returns the saver's string as the encoded result.
 */
package tika.words;

final class ByteStringDecoder extends ImageEncoder2
{
    ByteStringDecoder(ShapeBase node, CallbackImageSaver saver)
    {
        super(node, saver);
    }

    @Override
    final String encode(
        byte[] value,
        int offset,
        int length,
        int width,
        boolean transparent) throws Exception
    {
        return saver.saveImage(node, value, offset, length, width, transparent);
    }
}
