/*
 * Gathers a shape's image settings, passed in one numeric key at a time, and writes them as one
 * v:imagedata element through the XmlWriter3 given at construction. The StringCodec turns colours
 * into names and supplies the attribute names for the image ref and file. setProperty and the ref
 * and file setters must run before writeImageData. writeImageData writes nothing unless image
 * bytes, an image file, an emboss colour or a recolour target is set.
 */
package tika.words;

import tika.words.internal.ColorValue;
import tika.words.internal.MessageFormatter;

final class ImageDataElement
{
	ImageDataElement(ShapeBase shape, XmlWriter3 writer, StringCodec resolver)
	{
		killerPuff = writer;
		this.shape = shape;
		nameResolver = resolver;
	}

	/**
	 * Numbers and flags become strings through WordArtFormat, colours become names through the
	 * StringCodec, and key 282 becomes a CSS colour. Keys with an empty case, and any key not
	 * listed, are ignored. A value of the wrong type fails its cast.
	 */
	final void setProperty(int key, Object value)
	{
		switch (key)
		{
		case 4102:
			imageBytes = (byte[])value;
			break;
		case 4103:
			title = (String)value;
			break;
		case 4104:
			imageFile = (String)value;
			break;
		case 256:
			cropTop = WordArtFormat.nullableIntString(value);
			break;
		case 257:
			cropBottom = WordArtFormat.nullableIntString(value);
			break;
		case 258:
			cropLeft = WordArtFormat.nullableIntString(value);
			break;
		case 259:
			cropRight = WordArtFormat.nullableIntString(value);
			break;
		case 263:
			chromaKey = nameResolver.getNameOf((ColorValue)value);
			break;
		case 264:
			gain = WordArtFormat.nullableIntString(value);
			break;
		case 265:
			blackLevel = WordArtFormat.nullableIntString(value);
			break;
		case 266:
			gamma = WordArtFormat.nullableIntString(value);
			break;
		case 268:
			embossColor = nameResolver.getNameOf((ColorValue)value);
			break;
		case 269:
			break;
		case 270:
			break;
		case 282:
			// drop the alpha part, keep only the colour components
			ColorValue color = new ColorValue((Integer)value);
			color = new ColorValue(color.getRed(), color
					.getGreen(), color.getBlue());
			recolorTarget = ColorParser2.toCssColor(color);
			break;
		case 283:
			break;
		case 285:
			break;
		case 313:
			break;
		case 316:
			break;
		case 317:
			grayscale = WordArtFormat.optionalBoolString(value, false);
			break;
		case 318:
			bilevel = WordArtFormat.optionalBoolString(value, false);
			break;
		case 319:
			break;
		}
	}

	/**
	 * The ref is written under the codec's prefix name. The file is written under its suffix name
	 * only when image bytes are present and the file text differs from the ref. The other
	 * attributes are passed as stored and stay null where never set.
	 */
	final void writeImageData() throws Exception
	{
		if ((imageBytes != null) || (imageFile != null)
				|| (embossColor != null) || (recolorTarget != null))
		{
			killerPuff.startElement("v:imagedata");
			killerPuff.writeAttribute(nameResolver.getPrefix(),
					imageRef);
			if ((imageBytes != null)
					&& (!MessageFormatter.isSameText(imageFile, imageRef)))
				killerPuff.writeAttribute(nameResolver.getSuffix(),
						imageFile);
			if (shouldWriteTitle(title))
				killerPuff.writeAttribute("o:title", title);
			killerPuff.writeAttribute("croptop", cropTop);
			killerPuff.writeAttribute("cropbottom", cropBottom);
			killerPuff.writeAttribute("cropleft", cropLeft);
			killerPuff.writeAttribute("cropright", cropRight);
			killerPuff.writeAttribute("chromakey", chromaKey);
			killerPuff.writeAttribute("gain", gain);
			killerPuff.writeAttribute("blacklevel", blackLevel);
			killerPuff.writeAttribute("gamma", gamma);
			killerPuff.writeAttribute("grayscale", grayscale);
			killerPuff.writeAttribute("bilevel", bilevel);
			killerPuff.writeAttribute("embosscolor", embossColor);
			killerPuff.writeAttribute("recolortarget", recolorTarget);
			killerPuff.endElement();
		}
	}

	/**
	 * Omits the title only for a Shape of type 75 whose image data is link-only, when no title was
	 * set and the codec is not read-only; every other case writes it.
	 */
	private boolean shouldWriteTitle(String value) throws Exception
	{
		boolean writeTitle = true;
		if ((shape instanceof Shape) && (value == null)
				&& (!nameResolver.isReadOnly()))
		{
			Shape actual = (Shape)shape;
			ImageData imageData = actual.getImageData();
			if ((imageData != null)
					&& (actual.getShapeType() == 75)
					&& (imageData.isLinkOnly()))
				writeTitle = false;
		}
		return writeTitle;
	}

	final byte[] getImageBytes()
	{
		return imageBytes;
	}

	final String getImageRef()
	{
		return imageRef;
	}

	final void setImageRef(String value)
	{
		imageRef = value;
	}

	final String getImageFile()
	{
		return imageFile;
	}

	final void setImageFile(String value)
	{
		imageFile = value;
	}

	private XmlWriter3 killerPuff;

	private StringCodec nameResolver;

	private ShapeBase shape;

	private byte[] imageBytes;

	private String imageRef = null;

	private String title = null;

	private String imageFile = null;

	private String cropTop = null;

	private String cropBottom = null;

	private String cropLeft = null;

	private String cropRight = null;

	private String chromaKey = null;

	private String gain = null;

	private String blackLevel = null;

	private String gamma = null;

	private String embossColor = null;

	private String grayscale = null;

	private String bilevel = null;

	private String recolorTarget = null;
}
