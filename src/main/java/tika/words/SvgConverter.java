/*
 * Converts SVG bytes into rendered output: an SvgLoader, given the document's base URI, callbacks
 * and properties, builds an element tree at the given size, and its root renders into a second
 * buffer in the requested format.
 */
package tika.words;

final class SvgConverter implements DocumentTransform
{
    @Override
    public final byte[] transcode(byte[] bin, Document doc, Dimensions size, int format) throws Exception
    {
        tika.words.internal.ByteBuffer2 stream = new tika.words.internal.ByteBuffer2(bin);
        try
        {
            byte[] buffer;
            SvgLoader loader = new SvgLoader(stream, doc.getBaseUri(),
                                             new ResourceResolver(doc.getResourceLoadingCallback(), doc.getWarningCallback()),
                                             doc.getWarningCallback(), doc.getDocumentProperties());

            ElementContext rootElem = loader.build(size);

            tika.words.internal.ByteBuffer2 outStream = new tika.words.internal.ByteBuffer2();

            try
            {
                rootElem.render(outStream, format);

                buffer = tika.words.internal.CollectionUtil.toByteArray(outStream);
            }
            finally
            {
                // Closed in a finally block, so both buffers are released even if loading or
                // rendering throws.
                outStream.close();
            }

            return buffer;
        }
        finally
        {
            stream.close();
        }
    }

}
