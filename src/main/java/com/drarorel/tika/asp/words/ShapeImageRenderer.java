/*
 * Turns document shapes into saved images and returns each image's name with the shape's layout
 * box and drawing tree. render sends group shapes to renderGroup, which always rasterizes them,
 * and other shapes to renderImage. renderImage first looks in a per-instance cache keyed by the
 * shape's rendering-relevant attributes and scaled size, may then return a linkable source path,
 * and otherwise calls buildImageFile. buildImageFile fills an ImageHeader to choose between
 * writing the existing image bytes unchanged and re-rendering through renderToBytes. Either way
 * the bytes pass through an ImageStoreWriter that receives the shared ImageFileSaver.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.DrawCanvas;
import com.drarorel.tika.asp.words.internal.RectF;

import java.util.HashMap;

/**
 * Renders image shapes to files.
 */
final class ShapeImageRenderer
{
    /**
     * When reuseSourceImages is false, an image shape whose only content is a linkable source name
     * is returned as that link; when true, such shapes are saved or rendered like any other.
     */
    ShapeImageRenderer(ImageFileSaver imageSaver, boolean reuseSourceImages)
    {
        imageSaver_ = imageSaver;
        reuseSourceImages_ = reuseSourceImages;
    }

    /**
    * Renders the specified ShapeBase object to a file.
    */
    final RenderResult render(ShapeBase shape, ImageSaveSettings options) throws Exception
    {
        // Only ImageException is caught, so any other exception from rendering reaches the caller;
        // callers must also accept null, which renderImage returns for zero-size shapes.
        try
        {
            // Shape type -1 is a group shape.
            if (shape.getShapeType() == -1)
                return renderGroup((GroupShape) shape, options);
            else
                return renderImage((Shape) shape, options);
        }
        catch (com.drarorel.tika.asp.words.internal.ImageException e)
        {
            // A shape that cannot be rendered is reported and skipped.
            warn(shape, 1, "Shape has invalid size or other parameters and cannot be rendered.");
            return null;
        }
    }

    /**
     * Writes the whole array as it is, without rendering; an empty array is written as zero bytes
     * and a null array fails on data.length.
     */
    final String saveBytes(byte[] data, ShapeBase shape, int formatVersion, boolean isImageAvailable) throws Exception
    {
        ImageStoreWriter imageWriter = createWriter(shape, isImageAvailable);
        return imageWriter.writeBytes(data, 0, data.length, formatVersion, true);
    }

