/*
 * Turns a shape or group shape into an image URI, either by reusing its existing source or bytes
 * or by rendering it, and passes any bytes to an encoder backed by the shared CallbackImageSaver.
 * For a shape without children, a text key built from its rendering-relevant attributes and scaled
 * size caches the URI, so matching shapes reuse one output. Otherwise the shape is rendered into a
 * memory buffer in a chosen format, and that buffer is encoded. The cache lives on the instance,
 * so reuse happens only within one renderer.
 */
package tika.words;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.HashMap;

import tika.words.internal.ArrayUtil;
import tika.words.internal.ByteBuffer2;
import tika.words.internal.Canvas2;
import tika.words.internal.CharUtils;
import tika.words.internal.CollectionUtil;
import tika.words.internal.DocumentHelper;
import tika.words.internal.EndRecordLocator;
import tika.words.internal.ImageParams;
import tika.words.internal.InvalidShapeException;
import tika.words.internal.MathUtil;
import tika.words.internal.PackedFloatPair;
import tika.words.internal.Rect;
import tika.words.internal.StringUtil;

final class ShapeImageRenderer
{
	/**
	 * keepOriginalImage turns off the shortcut that returns an image's source path instead of
	 * saving bytes.
	 */
	ShapeImageRenderer(CallbackImageSaver saver, boolean keepOriginalImage)
	{
		this.saver = saver;
		this.keepOriginal = keepOriginalImage;
	}
	/**
	 * Shape type -1 goes to group rendering and every other type to single-shape rendering. An
	 * InvalidShapeException becomes a warning of type 1 and a null result, the same value returned
	 * for zero-size shapes, so callers must handle null.
	 */
	final RenderResult2 render(ShapeBase node, ImageSaveState state) throws Exception
	{
		try
		{
			if (node.getShapeType() == -1)
				return renderGroupShape((GroupShape)node, state);
			else
				return renderShape((Shape)node, state);
		}
		catch (InvalidShapeException ex)
		{
			warn(node, 1, "Shape has invalid size or other parameters and cannot be rendered.");
		}
		return null;
	}

	/**
	 * Encodes the whole array without rendering and always marks the image as available.
	 * isImported picks the encoder the same way state.useImageSource does during rendering.
	 */
	final String encodeBytes(byte[] bytes, ShapeBase node, int blockSize, boolean isImported) throws Exception
	{
		ImageEncoder2 encoder = createEncoder(node, isImported);
		String outputUri = encoder.encode(bytes, 0, bytes.length, blockSize, true);
		return outputUri;
	}

	private RenderResult2 renderShape(Shape node, ImageSaveState state) throws Exception
	{
		Rect origBounds;
		ImageEncoder2 encoder = createEncoder(node, state.useImageSource);
		String outputUri;

		// The stroke and borders are switched off on a deep clone, which keeps the document's
		// shape unchanged. From here on the clone is the shape that is rendered and used for the
		// key.
		if (ShapeHelper.shouldHideBorders(node))
		{
			node = (Shape)node.deepClone(false);
			node.getStroke().setOn(false);
			if (node.getImageData() != null)
				node.getImageData().getBorders().clearFormatting();
		}

		ShapeRenderer renderer = node.getShapeRenderer();
		Canvas2 canvas = renderer.getDisplayList();
		origBounds = renderer.getRawBounds();

		// A zero width or height returns null before any cache lookup, and nothing is saved.
		if (MathUtil.isZero(origBounds.getWidth()) || MathUtil.isZero(origBounds.getHeight()))
			return null;

		// Shapes with the same rendering parameters share one result.
		// In this case build the key used in the dictionary and try to get the result.
		String key;
		String oldResult;
		// Shapes with child nodes skip the cache: key stays null, so nothing is looked up and the
		// result is not stored.
		if (!node.hasChildNodes())
		{
			// The key is a string built from the basic shape properties.
			key = buildCacheKey(node, origBounds, state.scale);
			oldResult = CollectionUtil.getOrNull(renderCache, key);
		}
		else
		{
			key = null;
			oldResult = null;
		}

		// A cache hit reuses the stored URI but pairs it with this shape's own bounds and canvas.
		if (oldResult != null)
			return new RenderResult2(oldResult, origBounds, canvas);

		boolean isImageShape;
		isImageShape = node.getShapeType() == 75 || node.getShapeType() == -2 || node.getShapeType() == 201;
		 
		// The source path is returned directly only for shape types 75, -2 or 201, when
		// keepOriginal is off and the shape has no children, no embedded bytes, and a source name
		// that DocumentHelper reports as accessible. Such results are not cached.
		if (isImageShape && !keepOriginal && 
			!node.hasChildNodes() &&
			!ArrayUtil.isNotEmpty(node.getImageData().getImageBytes()) &&
			StringUtil.hasText(node.getImageData().getSourceFullName()) &&
			DocumentHelper.isAccessible(node.getImageData().getSourceFullName()))
		{
			outputUri = node.getImageData().getSourceFullName();
		}
		else
		{
			outputUri = renderShapeImage(node, renderer, state, encoder);
			if (key != null)
				renderCache.put(key, outputUri);
		}
		return new RenderResult2(outputUri, origBounds, canvas);
	}

