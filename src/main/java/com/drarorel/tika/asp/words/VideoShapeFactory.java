/*
 * Inserts a video shape at a DocumentBuilder's position from a video page URL. createVideoShape
 * looks up an oEmbed endpoint for the URL's host, fetches its XML reply, takes the embed HTML and
 * a thumbnail URL from it and loads the thumbnail image. createVideoShapeWithData then builds a
 * Shape whose BlipFill carries the HTML in a picture extension together with the image, and
 * inserts it through the builder. An unknown host or a failed request only raises a warning, so a
 * shape is produced either way. When no thumbnail is loaded, a generated 10 by 10 black image is
 * used.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Bitmap;
import com.drarorel.tika.asp.words.internal.ByteBuffer2;
import com.drarorel.tika.asp.words.internal.Canvas;
import com.drarorel.tika.asp.words.internal.Color2;
import com.drarorel.tika.asp.words.internal.EndMarkerMap;
import com.drarorel.tika.asp.words.internal.FontUtil;
import com.drarorel.tika.asp.words.internal.InputSource;
import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.StringUtil2;
import com.drarorel.tika.asp.words.internal.UriReference;

final class VideoShapeFactory {

    private DocumentBuilder documentBuilder;

    /**
     * Lookup is by the host string of the URL; a host without an entry gets no oEmbed request.
     */
    private static EndMarkerMap<String> oembedEndpoints = new EndMarkerMap();

    private static final KeywordTable thumbnailFields;

    static {
        oembedEndpoints.put("youtube.com", "https://www.youtube.com/oembed");
        oembedEndpoints.put("www.youtube.com", "https://www.youtube.com/oembed");
        oembedEndpoints.put("youtu.be", "https://www.youtube.com/oembed");
        oembedEndpoints.put("vimeo.com", "https://vimeo.com/api/oembed.xml");

        // The positions here drive the switch below: "html" is case 0 and "thumbnail_url" is case
        // 1.
        thumbnailFields = new KeywordTable("html", "thumbnail_url");
    }

    VideoShapeFactory(DocumentBuilder builder) {
        documentBuilder = builder;
    }

    /**
     * The HTML and thumbnail URL stay empty and imageData stays null whenever no endpoint exists
     * or the request fails, and the shape is still created from those values.
     */
    final Shape createVideoShape(String url, int relHorzPos, double left, int relVertPos, double top, double width, double height, int wrapType) throws Exception {
        String oembedEndpoint = "";
        String oembedUrl = "";
        String oembedHtml = "";
        byte[] imageData = null;
        UriReference uri = new UriReference(url);
        String host = uri.getHost();
        if (oembedEndpoints.containsKey(host))
            oembedEndpoint = oembedEndpoints.get(host);
        if (StringUtil2.isNotEmpty(oembedEndpoint)) {
            InputSource loadResult = null;
            try {
                // The 640 by 390 asked for here is the same size recorded with the HTML in
                // createVideoWrapper.
                String oembedRequest = MessageFormatter.format(oembedEndpoint + "?url={0}&format=xml&maxwidth={1}&maxheight={2}", new Object[]{url, 640d, 390d});
                loadResult = FontUtil.loadUrlResource(oembedRequest);

            } catch (Exception exception) {

                // Any failure of the request becomes a warning; loadResult stays null, so the
                // reply parsing is skipped.
                NodeUtils.warn(documentBuilder.getDocument().getWarningCallback(), WarningType.UNEXPECTED_CONTENT, WarningSource.UNKNOWN, exception.getMessage());
            }
            if (loadResult != null) {
                XmlReader reader = new XmlReader(loadResult);
                // Only children of the oembed element are visited, and a repeated field keeps its
                // last value.
                while (reader.moveToNextChild("oembed"))
                    switch (thumbnailFields.indexOf(reader.getLocalName())) {
                        case 0:
                            oembedHtml = reader.readElementText();
                            break;
                        case 1:
                            oembedUrl = reader.readElementText();
                            break;
                        default:
                            // Skipping unknown elements keeps the reader positioned at the next
                            // sibling.
                            reader.skipElement();
                            break;
                    }
                loadResult.close();
            }
        } else {

            // No request is made for an unsupported host; the warning names the host.
            NodeUtils.warn(documentBuilder.getDocument().getWarningCallback(), WarningType.UNEXPECTED_CONTENT, WarningSource.UNKNOWN, MessageFormatter.format("Video from {0} can not be embedded. Please contact us through the Aspose.Words support forum: https://forum.example/default.aspx.", host));
        }


        // With no thumbnail URL, imageData stays null and createVideoWrapper supplies the
        // generated image.
        if (StringUtil2.isNotEmpty(oembedUrl))
            imageData = NodeUtils.loadImage(oembedUrl, (DocumentBase) documentBuilder.getDocument());

        return createVideoShapeWithData(url, oembedHtml, imageData, relHorzPos, left, relVertPos, top, width, height, wrapType);
    }

    final Shape createVideoShapeWithData(String url, String html, byte[] imageData, int relHorzPos, double left, int relVertPos, double top, double width, double height, int wrapType) throws Exception {
        // These calls change document-wide options before the shape is built, each time a video
        // shape is added.
        documentBuilder.getDocument().getCompatibilityOptions().optimizeFor(5);
        DocumentCompliance.applyStrictValidation(documentBuilder.getDocument());


        Shape shape = new Shape(documentBuilder.getDocument(), (byte) 0);
        shape.setRunAttrs(documentBuilder.cloneRunAttrs());
        shape.setRelativeHorizontalPosition(relHorzPos);
        shape.setRelativeVerticalPosition(relVertPos);
        shape.setLeft(left);
        shape.setTop(top);
        shape.setWrapType(wrapType);
        shape.setShapeIndex(75);
        // The page URL is kept on the shape as attribute 898.
        shape.setShapeAttr(898, url);


        // The id from nextUniqueId becomes the id of the non-visual drawing properties.
        BlipFill stringTable = createVideoWrapper(html, imageData, (documentBuilder.getDocument()).nextUniqueId());
        shape.setShapeData(stringTable);
        // The size is applied after the shape data is attached.
        shape.applySize(width, height);


        // The shape goes in at the builder's current position, and the same instance is returned.
        documentBuilder.insertNode(shape);
        return shape;
    }

    /**
     * Builds rectangle picture data with one image extension holding the HTML and the 640 by 390
     * size, then the image bytes and non-visual properties with the given id and an empty name.
     */
    private static BlipFill createVideoWrapper(String html, byte[] imageData, int position) throws Exception {
        BlipFill shapeData = new BlipFill();
        shapeData.setGeometry(GeometryParser.parsePreset("rect"));


        DecorationFormat blipFormat = new DecorationFormat();
        blipFormat.getImage().setExtensions(new EndMarkerMap());

        // The same GUID string is used as this element's id and, at 627, as its key in the
        // extension map.
        DrawingElement videoExt = new DrawingElement("{C809E66F-F1BF-436E-b5F7-EEA9579F0CBA}", null);


        videoExt.setLocks(new PageSize(html, 640d, 390d));


        blipFormat.getImage().getExtensions().put("{C809E66F-F1BF-436E-b5F7-EEA9579F0CBA}", videoExt);

        if (imageData == null)
            imageData = createPlaceholderPng();
        blipFormat.getImage().setImageData(imageData);

        shapeData.setPictureData(blipFormat);


        PictureNonVisualProps pic = new PictureNonVisualProps();

        NonVisualDrawingProps cNvPr = new NonVisualDrawingProps(position, "");
        pic.setNonVisualDrawingProps(cNvPr);

        PictureNonVisualDrawingProps cNvPicPr = new PictureNonVisualDrawingProps();
        pic.setNonVisualShapeProps(cNvPicPr);

        shapeData.setDetail(pic);

        return shapeData;
    }

    /**
     * Each finally block releases its resource on success or failure. The canvas is disposed
     * before saving, and the stream closes only after its bytes are copied out.
     */
    private static byte[] createPlaceholderPng() throws Exception {
        Bitmap bitmap = new Bitmap(10, 10);
        try {
            Canvas canvas = new Canvas(bitmap);
            try {
                canvas.fillRectangle(Color2.BLACK, 0.0F, 0.0F, 10.0F, 10.0F);
            } finally {
                canvas.dispose();
            }
            ByteBuffer2 stream = new ByteBuffer2();
            try {
                bitmap.save(stream, 6);
                return stream.toByteArray();
            } finally {
                stream.close();
            }
        } finally {
            bitmap.dispose();
        }
    }
}