    final RenderResult renderImage(Shape shape, ImageSaveSettings options) throws Exception
    {
        // The writer is created before the border check, so it receives the original shape rather
        // than the clone made below.
        ImageStoreWriter imageWriter = createWriter(shape, options.isSaveAll);

        // Render a copy of the shape without its outline and image borders.
        if (ShapeHtmlWriter.hasBorder(shape))
        {
            // Only the clone loses its stroke and image borders; the shape in the document keeps
            // its formatting.
            shape = (Shape)shape.deepClone(false);

            shape.getStroke().setOn(false);
            if (shape.getImageData() != null)
                shape.getImageData().getBorders().clearFormatting();
        }

        // The renderer comes from the possibly cloned shape, so bounds and drawing tree reflect
        // the removed borders.
        ShapeRenderer renderer = shape.getShapeRenderer();
        DrawCanvas drawTree = renderer.getLayoutTree();
        RectF shapeBounds = renderer.getLayoutBox();

        // A shape with zero width or height yields null: nothing is saved and nothing is cached.
        if (com.drarorel.tika.asp.words.internal.DoubleUtil.isZero(shapeBounds.getWidth()) || com.drarorel.tika.asp.words.internal.DoubleUtil.isZero(shapeBounds.getHeight()))
            return null;

        String fileName = null;

        String attributeName = null;
        // Only shapes without child nodes get a cache key; for others attributeName stays null, so
        // they are always rendered anew and never stored.
        if (!shape.hasChildNodes())
        {
            attributeName = buildAttributeString(shape, shapeBounds, options.scale);
            // A hit reuses the name saved for an earlier shape with the same key, for example a
            // second copy of the same picture at the same size and scale.
            fileName = com.drarorel.tika.asp.words.internal.NodeUtils.getValueOrNull(savedImageNames_, attributeName);
        }

        // Only the file name is shared; the bounds and drawing tree are this shape's own.
        if (fileName != null)
            return new RenderResult(fileName, shapeBounds, drawTree);

        // Shape types 75, -2 and 201 are rendered from their image data.
        boolean isImage = shape.getShapeType() == 75 || shape.getShapeType() == -2 || shape.getShapeType() == 201;
        if (isImage && !reuseSourceImages_ && !shape.hasChildNodes())
        {
            // An image shape with no embedded bytes but a linkable source name is returned as a
            // reference to that source; no file is written and nothing is cached.
            if (com.drarorel.tika.asp.words.internal.ArrayUtils.isNotEmpty(shape.getImageData().getImageBytes()) == false &&
                com.drarorel.tika.asp.words.internal.StringUtil2.isNotEmpty(shape.getImageData().getSourceFullName()) == true &&
                com.drarorel.tika.asp.words.internal.StringUtil.isLinkable(shape.getImageData().getSourceFullName()) == true)
            {
                return new RenderResult(shape.getImageData().getSourceFullName(), shapeBounds, drawTree);
            }
        }

        // Finally generate an image file.
        fileName = buildImageFile(shape, renderer, options, imageWriter);

        // Store the generated image file name with the current shape attributes.
        if (attributeName != null)
            savedImageNames_.put(attributeName, fileName);

        // The cached name and the returned name are the same, so a later shape with an equal key
        // gets this name from the cache branch above.
        return new RenderResult(fileName, shapeBounds, drawTree);
    }

    /**
     * Groups skip the cache and the source-link check and go straight to renderToBytes with format
     * 6 and availability true.
     */
    private RenderResult renderGroup(GroupShape shape, ImageSaveSettings options) throws Exception
    {
        // Group shapes are always rendered to an image.
        ImageStoreWriter imageWriter = createWriter(shape, options.isSaveAll);

        ShapeRenderer renderer = shape.getShapeRenderer();
        String fileName = renderToBytes(shape, renderer, 6, true, options, imageWriter);
        return new RenderResult(fileName, renderer.getLayoutBox(), renderer.getLayoutTree());
    }

    /**
     * The flag alone picks between the two writer kinds; both receive the same ImageFileSaver.
     */
    private ImageStoreWriter createWriter(ShapeBase shape, boolean isAvailable)
    {
        ImageStoreWriter imageWriter;
        if (isAvailable)
            imageWriter = new DataUriShape(shape, imageSaver_);
        else
            imageWriter = new EncodedStringReader(shape, imageSaver_);

        return imageWriter;
    }