	private RenderResult2 renderGroupShape(GroupShape node, ImageSaveState state) throws Exception
	{
		ImageEncoder2 encoder = createEncoder(node, state.useImageSource);
		ShapeRenderer renderer = node.getShapeRenderer();
		// Group shapes are always rendered to format 6 with the image marked available, and their
		// result is never cached.
		String outputUri = renderWithFormat(node, renderer, 6, true, state, encoder);

		return new RenderResult2(outputUri, renderer.getRawBounds(), renderer.getDisplayList());
	}

	private ImageEncoder2 createEncoder(ShapeBase node, boolean isUseImageSource)
	{
		if (isUseImageSource)
		{
			return new DataUriWriter(node, this.saver);
		}
		else
		{
			return new ByteStringDecoder(node, this.saver);
		}
	}

	/**
	 * Makes its decision through an ImageKeyHolder: enabled means render, keyBytes holds bytes
	 * read from the source file, and blockSize holds the format. Children, or any attribute that
	 * hasVisibleAttribute flags, turn rendering on first. The later steps can only turn it on,
	 * never off.
	 */
	private static String renderShapeImage(Shape node, ShapeRenderer renderer, ImageSaveState state, ImageEncoder2 encoder) throws Exception
	{
		ImageKeyHolder key = new ImageKeyHolder();
		key.enabled = node.hasChildNodes();
		if (hasVisibleAttribute(node.getShapeAttrs()))
			key.enabled = true;

		// Decide whether original image format should be processed and build hash key if so.
		if (node.getShapeType() == 75 || node.getShapeType() == -2 || node.getShapeType() == 201)
			chooseImageFormat(node, renderer, key, state);
		else
			applyChildImage(node, key);

		// loadKeyData runs for every format outside the raster set in isRasterFormat, before the
		// render-or-save decision below.
		if (!isRasterFormat(key.blockSize))
			key.loadKeyData();

		String outputUri;

		if (!key.enabled)
		{
			// Shape without modifications - save bytes as is.
			byte[] imageBytes = key.keyBytes;
			if (imageBytes == null && node.getImageData() != null)
				imageBytes = node.getImageData().getImageBytes();

			outputUri = encoder.encode(imageBytes, 0, imageBytes.length, key.blockSize, key.isImageAvailable());
		}
		else
		{
			Shape renderingNode = node;
			// If we have original image bytes we use them for rendering.
			if (key.keyBytes != null)
			{
				// The source bytes are set as attribute 4102 on a deep clone, and a fresh renderer
				// is taken from that clone, so the document's shape is left unchanged.
				renderingNode = (Shape)node.deepClone(false);
				renderingNode.setShapeAttr(4102, key.keyBytes);
				renderer = renderingNode.getShapeRenderer();
			}
			// Render the shape into whatever format is required.
			outputUri = renderWithFormat(renderingNode, renderer, key.blockSize, key.isImageAvailable(), state, encoder);
		}
		return outputUri;
	}

