package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.FontFactory;
import com.drarorel.tika.asp.words.internal.SvgWriter;

/**
 * Specifies options for rendering a single page to an image.
 */
public class ImageSaveOptions extends FixedPageSaveOptions implements
		Cloneable {
	/**
	 * Gets the file format to save.
	 */
	@Override
	public int getSaveFormat() {
		// Holds only one of the seven codes accepted by validateAndSetSaveFormat; the constructor
		// guarantees it is set before any getter runs.
		return saveFormat;
	}

	@Override
	public void setSaveFormat(int value) {
		validateAndSetSaveFormat(value);
	}

	private int saveFormat;

	/**
	 * Validation runs first, so an unsupported format throws before the metafile options are
	 * touched.
	 */
	public ImageSaveOptions(int saveFormat) {
		validateAndSetSaveFormat(saveFormat);
		getMetafileRenderingOptions().setRenderingMode(2);
	}

	/**
	 * Builds an SvgWriter from these options. Embedded-image export, text mode 2, no page border
	 * and no fit-to-viewport are fixed here and do not follow any option. Only pretty format, JPEG
	 * quality and metafile settings come from this instance.
	 */
	final SvgWriter createConfiguredRenderer(FontFactory fontResolver,
			IWarningCallback callback) {
		SvgWriter svg = new SvgWriter(fontResolver);
		// Apply all the settings
		svg.setWarningCallback(
				new WarningCallbackAdapter(callback));
		svg.setPrettyFormat(getPrettyFormat());

		svg.setExportEmbeddedImages(true);
		svg.setTextOutputMode(2);
		svg.setJpegQuality(getJpegQuality());

		svg.setShowPageBorder(false);

		// Uses the inherited getOptimizeOutput, not getOptimizeOutputFlag, which is a separate
		// field of this class.
		svg.setRenderingOptions(getMetafileRenderingOptions().createRenderingOptions(fontResolver,
				getOptimizeOutput()));

		svg.setFitToViewPort(false);
		
		return svg;
	}

	/**
	 * Accepts exactly the seven listed codes. On any other value it throws and the previously
	 * stored format is kept.
	 */
	private void validateAndSetSaveFormat(int saveFormat) {
		switch (saveFormat) {
		case 103 :
		case 100 :
		case 104 :
		case 101 :
		case 44 :
		case 102 :
		case 105 :
			this.saveFormat = saveFormat;
			break;
		default:
			throw new IllegalArgumentException(
					"An invalid SaveFormat for this options type was chosen.");
		}
	}

	/**
	 * Provides access to the PageSet object which allows to specify which pages
	 * to process when saving to a fixed page format.
	 */
	@Override
	public PageSet getPageSet() {
		return super.getPageSet();
	}

	@Override
	public void setPageSet(PageSet value) {
		super.setPageSet(value);
	}

	/**
	 * Paper color or background color.
	 */
	public java.awt.Color getPaperColor() {
		// Converts on every call, so each call returns a new conversion of the stored value;
		// getPaperColorValue returns the stored DmlColor itself.
		return paperColorValue.toColor();
	}

	public void setPaperColor(java.awt.Color value) {
		this.paperColorValue = com.drarorel.tika.asp.words.internal.Color2.fromColor(value);
	}

	private com.drarorel.tika.asp.words.internal.Color2 paperColorValue = com.drarorel.tika.asp.words.internal.Color2.WHITE;

	/**
	 * Native pixel format for output images.
	 */
	public int getPixelFormat() {
		return pixelFormat;
	}

	public void setPixelFormat(int value) {
		// Any int is stored; an unmapped value fails only later, in getPixelFormatCode.
		pixelFormat = value;
	}

	private int pixelFormat = 5;

	/**
	 * <summary>Gets or sets the horizontal resolution, in dots per inch, of the
	 * output image. Default value is 96.</summary>
	 */
	public float getHorizontalResolution() {
		return horizontalResolution;
	}

	public void setHorizontalResolution(float value) {
		// Zero and negative values are rejected; the stored value is left unchanged when this
		// throws.
		if (value <= 0) {
			throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: value");
		}
		horizontalResolution = value;
	}

	private float horizontalResolution = 96.0f;

	/**
	 * <summary>Gets or sets the vertical resolution, in dots per inch, of the
	 * output image. Default value is 96.</summary>
	 */
	public float getVerticalResolution() {
		return verticalResolution;
	}

	public void setVerticalResolution(float value) {
		if (value <= 0) {
			throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: value");
		}
		verticalResolution = value;
	}

	private float verticalResolution = 96.0f;

	/**
	 * <summary>Sets both Horizontal and Vertical resolution.</summary>
	 */
	public void setResolution(float value) {
		// Validates once and then writes both axes, so a rejected value changes neither
		// resolution.
		if (value <= 0) {
			throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: value");
		}
		verticalResolution = value;
		horizontalResolution = value;
	}

	/**
	 * Gets quality percentage of compression for files saved in the Jpeg format.
	 */
	@Override
	public int getJpegQuality() {
		return super.getJpegQuality();
	}

	/**
	 * Sets quality percentage of compression for files saved in the Jpeg format.
	 */
	@Override
	public void setJpegQuality(int value) {
		super.setJpegQuality(value);
	}

	/**
	 * Gets the compression method used when saving to Tiff.
	 */
	public int getTiffCompression() {
		return tiffCompression;
	}

	/**
	 * Sets the compression method used when saving to Tiff.
	 */
	public void setTiffCompression(int value) {
		// Stored unchecked; values outside 0..4 fail later in getTiffCompressionCode.
		tiffCompression = value;
	}

	private int tiffCompression = 2;

	/**
	 *  Indicates which color mode to be used in the output image.
	 */
	public int getImageColorMode() {
		return imageColorMode;
	}

	public void setImageColorMode(int value) {
		imageColorMode = value;
	}

	private int imageColorMode;

	/**
	 * A value that controls the brightness of the output image. This property is
	 * float value between 0.0 and 1.0. The default is 0.5.
	 */
	public float getImageBrightness() {
		return imageBrightness;
	}

	public void setImageBrightness(float value) {
		// Both ends are inclusive: 0.0 and 1.0 are accepted.
		if ((value < 0f) || (value > 1f)) {
			throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: value");
		}

		imageBrightness = value;
	}

	private float imageBrightness = 0.5f;

	/*
	 * A value that controls the contrast of the output image. This property is
	 * float value between 0.0 and 1.0. The default is 0.5.
	 */
	public float getImageContrast() {
		return imageContrast;
	}

	public void setImageContrast(float value) {
		if ((value < 0f) || (value > 1f)) {
			throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: value");
		}
		imageContrast = value;
	}

	private float imageContrast = 0.5f;

	/** 
	 * Scale factor of the output; must be greater than zero. Default value is 1.0.
	 */
	public float getScale() {
		return scale;
	}

	public void setScale(float value) {
		if (value <= 0) {
			throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: value");
		}
		scale = value;
	}

	private float scale = 1.0f;

	/**
	 * Additional parameters used to rendering Metafile object in fixed page
	 * formats.
	 */
	@Override
	public MetafileRenderingOptions getMetafileRenderingOptions() {
		return super.getMetafileRenderingOptions();
	}

	/**
	 * Gets the binarization method used when saving to Tiff.
	 */
	public int getTiffBinarizationMethod() {
		return tiffBinarizationMethod;
	}

	/**
	 * Sets the binarization method used when saving to Tiff.
	 */ 
	public void setTiffBinarizationMethod(int value) {
		tiffBinarizationMethod = value;
	}

	private int tiffBinarizationMethod;

	/**
	 * Gets the black threshold for binarization with Floyd-Steinberg dithering.
	 */
	public byte getThresholdForFloydSteinbergDithering() {
		return thresholdForFloydSteinbergDithering;
	}

	/**
	 * Sets the black threshold for binarization with Floyd-Steinberg dithering.
	 */
	public void setThresholdForFloydSteinbergDithering(byte value) {
		thresholdForFloydSteinbergDithering = value;
	}

	/**
	 * Java bytes are signed, so this default reads back as -128; callers wanting 0..255 must mask
	 * with 0xFF.
	 */
	private byte thresholdForFloydSteinbergDithering = (byte) 128;

	/**
	 * Gets the quality related options.
	 */
	public GraphicsQualityOptions getGraphicsQualityOptions() {
		return graphicsQualityOptions;
	}

	/**
	 * Sets the quality related options.
	 */
	public void setGraphicsQualityOptions(GraphicsQualityOptions value) {
		graphicsQualityOptions = value;
	}

	/**
	 * Null until set; there is no default instance.
	 */
	private GraphicsQualityOptions graphicsQualityOptions;

	/**
	 * <summary>Specifies whether GDI is used as the renderer for EMF files.
	 * The default is <c>true</c>.</summary>
	 */
	public boolean getUseGdiEmfRenderer() {
		return useGdiEmfRenderer;
	}

	public void setUseGdiEmfRenderer(boolean value) {
		useGdiEmfRenderer = value;
	}

	private boolean useGdiEmfRenderer = true;

	/**
	 * Creates a memberwise copy of the current instance of <see cref="ImageSaveOptions"/>.
	 */
	public ImageSaveOptions deepClone() {
		// Object.clone copies fields shallowly, so reference fields such as graphicsQualityOptions
		// and paperColorValue are shared with the returned copy.
		return (ImageSaveOptions) this.memberwiseClone();
	}

	final com.drarorel.tika.asp.words.internal.Color2 getPaperColorValue() {
		return paperColorValue;
	}

	final int getImageColorModeCode() {
		// The mapping is the identity for 0..2; the switch exists to reject any other stored
		// value.
		switch (imageColorMode) {
		case 0:
			return 0;
		case 1:
			return 1;
		case 2:
			return 2;
		default:
			throw new IllegalArgumentException();
		}
	}

	final int getPixelFormatCode() {
		// Codes 4 and 10 map to the same value; isTransparentPixelFormat is what tells them apart.
		switch (pixelFormat) {
		case 0:
			return 135173;
		case 1:
			return 135174;
		case 2:
			return 397319;
		case 3:
			return 137224;
		case 4:
		case 10:
			return 139273;
		case 5:
			return 2498570;
		case 6:
			return 925707;
		case 7:
			return 1060876;
		case 8:
			return 3424269;
		case 9:
			return 1851406;
		default:
			throw new IllegalArgumentException();
		}
	}

	final int getTiffCompressionCode() {
		// Example: the default tiffCompression of 2 yields code 5.
		switch (tiffCompression) {
		case 0:
			return 1;
		case 1:
			return 2;
		case 2:
			return 5;
		case 3:
			return 3;
		case 4:
			return 4;
		default:
			throw new IllegalArgumentException();
		}
	}

	final int getTiffBinarizationMethodCode() {
		// Only 0 and 1 are accepted; any other stored value throws here, not in the setter.
		switch (tiffBinarizationMethod) {
		case 0:
			return 0;
		case 1:
			return 1;
		default:
			throw new IllegalArgumentException();
		}
	}

	private boolean optimizeOutput2 = true;

	final boolean getOptimizeOutputFlag() {
		return optimizeOutput2;
	}

	final void setOptimizeOutputFlag(boolean value) {
		optimizeOutput2 = value;
	}

	final boolean isTransparentPixelFormat() {
		// Compares the stored option value, not the code returned by getPixelFormatCode.
		return (getPixelFormat() == 10);
	}

	protected Object memberwiseClone() {
		try {
			// The checked CloneNotSupportedException is rethrown unchecked, so callers need not
			// declare it.
			return clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}
}
