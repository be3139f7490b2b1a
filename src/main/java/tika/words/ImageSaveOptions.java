package tika.words;

import java.awt.Color;
import tika.words.internal.ColorValue;
import tika.words.internal.FixedPageRenderer;
import tika.words.internal.FontFactory;

/**
 * 

指定图像格式渲染文档. 

 * 
 * 
 */

public class ImageSaveOptions extends FixedPageSaveOptions implements Cloneable {
    /**
     * Holds one of the formats accepted by validateAndSetSaveFormat. Nothing else in this class
     * assigns it.
     */
    private int saveFormat;

    /**
     * 
     * Initializes a new instance of this class.
     * 
     * 
     * 
     * @param saveFormat  The format in which the document will be saved.
     * 
     */
    public ImageSaveOptions(int saveFormat) {
        // Validation runs first, so a rejected format throws before the metafile rendering mode is
        // set.
        validateAndSetSaveFormat(saveFormat);
        getMetafileRenderingOptions().setRenderingMode(2);
    }

    @Override
    public int getSaveFormat() {
        return saveFormat;
    }

    /**
     * 
     * Sets the desired format of the saved image. Must be one of the image save formats.
     * 
     * @param value  The value.
     * 
     */
    @Override
    public void setSaveFormat(int value) {
        validateAndSetSaveFormat(value);
    }

    /**
     * A new renderer is built on each call. The JPEG quality is copied as an int at creation, so
     * later changes to these options do not reach that renderer.
     */
    final FixedPageRenderer createRenderer(FontFactory fontFactory, IWarningCallback warningCallback) {
        FixedPageRenderer renderer;
        (renderer = new FixedPageRenderer(fontFactory)).setWarningCallback(new WarningCallbackAdapter(warningCallback));
        renderer.setPrettyFormat(getPrettyFormat());
        renderer.setExportEmbeddedImages(true);
        renderer.setTextOutputMode(2);
        renderer.setJpegQuality(getJpegQuality());
        renderer.setShowPageBorder(false);
        // Metafile options are turned into renderer options here, using the output-optimization
        // flag from the base class.
        renderer.setMetafileRenderingOptions(getMetafileRenderingOptions().createRenderingOptions(fontFactory, getOptimizeOutput()));
        renderer.setFitToViewPort(false);
        return renderer;
    }

    /**
     * Accepts only 44 and 100 to 105. Any other value throws and leaves the current format
     * unchanged.
     */
    private void validateAndSetSaveFormat(int saveFormat) {
        switch (saveFormat) {
            case 44:
            case 100:
            case 101:
            case 102:
            case 103:
            case 104:
            case 105:
                this.saveFormat = saveFormat;
                break;
            default:
                throw new IllegalArgumentException("An invalid SaveFormat for this options type was chosen.");
        }
    }

    /**
     * 
     * Specifies which pages of the document to render and save.
     * 
     * 
     * 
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
     * 
     * The color of the paper.
     * 
     * 
     * 
     */
    public Color getPaperColor() {
        // Converts from the stored ColorValue on every call. The default is
        // ColorValue.DEFAULT_PAPER.
        return paperColorHolder.toColor();
    }

    public void setPaperColor(Color value) {
        paperColorHolder = ColorValue.fromColor(value);
    }

    /**
     * 
     *  指定图像的像素格式。默认值是 ARGB 32bpp色.
     * 
     * 
     */
    public int getPixelFormat() {
        return pixelFormat;
    }

    /**
     * Not validated here. An unsupported value fails only later, when getPixelFormatCode throws.
     */
    public void setPixelFormat(int value) {
        pixelFormat = value;
    }

    /**
     * 
     * Defines horizontal image resolution in dpi. Must be positive. The default value is 96.
     * 
     * 
     */
    public float getHorizontalResolution() {
        return horizontalResolution;
    }

    public void setHorizontalResolution(float value) {
        // Zero and negative values are rejected before assignment, so a failed call leaves the
        // resolution unchanged.
        if (value <= 0) {
            throw new IllegalArgumentException(
                    "Specified argument was out of the range of valid values.\r\nParameter name: value");
        }

        horizontalResolution = value;
    }

    /**
     * 
     * Defines vertical image resolution in dpi. Must be positive. The default value is 96.
     * 
     * 
     */
    public float getVerticalResolution() {
        return verticalResolution;
    }