	/**
	 * Returns the encoder's URI for the bytes written. The encoder is told the format actually
	 * written, which can differ from the blockSize requested after the conversions below. A null
	 * state throws before any rendering.
	 */
	private static String renderWithFormat(ShapeBase shape, ShapeRenderer renderer, int blockSize, boolean isImageAvailable, ImageSaveState state, ImageEncoder2 encoder) throws Exception
	{
		if (state == null)
			throw new NullPointerException("options");

		// Vector formats are converted to PNG.
		if (EndRecordLocator.isVectorFormat(blockSize))
			blockSize = 6;

		// Handle transparent bitmaps.
		if (blockSize == 5)
		{
			// If the shape is not a Shape, the cast gives null and no transparency check is made.
			Shape bitmapShape = CollectionUtil.castOrNull(shape, Shape.class);
			if (bitmapShape != null && hasTransparency(bitmapShape))
			{
				warn(shape, 65536, "JPEG images with transparent areas are not supported. The image is converted to PNG.");
				blockSize = 6;
			}
		}

		// Set the shape output format and set required rendering parameters.
		ImageSaveOptions saveOptions = new ImageSaveOptions(FileFormatUtil.imageTypeToSaveFormat(blockSize));
		saveOptions.setOptimizeOutput2(blockSize == 5);
		saveOptions.setResolution(state.pageHeight);
		saveOptions.setScale(state.scale);
		saveOptions.setUseAntiAliasing(state.useAntiAliasing);
		saveOptions.getMetafileRenderingOptions().setRenderingMode(0);

		if (blockSize == 5)
		{
			// The layout value packs two floats: the low 32 bits are read as one, and
			// PackedFloatPair.unpackY extracts the other. If the smaller of the two is below 256,
			// quality is 100, otherwise 85; for example, 120 and 300 give 100, while 300 and 400
			// give 85.
			long value = renderer.getLayoutValue();
			int low = (int)value;
			float flowchartScale = Float.intBitsToFloat(low);
			float shapeScale = PackedFloatPair.unpackY(renderer.getLayoutValue());
			float JPEG_SCALE = 256.0f;
			if (Math.min(flowchartScale, shapeScale) < JPEG_SCALE)
			{
				saveOptions.setJpegQuality(100);
			}
			else
			{
				saveOptions.setJpegQuality(85);
			}
		}

		// Perform the save operation to a memory stream.
		ByteBuffer2 tempStream = new ByteBuffer2();
		try
		{
			renderer.writeTo(tempStream, saveOptions);
			tempStream.getLength();

			// The explicit length limits the encoded bytes to what the renderer wrote. The format
			// is taken from the save options, so any conversion above is reported.
			return encoder.encode(tempStream.getBuffer(), 0, (int)tempStream.getLength(),
				FileFormatUtil.saveFormatToImageType(saveOptions.getSaveFormat()), isImageAvailable);
		}
		finally
		{
			tempStream.close();
		}
	}

	private static void warn(ShapeBase shape, int type, String message)
	{
		// Warnings are passed on, with 8 as the second WarningInfo argument, only when the
		// document has a warning callback; otherwise they are dropped.
		IWarningCallback callback = shape.getDocument().getWarningCallback();
		if (callback != null)
			callback.warning(new WarningInfo(type, 8, message));
	}

	private static boolean hasTransparency(Shape node)
	{
		ImageData imgData = node.getImageData();
		if (imgData != null)
		{
			// Check if the image contains transparent pixels.
			return imgData.hasTransparentPixels();
		}

		return false;
	}

	// Determines a proper file saving format.
	private static void chooseImageFormat(Shape node, ShapeRenderer renderer, ImageKeyHolder key, ImageSaveState options) throws Exception
	{
		// The format is detected from the embedded bytes first. Without embedded bytes and without
		// a source name, rendering is forced. Otherwise the source file is read: if it yields
		// bytes, their format is detected; if not, loadKeyData runs.
		if (ArrayUtil.isNotEmpty(node.getImageData().getImageBytes()))
		{
			key.blockSize = EndRecordLocator.detectFormat(node.getImageData().getImageBytes());
		}
		else if (!StringUtil.hasText(node.getImageData().getSourceFullName()))
		{
			key.enabled = true; // In this case the bitmap is empty.
		}
		else
		{
			// Prefer original source file if it exists and supported.
			key.keyBytes = node.getImageData().readSourceBytes();
			if (ArrayUtil.isNotEmpty(key.keyBytes))
				key.blockSize = EndRecordLocator.detectFormat(key.keyBytes);
			else
				key.loadKeyData();
		}

		// Analyse source image format.
		if (!key.enabled)
		{
			// When pageWidth is 2, the vector format is kept, and if nothing else forces rendering
			// the bytes are saved as they are.
			if (EndRecordLocator.isVectorFormat(key.blockSize))
			{
				// Vector formats are rendered to PNG unless rendering mode 2 is requested.
				if (options.pageWidth != 2)
				{
					key.enabled = true;
					key.blockSize = 6;
				}
			}
			else
			{
				// Render again if the image size differs from the rendered shape size.
				if (options.checkImageSize)
				{
					// Source-file bytes are used ahead of embedded bytes. Their pixel size is
					// compared with the layout value scaled by options.scale and pageHeight, and
					// any mismatch sets enabled.
					byte[] imageBytes = key.keyBytes != null ? key.keyBytes : node.getImageData().getImageBytes();
					ImageParams bmInfo = EndRecordLocator.readImageInfo(imageBytes, key.blockSize);
					long layoutValue = renderer.getLayoutValue();
					long origWidth = CollectionUtil.scaleSize(layoutValue, options.scale, options.pageHeight, options.pageHeight);
					if (!CharUtils.sizeEquals(bmInfo.getPixelSize(), origWidth))
						key.enabled = true;
				}
			}
		}

		if (!key.enabled && key.keyBytes == null)
			node.getImageData().getImageBytes();
	}

