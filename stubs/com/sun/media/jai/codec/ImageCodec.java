/*
 * Stand-in for the JAI imaging API, which no registry serves: a small working replacement with only
 * the members that the engine calls, handing the real work on to javax.imageio and jai-imageio-core.
 */
package com.sun.media.jai.codec;

import com.github.jaiimageio.impl.plugins.tiff.TIFFImageWriterSpi;
import com.github.jaiimageio.plugins.tiff.BaselineTIFFTagSet;
import com.github.jaiimageio.plugins.tiff.TIFFDirectory;
import com.github.jaiimageio.plugins.tiff.TIFFTag;

import java.awt.image.RenderedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.imageio.IIOImage;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.stream.ImageOutputStream;
import javax.imageio.stream.MemoryCacheImageOutputStream;
import javax.media.jai.PlanarImage;

/** Makes encoders by format name; "tiff" is the one known, written by jai-imageio-core's TIFF writer. */
public final class ImageCodec {
    private ImageCodec() {
    }

    public static ImageEncoder createImageEncoder(String name, OutputStream output, ImageEncodeParam param) {
        // JAI returns null for a codec name it does not know and also knows other formats; this
        // stub throws for every name but "tiff".
        if (!"tiff".equalsIgnoreCase(name)) {
            throw new IllegalArgumentException("encoder: " + name);
        }
        TIFFEncodeParam tiffParam = param instanceof TIFFEncodeParam ? (TIFFEncodeParam) param : new TIFFEncodeParam();
        return image -> writeTiff(output, image, tiffParam);
    }

    // The first image, then the extra images of the param, each a page with the same compression and tags.
    private static void writeTiff(OutputStream output, PlanarImage image, TIFFEncodeParam param) throws IOException {
        List<RenderedImage> pages = new ArrayList<>();
        pages.add(image.getAsBufferedImage());
        Iterator extraImages = param.getExtraImages();
        while (extraImages != null && extraImages.hasNext()) {
            Object page = extraImages.next();
            pages.add(page instanceof PlanarImage ? ((PlanarImage) page).getAsBufferedImage() : (RenderedImage) page);
        }
        ImageWriter writer = new TIFFImageWriterSpi().createWriterInstance();
        ImageWriteParam writeParam = writer.getDefaultWriteParam();
        String compressionType = compressionType(param.getCompression());
        if (compressionType != null) {
            writeParam.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
            writeParam.setCompressionType(compressionType);
        }
        try (ImageOutputStream stream = new MemoryCacheImageOutputStream(output)) {
            writer.setOutput(stream);
            writer.prepareWriteSequence(null);
            for (RenderedImage page : pages) {
                writer.writeToSequence(new IIOImage(page, null, metadata(writer, page, writeParam, param.getExtraFields())), writeParam);
            }
            writer.endWriteSequence();
        } finally {
            writer.dispose();
        }
    }

    private static IIOMetadata metadata(ImageWriter writer, RenderedImage page, ImageWriteParam writeParam, TIFFField[] fields) throws IOException {
        IIOMetadata metadata = writer.getDefaultImageMetadata(ImageTypeSpecifier.createFromRenderedImage(page), writeParam);
        if (fields == null) {
            return metadata;
        }
        TIFFDirectory directory = TIFFDirectory.createFromMetadata(metadata);
        for (TIFFField field : fields) {
            if (directory.containsTIFFField(field.getTag())) {
                continue; // the image's own layout decides this tag
            }
            TIFFTag tag = BaselineTIFFTagSet.getInstance().getTag(field.getTag());
            directory.addTIFFField(new com.github.jaiimageio.plugins.tiff.TIFFField(tag, field.getType(), field.getCount(), field.getData()));
        }
        return directory.getAsMetadata();
    }

    // TIFF compression codes as the writer names them; 1 writes the pixels as they are.
    private static String compressionType(int compression) {
        switch (compression) {
            case 1:
                return null;
            case 2:
                return "CCITT RLE";
            case 3:
                return "CCITT T.4";
            case 4:
                return "CCITT T.6";
            case 5:
                return "LZW";
            case 7:
                return "JPEG";
            case 32773:
                return "PackBits";
            case 32946:
                return "Deflate";
            default:
                throw new IllegalArgumentException("compression: " + compression);
        }
    }
}
