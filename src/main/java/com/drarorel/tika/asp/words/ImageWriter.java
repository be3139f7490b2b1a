/*
 * Writes a shape's picture into an OpenDocument output, either by embedding its bytes as a new
 * package part or by pointing at an external linked file. addImage filters by writer mode,
 * addImageOrLink picks embedding or linking, and both routes end in writeImageElement, which emits
 * the xlink attributes. Embedding also registers the part in the writer's embedded-file list and
 * advances the writer's depth level, which numbers the picture files.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ArrayUtils;
import com.drarorel.tika.asp.words.internal.ImageTypes;
import com.drarorel.tika.asp.words.internal.ImageUtils;
import com.drarorel.tika.asp.words.internal.MessageFormatter;

/**
 * Writes images and links to OpenDocument.
 */
final class ImageWriter
{
    ImageWriter(OdtWriter context)
    {
        mContext = context;
    }

    final void addImage(String elementName, Shape shape) throws Exception
    {
        // In writer mode 6 nothing is written for images.
        if (mContext.getMode() == 6)
            return;

        addImageOrLink(elementName, shape);
    }

    /**
     * Inserts an image or a link based on shape.
     */
    private void addImageOrLink(String elementName, Shape shape) throws Exception
    {
        // A shape with its own image uses that image's data; otherwise the fill's image bytes are
        // tried.
        byte[] imageBytes = (shape.hasImage()) ? shape.getImageData().getImageBytes() : shape.getFill().getImageBytes();
        if (ArrayUtils.isNotEmpty(imageBytes))
        {
            // Embed the image when it has data.
            writeImage(elementName, imageBytes);
            return;
        }

        // Reached only when there are no bytes; if the image is not a link either, nothing is
        // written.
        if (shape.getImageData().isLink())
        {
            //Compute the relative path from the base uri of the document to the image.
            String imageFileName = FieldUtils.resolveImagePath(shape.getImageData().getSourceFullName(),
                mContext.getDocument().getBaseUri(), true);

            writeImageElement(elementName, imageFileName);
        }
    }

    /**
     * Writes image bytes to the package, registers them in the manifest and references them.
     */
    private void writeImage(String elementName, byte[] imageBytes) throws Exception
    {
        ArrayUtils.isNotEmpty(imageBytes);
        int imageType = ImageUtils.getImageType(imageBytes);
        String extension = ImageTypes.getExtension(imageType);

        // The counter is advanced before use. With depth level 2, the file is named
        // Pictures/image3 plus the extension, and each embedded image gets a new number.
        mContext.setDepthLevel(mContext.getDepthLevel() + 1);
        String fileName = MessageFormatter.format("Pictures/image{0}.{1}",
            mContext.getDepthLevel(), extension);
        ZipPackagePart part = new ZipPackagePart(fileName);
        mContext.getOutputPackage().getParts().add(part);

        // The bytes go into the part added above, and the manifest entry that follows lists the
        // file with its media type.
        part.getStream().write(imageBytes, 0, imageBytes.length);

        String mediaType = ImageTypes.getContentType(imageType);
        ManifestEntry entry = new ManifestEntry(mediaType, fileName);
        mContext.getEmbeddedFiles().add(entry);

        writeImageElement(elementName, fileName);
    }

    private void writeImageElement(String elementName, String fileName)
    {
        OdfXmlWriter writer = mContext.getXmlWriter();

        // For a list-level image, the link attributes are added to the element the caller has
        // already started, and empty values are left out. Every other element name gets its own
        // empty element.
        if ("text:list-level-style-image".equals(elementName))
        {
            writer.writeAttributeIfNotEmpty("xlink:href", fileName);
            writer.writeAttributeIfNotEmpty("xlink:type", "simple");
            writer.writeAttributeIfNotEmpty("xlink:show", "embed");
            writer.writeAttributeIfNotEmpty("xlink:actuate", "onLoad");
        }
        else
        {
            writer.writeStartTag(elementName);

            writer.writeQuotedAttribute("xlink:href", fileName);
            writer.writeQuotedAttribute("xlink:type", "simple");
            writer.writeQuotedAttribute("xlink:show", "embed");
            writer.writeQuotedAttribute("xlink:actuate", "onLoad");

            // Only background images get style:repeat="stretch".
            if ("style:background-image".equals(elementName))
                writer.writeQuotedAttribute("style:repeat", "stretch");

            writer.writeEmptyTag(null, null);
        }
    }

    private OdtWriter mContext;
}