	private static void applyChildImage(Shape node, ImageKeyHolder key) throws Exception
	{
		// Shapes that are not images are always rendered. Only when getChildNodes(18, true)
		// returns exactly one node that is an image with data does its format become the target;
		// otherwise blockSize stays as it was.
		key.enabled = true;
		NodeCollection grChildNodes = node.getChildNodes(18, true);
		if (grChildNodes.getCount() == 1)
		{
			// If group contains a single shape we utilize its image if applicable.
			Shape childShape = (Shape)grChildNodes.get(0);
			if (childShape.isImage() && childShape.getImageData() != null)
				key.blockSize = childShape.getImageData().getImageFormat();
		}
	}

	/**
	 * Formats 2, 3, 5, 6 and 7 count as raster; every other value makes renderShapeImage call
	 * loadKeyData.
	 */
	private static boolean isRasterFormat(int blockSize)
	{
		switch (blockSize)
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

	private static String buildCacheKey(Shape node, Rect bounds, double scale)
	{
		// Appends one token for each attribute that isnotignored, in collection order, then adds
		// the width and height multiplied by scale. Border keys 4106 to 4109 add their fields only
		// when the border is visible, boolean keys only when true, and 4096 only when non-zero.
		// For example, if the only kept attribute is 508 set to true, with bounds of 100 by 50 at
		// scale 2, the key is 508, then W= with 200 formatted, then H= with 100 formatted.
		StringBuilder hashBuilder = new StringBuilder();
		PropertySource shapeAttrs = node.getShapeAttrs();
		for (int i = 0; i < shapeAttrs.getCount(); ++i)
		{			
			int key = shapeAttrs.getKeyAt(i);
			if (isIgnoredAttr(key))
				continue;

			Object propValue = shapeAttrs.getValueAt(i);
			if (key == 4106 ||
				key == 4107 ||
				key == 4108 ||
				key == 4109)
			{
				Border border = (Border)propValue;
				if (!border.isVisible())
					continue;

				hashBuilder.append("" + key);
				CollectionUtil.appendTo(hashBuilder, "={");
				CollectionUtil.appendValue(hashBuilder, (Object)Integer.valueOf(border.getLineStyle())); // LineStyle
				hashBuilder.append(border.getLineWidthRaw()); // LineWidth
				CollectionUtil.appendValue(hashBuilder, border.getColorValue());
				hashBuilder.append(border.getDistanceRaw()); // Distance
				hashBuilder.append(border.getShadow()); // Shadow
				hashBuilder.append(border.getFrame()); // Frame
				CollectionUtil.appendTo(hashBuilder, border.getThemeColor());
				CollectionUtil.appendTo(hashBuilder, border.getThemeTint());
				CollectionUtil.appendTo(hashBuilder, border.getThemeShade());
				CollectionUtil.appendTo(hashBuilder, "} ");
			}
			else
			{
				if ((key == 508) || 
					(key == 443) || 
					(key == 441) || 
					(key == 442) || 
					(key == 317) || 
					(key == 318))
				{
					if ((boolean)propValue)
						hashBuilder.append(key).append(' ');
					continue;
				}

				if (key == 4096)
				{
					int modeId = ((Integer)propValue).intValue();
					if (modeId != 0)
					{
						hashBuilder.append(key).append('=');
						CollectionUtil.appendValue(hashBuilder, (Object)Integer.valueOf(modeId));
						hashBuilder.append(' ');
					}
				}
				else
				{
					// The image bytes are represented by a digest of their content.
					if (key == 4102)
						propValue = propValue instanceof byte[] ? contentDigest((byte[])propValue) : propValue.hashCode();

					// A byte-array value of 4102 has already been replaced by a Base64 SHA-256
					// digest, and any other value of 4102 by its hashCode, so equal image content
					// gives equal keys.
					hashBuilder.append(key).append('=');
					CollectionUtil.appendValue(hashBuilder, propValue);
					hashBuilder.append(' ');
				}
			}
		}

		CollectionUtil.appendTo(hashBuilder, "W=");
		hashBuilder.append(CollectionUtil.formatNumber(bounds.getWidth() * scale));
		CollectionUtil.appendTo(hashBuilder, " H=");
		hashBuilder.append(CollectionUtil.formatNumber(bounds.getHeight() * scale));

		return hashBuilder.toString();
	}

	private static String contentDigest(byte[] data)
	{
		try
		{
			// Java platforms are required to provide SHA-256, so the checked exception is only
			// rethrown unchecked.
			return Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(data));
		}
		catch (NoSuchAlgorithmException ex)
		{
			throw new IllegalStateException(ex);
		}
	}