    public void setVerticalResolution(float value) {
        if (value <= 0) {
            throw new IllegalArgumentException(
                    "Specified argument was out of the range of valid values.\r\nParameter name: value");
        }

        verticalResolution = value;
    }

    /**
     * 
     * Sets both horizontal and vertical image resolution in dpi. Must be positive.
     * 
     * @param value  The resolution.
     * 
     */
    public void setResolution(float value) {
        // Checked once before either field is written, so both resolutions change together or not
        // at all.
        if (value <= 0) {
            throw new IllegalArgumentException(
                    "Specified argument was out of the range of valid values.\r\nParameter name: value");
        }

        verticalResolution = value;
        horizontalResolution = value;
    }

    /**
     * 
     *  Defines the quality of the JPEG images.
     * 
     * 
     * 
     * 
     */
    @Override
    public int getJpegQuality() {
        return super.getJpegQuality();
    }

    @Override
    public void setJpegQuality(int value) {
        super.setJpegQuality(value);
    }

    /**
     * 
     * Specifies the compression scheme used with TIFF images.
     * 
     * 
     */
    public int getTiffCompression() {
        return tiffCompression;
    }

    /**
     * Not validated here. Values outside 0 to 4 throw only when getTiffCompressionCode runs.
     */
    public void setTiffCompression(int value) {
        tiffCompression = value;
    }

    /**
     * 
     * Specifies the color mode the image should be created with.
     * 
     * 
     */
    public int getImageColorMode() {
        return imageColorMode;
    }

    /**
     * Not validated here. Values outside 0 to 2 throw later, in getImageColorModeValue.
     */
    public void setImageColorMode(int value) {
        imageColorMode = value;
    }

    /**
     * 
     * 表示渲染到图片后，所要渲染图片的亮度。范围在 0 和 1 之间。值为 0.6  表示该图片的亮度渲染到 60%. 默认值为 0.5.
     * 
     * 
     * 
     */
    public float getImageBrightness() {
        return imageBrightness;
    }

    public void setImageBrightness(float value) {
        // Both bounds are inclusive: 0 and 1 are accepted.
        if ((value < 0f) || (value > 1.0f)) {
            throw new IllegalArgumentException(
                    "Specified argument was out of the range of valid values.\r\nParameter name: value");
        }

        imageBrightness = value;
    }

    /**
     * 
     * 所要渲染图像所应用的对比度。 范围在 0 和 1 之间. 值为 0.7 表示70%的对比度. 默认值为 0.5.
     * 
     * 
     * 
     */
    public float getImageContrast() {
        return imageContrast;
    }

    public void setImageContrast(float value) {
        if ((value < 0f) || (value > 1.0f)) {
            throw new IllegalArgumentException(
                    "Specified argument was out of the range of valid values.\r\nParameter name: value");
        }

        imageContrast = value;
    }

    /**
     * 
     * 所要渲染图像所应用的缩放比例。 必须为正数。默认值为1.
     * 
     * 
     * 
     */
    public float getScale() {
        return scale;
    }

    public void setScale(float value) {
        // Scale must be strictly positive, so 0 throws.
        if (value <= 0) {
            throw new IllegalArgumentException(
                    "Specified argument was out of the range of valid values.\r\nParameter name: value");
        }

        scale = value;
    }

    /**
     * 
     * Gets the options for rendering metafiles (EMF/EMF+/WMF) and metafile fallbacks contained in the document.
     * 
     * 
     */
    @Override
    public MetafileRenderingOptions getMetafileRenderingOptions() {
        return super.getMetafileRenderingOptions();
    }

    /**
     * 
     * Specifies the algorithm used to convert RGB to 1-bit indexed.
     * 
     * 
     */
    public int getTiffBinarizationMethod() {
        return tiffBinarizationMethod;
    }

    /**
     * Not validated here. Only 0 and 1 pass getTiffBinarizationCode.
     */
    public void setTiffBinarizationMethod(int value) {
        tiffBinarizationMethod = value;
    }

    /**
     * 
     * Specifies the binarization threshold applied when converting to 1-bit indexed format.
     * 
     * 
     */
    public byte getThresholdForFloydSteinbergDithering() {
        return thresholdForFloydSteinbergDithering;
    }

    public void setThresholdForFloydSteinbergDithering(byte value) {
        thresholdForFloydSteinbergDithering = value;
    }

    /**
     * 
     * Gets options that control the quality of the output.
     * 
     * 
     * 
     */
    public GraphicsQualityOptions getGraphicsQualityOptions() {
        return graphicsQualityOptions;
    }