    /**
     * Decides between saving existing bytes and re-rendering: forceRefresh starts true for shapes
     * with child nodes or with any rendering-relevant attribute, and the format helpers below can
     * only set it to true, never back to false.
     */
    private static String buildImageFile(Shape shape, ShapeRenderer renderer, ImageSaveSettings options, ImageStoreWriter imageWriter) throws Exception
    {
        ImageHeader header = new ImageHeader();
        header.forceRefresh = shape.hasChildNodes();

        if (hasRenderAttributes(shape.getShapeAttrs()))
            header.forceRefresh = true;

        // For any other shape type checkChildImage always forces a re-render; it only chooses the
        // requested format.
        if (shape.getShapeType() == 75 || shape.getShapeType() == -2 || shape.getShapeType() == 201)
            chooseImageFormat(shape, renderer, header, options);
        else
            checkChildImage(shape, header);

        // For a format code outside isRasterFormat's five codes, header.load() runs before the
        // payload is read below.
        if (isRasterFormat(header.formatVersion) == false)
            header.load();

        if (header.forceRefresh == false)
        {
            // Without a prepared payload the original image data is saved as is.
            byte[] imageBytes = header.payload;
            // A prepared payload, such as bytes loaded from a linked source in chooseImageFormat,
            // takes precedence over the shape's embedded bytes.
            if (imageBytes == null && shape.getImageData() != null)
                imageBytes = shape.getImageData().getImageBytes();
            return imageWriter.writeBytes(imageBytes, 0, imageBytes.length, header.formatVersion, header.isImageAvailable());
        }
        else
        {
            Shape rendererShape = shape;
            if (header.payload != null)
            {
                // Render a copy of the shape that uses the prepared image data.
                rendererShape = (Shape) shape.deepClone(false);
                // The prepared bytes go into attribute 4102, which buildAttributeString also
                // treats as a byte array; the renderer is then taken from the clone so it draws
                // those bytes while the original shape stays unchanged.
                rendererShape.setShapeAttr(4102, header.payload);
                renderer = rendererShape.getShapeRenderer();
            }

            // The header's format is only a request: renderToBytes may replace metafile or
            // transparent JPEG requests with format 6.
            return renderToBytes(rendererShape, renderer, header.formatVersion, header.isImageAvailable(), options, imageWriter);
        }
    }

    /**
     * Renders into an in-memory buffer and passes the written bytes to the writer; the format
     * handed to the writer is derived back from the save options, so it reflects any substitution
     * made here.
     */
    private static String renderToBytes(ShapeBase shape, ShapeRenderer renderer, int formatVersion,
                                   boolean isImageAvailable, ImageSaveSettings options, ImageStoreWriter imageWriter) throws Exception
    {
        // Checked before any rendering or format change.
        if (options == null)
            throw new NullPointerException("options");

        // Format 5 is JPEG, format 6 is PNG.
        if (com.drarorel.tika.asp.words.internal.ImageTypes.isMetafile(formatVersion))
            formatVersion = 6;

        Shape testedShape;

        // When asType gives null, as the null check allows, no transparency check runs and a
        // format 5 request is kept.
        if (formatVersion == 5 && (testedShape = com.drarorel.tika.asp.words.internal.NodeUtils.asType(shape, Shape.class)) != null && hasTransparency(testedShape))
        {
            warn(shape, 65536, "JPEG images with transparent areas are not supported. The image is converted to PNG.");
            formatVersion = 6;
        }

        ImageSaveOptions imageOptions = new ImageSaveOptions(FileFormatUtil.toSaveFormatCode(formatVersion));
        // The optimize flag is set only for format 5 output.
        imageOptions.setOptimizeOutputFlag(formatVersion == 5);
        imageOptions.setResolution(options.quality);
        imageOptions.setScale(options.scale);
        imageOptions.setUseAntiAliasing(options.isResampled);
        imageOptions.getMetafileRenderingOptions().setRenderingMode(0);

        // The smaller of the two values unpacked from the layout size decides: for example 200 and
        // 400 give 200, below 256, so quality 100; 300 and 400 give 300, so quality 85.
        if (formatVersion == 5)
        {
            // Small images keep the highest JPEG quality.
            imageOptions.setJpegQuality(Math.min(Float.intBitsToFloat((int) renderer.getLayoutSize()),
                    com.drarorel.tika.asp.words.internal.FloatUtil.unpackY(renderer.getLayoutSize())) < 256.0F ? 100 : 85);
        }

        com.drarorel.tika.asp.words.internal.ByteBuffer2 memoryStream = new com.drarorel.tika.asp.words.internal.ByteBuffer2();
        // The finally block closes the buffer even when rendering or writing throws.
        try
        {
            renderer.writeTo(memoryStream, imageOptions);
            memoryStream.length();
            // The count comes from length(), not from the buffer array, so only the written bytes
            // are saved.
            return imageWriter.writeBytes(memoryStream.getBuffer(), 0, (int) memoryStream.length(), FileFormatUtil.saveFormatToInternal(imageOptions.getSaveFormat()), isImageAvailable);
        }
        finally
        {
            memoryStream.close();
        }
    }