	/**
	 * Returns true at the first attribute that forces rendering: key 257, 258 or 256, a visible
	 * border, a true flag, a non-zero 4096, or any key that isNonDefaultAttr does not exclude.
	 * Ignored keys are skipped first, so they never count.
	 */
	private static boolean hasVisibleAttribute(PropertySource collection)
	{
		// Check any single combination of the shape properties that may affect rendering.
		for (int i = 0; i < collection.getCount(); ++i)
		{
			int key = collection.getKeyAt(i);
			if (isIgnoredAttr(key))
				continue;

			Object propValue = collection.getValueAt(i);

			if (key == 257 ||
				key == 258 ||
				key == 256 ||
				key == 257)
			{
				return true;
			}

			if (key == 4106 ||
				key == 4107 ||
				key == 4108 ||
				key == 4109)
			{
				Border border = (Border)propValue;
				if (border.isVisible())
					return true;
			}
			else if (
				key == 508 ||
				key == 443 ||
				key == 441 ||
				key == 442 ||
				key == 317 ||
				key == 318)
			{
				if ((boolean)propValue)
					return true;
			}
			else if (key == 4096)
			{
				int modeId = ((Integer)propValue).intValue();
				if (modeId != 0)
					return true;
			}
			else
			{
				if (isNonDefaultAttr(key))
					return true;
			}
		}

		return false;
	}

	/**
	 * The listed keys, 4102 among them, never force rendering by themselves; any other key that
	 * reaches this check does.
	 */
	private static boolean isNonDefaultAttr(int key)
	{
		return (key != 4155 &&
			key != 4102 &&
			key != 4104 &&
			key != 260 &&
			key != 261 &&
			key != 446 &&
			key != 447 &&
			key != 1988 &&
			key != 1989 &&
			key != 4122);
	}

	private static boolean isIgnoredAttr(int key)
	{
		// Keys matched here are left out of both the cache key and the rendering decision, so
		// shapes that differ only in them share a cached image.
		return (key >= 64 && key <= 127) ||
			key == 128 ||
			key == 267 ||
			key == 319 ||
			key == 509 ||
			key == 827 ||
			key == 828 ||
			key == 829 ||
			key == 830 ||
			key == 772 ||
			(key >= 896 && key <= 914) ||
			(key >= 919 && key <= 922) ||
			(key >= 937 && key <= 945) ||
			(key >= 949 && key <= 959) ||
			key == 4157 ||
			key == 897 ||
			key == 4097 || key == 4098 || key == 4099 ||
			key == 4103 ||
			key == 4112 || key == 4113 || key == 4114 ||
			key == 4115 || key == 4116 || key == 4117 ||
			key == 4118 || key == 4119 || key == 4120 ||
			key == 4124 ||
			key == 4129 || key == 4130 || key == 4131 || key == 4132 ||
			key == 4154 ||
			key == 4155 ||
			(key >= 4140 && key <= 4146);
	}

	/**
	 * Maps keys built by buildCacheKey to output URIs; the shown code only adds entries and never
	 * removes them.
	 */
	private HashMap<String, String> renderCache = new HashMap<String, String>();
	private CallbackImageSaver saver;
	private boolean keepOriginal;
}
