/*
 * Renders SVG bytes into image bytes: loads them with the document's base URI, callbacks and
 * custom properties, builds a renderer sized to dim, and renders it in the requested format into a
 * fresh buffer whose bytes are returned.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ByteBuffer2;
import com.drarorel.tika.asp.words.internal.NodeUtils;

final class SvgByteRenderer implements BytesTransformer {
    @Override
    public final byte[] transform(byte[] bytes, Document doc, SizeF dim, int format) throws Exception {
        ByteBuffer2 svg = new ByteBuffer2(bytes);

        byte[] svgData;
        try {
            SvgLoader loader = new SvgLoader(svg, doc.getBaseUri(), new ResourceLoader(doc.getResourceLoadingCallback(), doc.getWarningCallback()), doc.getWarningCallback(), doc.getCustomProperties());
            ImageRenderer renderer = loader.createDocument(dim);
            ByteBuffer2 outStream = new ByteBuffer2();

            try {
                renderer.render(outStream, format);
                svgData = NodeUtils.toByteArray(outStream);
            } finally {
                outStream.close();
            }
        } finally {
            svg.close();
        }

        return svgData;
    }
}