    /**
     * The warning goes to the callback of the shape's own document and is dropped when none is
     * set; shape.getDocument() must not return null.
     */
    private static void warn(ShapeBase shape, int warningType, String description)
    {
        // Reports the problem to the document's warning callback, if any.
        DocumentBase doc = shape.getDocument();
        com.drarorel.tika.asp.words.IWarningCallback callback = doc.getWarningCallback();

        if (callback != null)
            callback.warning(new WarningInfo(warningType, WarningSource.IMAGE, description));

    }

    /**
     * A shape without image data counts as opaque, so a format 5 request stays JPEG.
     */
    private static boolean hasTransparency(Shape shape) throws Exception
    {
        return shape.getImageData() != null && shape.getImageData().hasTransparency();
    }

    /**
     * Takes the format from the first available source: embedded bytes, whose type is detected;
     * otherwise a source name, whose loaded bytes become the payload; otherwise neither, which
     * forces a re-render. A metafile is then kept only when options.width equals 2, and a raster
     * image is re-rendered only when compression is on and its size does not fit the scaled layout
     * size.
     */
    private static void chooseImageFormat(Shape shape, ShapeRenderer renderer, ImageHeader header, ImageSaveSettings options) throws Exception
    {
        if (com.drarorel.tika.asp.words.internal.ArrayUtils.isNotEmpty(shape.getImageData().getImageBytes()) == true)
        {
            header.formatVersion = com.drarorel.tika.asp.words.internal.ImageUtils.getImageType(shape.getImageData().getImageBytes());
        }
        else if (com.drarorel.tika.asp.words.internal.StringUtil2.isNotEmpty(shape.getImageData().getSourceFullName()) == true)
        {
            header.payload = shape.getImageData().loadImageFromSource();
            if (com.drarorel.tika.asp.words.internal.ArrayUtils.isNotEmpty(header.payload))
            {
                header.formatVersion = com.drarorel.tika.asp.words.internal.ImageUtils.getImageType(header.payload);
            }
            else
            {
                // When loading from the source yields no bytes, the header loads itself and keeps
                // whatever format that sets.
                header.load();
            }
        }
        else
        {
            header.forceRefresh = true;
        }


        // A forced re-render needs no further format checks.
        if (header.forceRefresh == true)
            return;

        if (com.drarorel.tika.asp.words.internal.ImageTypes.isMetafile(header.formatVersion))
        {
            if (options.width != 2)
            {
                // Force generation of a PNG image.
                header.forceRefresh = true;
                header.formatVersion = 6;
            }
        }
        else
        {
            if (options.isCompressed)
            {
                // Check if we need to regenerate the image to reduce the size.
                byte[] imageBytes = header.payload != null ? header.payload : shape.getImageData().getImageBytes();

                com.drarorel.tika.asp.words.internal.ImageInfo info = com.drarorel.tika.asp.words.internal.ImageUtils.readImageInfo(imageBytes, header.formatVersion);
                // The limit is derived from the layout size, the scale and the quality given for
                // both directions; when fitsWithin reports the stored size exceeds it, the image
                // is re-rendered at the scaled size.
                long maxWidth = com.drarorel.tika.asp.words.internal.NodeUtils.scaleSize(renderer.getLayoutSize(), options.scale, options.quality, options.quality);
                if (com.drarorel.tika.asp.words.internal.StreamUtil.fitsWithin(info.getSize(), maxWidth) == false)
                    header.forceRefresh = true;
            }
        }

        if (header.forceRefresh == false && header.payload == null)
            shape.getImageData().getImageBytes();
    }

