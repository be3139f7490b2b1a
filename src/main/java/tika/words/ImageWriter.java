/*
 * Writes a shape's picture into an ODF export, either as bytes stored in a new package part or as
 * a link made relative to the document's base URI. Embedded bytes get a numbered file under
 * Pictures/, a manifest entry queued on the export context, and an element whose xlink attributes
 * point at that file. Nothing is written in export mode 6.
 */
package tika.words;

import tika.words.internal.ArrayUtil;
import tika.words.internal.EndRecordLocator;
import tika.words.internal.FormatConverter;
import tika.words.internal.StringUtil;

/**
 * Helper class to save images into an ODF package.
 */
final class ImageWriter
{
	/**
	 * Creates an instance bound to the given export context.
	 */
	ImageWriter(ExportContext context)
	{
		this.context = context;
	}
	
	/**
	 * Write an image.
	 */
	final void writeImage(String node, Shape shape) throws Exception
	{
        if (context.getExportMode() == 6)
            return;
        writeImageOrLink(node, shape);
    }

	private void writeImageOrLink(String node, Shape shape) throws Exception
	{
		// Bytes come from the shape's image data when it has an image, and otherwise from its
		// fill. When bytes are present they take precedence over a link.
		byte[] buffer = shape.hasImage()
				? shape.getImageData().getImageBytes()
				: shape.getFill().getImageBytes();
		if (ArrayUtil.hasData(buffer))
		{
            writeEmbeddedImage(node, buffer);
            return;
		}

		// With neither bytes nor a link, no element is written.
		if (shape.getImageData().isLink())
		{
			String sourceName = shape.getImageData().getSourceFullName();
            // Make the link relative to the document's base URI.
            String relativeName =
				FieldUtils.getRelativeUri(sourceName, context.getDocument().getBaseUri(), true);
			writeImageElement(node, relativeName);
		}
	}

	private void writeEmbeddedImage(String node, byte[] buffer) throws Exception
	{
		ArrayUtil.hasData(buffer);
		// The format detected from the buffer supplies both the file extension and the manifest
		// media type.
		int formatType = EndRecordLocator.detectFormat(buffer);
		String extension = FormatConverter.getExtension(formatType);
		
		// The page depth counter serves as the image number and is raised before naming. For
		// example, a counter at 2 yields Pictures/image3 with the detected extension.
		context.setPageDepth(context.getPageDepth()+1);
		
		String fileName = StringUtil.format("Pictures/image{0}.{1}", Integer.valueOf(context.getPageDepth()), extension);

		PackagePart part = new PackagePart(fileName);
		context.getOdfPackage().getParts().addPart(part);

		part.getStream().write(buffer, 0, buffer.length);

		String mediaType = FormatConverter.getMimeType(formatType);
		ManifestEntry manifestEntry = new ManifestEntry(mediaType, fileName);
		// The manifest entry is queued on the context rather than written here.
		context.getPendingEntries().add(manifestEntry);
		writeImageElement(node, fileName);
	}

	
	private void writeImageElement(String node, String fileName)
	{
		XmlWriter2 writer = context.getXmlWriter();
		
		// For a list-level image, the attributes are added to the element that is already open.
		// Any other node gets a new self-closing element, and a background image also gets
		// style:repeat set to stretch.
		if ("text:list-level-style-image".equals(node))
		{
			writer.writeAttribute("xlink:href", fileName);
			writer.writeAttribute("xlink:type", "simple");
			writer.writeAttribute("xlink:show", "embed");
			writer.writeAttribute("xlink:actuate", "onLoad");
		}
		else
		{
			writer.startElement2(node);
			writer.writeAttribute4("xlink:href", fileName);
			writer.writeAttribute4("xlink:type", "simple");
			writer.writeAttribute4("xlink:show", "embed");
			writer.writeAttribute4("xlink:actuate", "onLoad");
			if ("style:background-image".equals(node))
				writer.writeAttribute4("style:repeat", "stretch");
			writer.writeRaw("/>");
		}
	}
	
	private ExportContext context;
}