    public void setGraphicsQualityOptions(GraphicsQualityOptions value) {
        graphicsQualityOptions = value;
    }

    /**
     * 
     * Specifies whether to use GDI+ for rasterizing EMF/WMF files.
     * 
     * 
     * 
     */
    public boolean getUseGdiEmfRenderer() {
        return useGdiEmfRenderer;
    }

    public void setUseGdiEmfRenderer(boolean value) {
        useGdiEmfRenderer = value;
    }

    // Returns a shallow copy of these options.
    public ImageSaveOptions deepClone() {
        ImageSaveOptions options;
        // Object.clone copies fields one by one, so the copy shares paperColorHolder and
        // graphicsQualityOptions with this instance.
        return options = (ImageSaveOptions) memberwiseClone();
    }

    final ColorValue getPaperColorHolder() {
        return paperColorHolder;
    }

    // Maps the image color mode to its internal code.
    final int getImageColorModeValue() {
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

    // Maps the pixel format to its internal pixel format code.
    final int getPixelFormatCode() {
        // 1-bit indexed returns the same code as 32 bpp RGB, so the code alone cannot tell them
        // apart; isIndexedPixelFormat does. Unknown values throw.
        switch (pixelFormat) {
            case ImagePixelFormat.FORMAT_16_BPP_RGB_555:
                return 0x21005;
            case ImagePixelFormat.FORMAT_16_BPP_RGB_565:
                return 0x21006;
            case ImagePixelFormat.FORMAT_16_BPP_ARGB_1555:
                return 0x61007;
            case ImagePixelFormat.FORMAT_24_BPP_RGB:
                return 0x21808;
            case ImagePixelFormat.FORMAT_32_BPP_RGB:
            case ImagePixelFormat.FORMAT_1_BPP_INDEXED:
                return 0x22009;
            case ImagePixelFormat.FORMAT_32_BPP_ARGB:
                return 0x26200A;
            case ImagePixelFormat.FORMAT_32_BPP_P_ARGB:
                return 0xE200B;
            case ImagePixelFormat.FORMAT_48_BPP_RGB:
                return 0x10300C;
            case ImagePixelFormat.FORMAT_64_BPP_ARGB:
                return 0x34400D;
            case ImagePixelFormat.FORMAT_64_BPP_P_ARGB:
                return 0x1C400E;
            default:
                throw new IllegalArgumentException();
        }
    }

    // Maps the TIFF compression to its TIFF compression tag value.
    final int getTiffCompressionCode() {
        // Option values do not match tag values one to one: 0 gives 1, 1 gives 2 and 2 gives 5,
        // while 3 and 4 stay the same. The default option 2 therefore yields 5.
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

    // Maps the TIFF binarization method to its internal code.
    final int getTiffBinarizationCode() {
        switch (tiffBinarizationMethod) {
            case 0:
                return 0;
            case 1:
                return 1;
            default:
                throw new IllegalArgumentException();
        }
    }

    /**
     * Reads this class's own optimizeOutput field (default true), not the inherited
     * getOptimizeOutput that createRenderer uses.
     */
    final boolean getOptimizeOutput2() {
        return optimizeOutput;
    }

    final void setOptimizeOutput2(boolean value) {
        optimizeOutput = value;
    }

    final boolean isIndexedPixelFormat() {
        return getPixelFormat() == ImagePixelFormat.FORMAT_1_BPP_INDEXED;
    }

    private ColorValue paperColorHolder = ColorValue.DEFAULT_PAPER;
    private int pixelFormat = ImagePixelFormat.FORMAT_32_BPP_ARGB;
    private float horizontalResolution = 96;
    private float verticalResolution = 96;
    private int tiffCompression = 2;
    private int imageColorMode = 0;
    private float imageBrightness = (float) 0.5;
    private float imageContrast = (float) 0.5;
    private float scale = 1;
    private boolean optimizeOutput = true;
    private int tiffBinarizationMethod = 0;
    /**
     * Java bytes are signed, so -128 has the bit pattern 0x80, which is 128 when read as unsigned.
     */
    private byte thresholdForFloydSteinbergDithering = -128;
    private boolean useGdiEmfRenderer = true;
    /**
     * Has no default and stays null until set.
     */
    private GraphicsQualityOptions graphicsQualityOptions;

    protected Object memberwiseClone() {
        try {
            // The class implements Cloneable, so this catch is not expected to run. It turns the
            // checked exception into an unchecked one.
            return clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