    /**
     * Always forces a re-render; only when exactly one shape is found among the child nodes and it
     * is an image with data does its image type become the requested format, otherwise the
     * header's default stays.
     */
    private static void checkChildImage(Shape shape, ImageHeader header) throws Exception
    {
        header.forceRefresh = true;

        // Node type 18 is a shape.
        NodeCollection children = shape.getChildNodes(NodeType.SHAPE, true);
        if (children.getCount() == 1)
        {
            Shape child = (Shape) children.get(0);

            if (child.isImage() && child.getImageData() != null)
                header.formatVersion = child.getImageData().getImageType();
        }
    }

    /**
     * True only for the five listed codes; any other code makes buildImageFile call header.load().
     */
    private static boolean isRasterFormat(int formatVersion)
    {
        switch (formatVersion)
        {
            case 2:
            case 3:
            case 5:
            case 6:
            case 7:
                return true;
            default:
                return false;
        }
    }

    /**
     * Builds the cache key from each non-ignored attribute, in the property source's order,
     * followed by width and height multiplied by scale; for example a 100 by 50 shape at scale 2
     * ends with W and H of 200 and 100 as formatted by formatNumber.
     */
    private static String buildAttributeString(Shape shape, RectF shapeBounds, double scale)
    {
        StringBuilder input = new StringBuilder();

        PropertySource stream = shape.getShapeAttrs();
        for (int i = 0; i < stream.getCount(); i++)
        {
            int id = stream.keyAt(i);

            if (isIgnoredAttr(id))
                continue;

            Object value = stream.valueAt(i);

            switch (id)
            {
                // Border properties.
                case 4106:
                case 4107:
                case 4108:
                case 4109:
                    // Values under the border ids must be Border objects and the six boolean ids
                    // must hold Boolean, otherwise the cast throws ClassCastException.
                    Border b = (Border) value;

                    // Invisible borders, false booleans and a zero 4096 add nothing, so shapes
                    // differing only in these unset values share one key.
                    if (b.isVisible())
                    {
                        input.append(id);
                        com.drarorel.tika.asp.words.internal.NodeUtils.appendText(input, "={");
                        com.drarorel.tika.asp.words.internal.NodeUtils.appendValue(input, (Object) Integer.valueOf(b.getLineStyle()));
                        input.append(b.getRawLineWidth());
                        com.drarorel.tika.asp.words.internal.NodeUtils.appendValue(input, b.getColorValue());
                        input.append(b.getRawDistance());
                        input.append(b.getShadow());
                        input.append(b.isFrame());
                        com.drarorel.tika.asp.words.internal.NodeUtils.appendText(input, b.getArtId());
                        com.drarorel.tika.asp.words.internal.NodeUtils.appendText(input, b.getArtFileName());
                        com.drarorel.tika.asp.words.internal.NodeUtils.appendText(input, b.getArtFontName());
                        com.drarorel.tika.asp.words.internal.NodeUtils.appendText(input, "} ");
                    }
                    continue;

                // Boolean properties are only written when set.
                case 508:
                case 443:
                case 441:
                case 442:
                case 317:
                case 318:
                    boolean v = (Boolean) value;

                    if (v)
                    {
                        input.append(id);
                        input.append(' ');
                    }

                    continue;


                case 4096:
                    int intValue = ((Integer) value).intValue();
                    if (intValue != 0)
                    {
                        input.append(id);
                        input.append('=');
                        com.drarorel.tika.asp.words.internal.NodeUtils.appendValue(input, (Object) Integer.valueOf(intValue));
                        input.append(' ');
                    }
                    continue;

                // Image data is represented by a hash of its content.
                case 4102:
                    // Identical image bytes give equal hashes, so two shapes showing the same
                    // picture can share one saved file; break then falls through to the generic
                    // append below.
                    value = com.drarorel.tika.asp.words.internal.NodeUtils.computeHash((byte[]) value);
                    break;
            }

            // Every other non-ignored attribute, and the hash for 4102, is written as id, equals
            // sign, value and a space.
            input.append(id);
            input.append('=');
            com.drarorel.tika.asp.words.internal.NodeUtils.appendValue(input, value);
            input.append(' ');
        }

        // Include the scaled size of the shape.
        com.drarorel.tika.asp.words.internal.NodeUtils.appendText(input, "W=");
        input.append(com.drarorel.tika.asp.words.internal.NodeUtils.formatNumber(shapeBounds.getWidth() * scale));
        com.drarorel.tika.asp.words.internal.NodeUtils.appendText(input, " H=");
        input.append(com.drarorel.tika.asp.words.internal.NodeUtils.formatNumber(shapeBounds.getHeight() * scale));

        return input.toString();
    }

    /**
     * Returns true at the first non-ignored attribute that changes rendering: ids 256 to 258
     * always, a visible border, a true boolean, a nonzero 4096, or any id isSignificantAttr
     * accepts; false only when all remaining attributes hold neutral values or are on
     * isSignificantAttr's list.
     */
    private static boolean hasRenderAttributes(PropertySource stream)
    {
        for (int i = 0; i < stream.getCount(); i++)
        {
            int id = stream.keyAt(i);

            if (isIgnoredAttr(id))
                continue;

            Object value = stream.valueAt(i);
            boolean v;

            switch (id)
            {
                case 256:
                case 257:
                case 258:
                    return true;

                case 4106:
                case 4107:
                case 4108:
                case 4109:

                    Border b = (Border) value;
                    if (b.isVisible())
                        return true;
                    else
                        continue;

                case 508:
                case 443:
                case 441:
                case 442:
                case 317:
                case 318:
                    v = (Boolean) value;

                    if (v)
                        return true;
                    else
                        continue;

                case 4096:
                    int intValue = ((Integer) value).intValue();
                    if (intValue == 0)
                        continue;
                    else
                        return true;

                default:
                    if (isSignificantAttr(id))
                        return true;

                    continue;
            }
        }

        return false;
    }

    /**
     * Every unlisted id counts as significant; 4102 is listed, so an image byte array alone does
     * not force a re-render.
     */
    private static boolean isSignificantAttr(int id)
    {
        switch (id)
        {
            case 4155:
            case 4102:
            case 4104:
            case 260:
            case 261:
            case 446:
            case 447:
            case 1988:
            case 1989:
            case 4122:
                return false;

            default:
                return true;
        }
    }

    /**
     * Returns true for shape properties we ignore by default.
     */
    private static boolean isIgnoredAttr(int id)
    {
        // Ranges are inclusive, for example 100 lies in 64 to 127 and is ignored while 129 is not;
        // ignored ids are skipped both in the cache key and in the re-render check.
        if (id >= 64 && id <= 127 || id == 128 || id == 267 || id == 319 || id == 509 || id == 827 || id == 828 || id == 829
                || id == 830 || id == 772 || id >= 896 && id <= 914 || id >= 919 && id <= 922 || id >= 937 && id <= 945
                || id >= 949 && id <= 959 || id == 4157 || id == 897 || id == 4097 || id == 4098 || id == 4099 || id == 4103
                || id == 4112 || id == 4113 || id == 4114 || id == 4115 || id == 4116 || id == 4117 || id == 4118 || id == 4119
                || id == 4120 || id == 4124 || id == 4129 || id == 4130 || id == 4131 || id == 4132 || id == 4154 || id == 4155
                || id >= 4140 && id <= 4146)
            return true;
        return false;
    }

    /**
     * The cache that stores pictures generated for shapes.
     */
    private HashMap<String, String> savedImageNames_ = new HashMap<String, String>();
    /**
     * Handed to every writer that createWriter makes.
     */
    private ImageFileSaver imageSaver_;
    /**
     * Read only in renderImage's source-link check.
     */
    private boolean reuseSourceImages_;
}
