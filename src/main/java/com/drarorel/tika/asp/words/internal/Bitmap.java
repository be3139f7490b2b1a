/*
 * Wraps a BufferedImage together with a resolution in dots per inch and the format code the image
 * came from. Constructors either allocate an image, take one as given, or decode bytes with the
 * first ImageIO reader that claims them. The format code is set only by decoding, or copied by
 * crop. Many operations replace the held image with a converted one, so a reference taken earlier
 * from getImage may no longer be the one the bitmap uses. Encoding goes through ImageIO writers
 * found by format name and writes to the stream that InputSource wraps.
 */
package com.drarorel.tika.asp.words.internal;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageWriteParam;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;

/**
 * A raster image held as a BufferedImage, with its resolution and the format it was decoded from.
 * Image types are the file format codes: 5 JPEG, 6 PNG, 7 BMP, 8 TIFF, 9 GIF; a bitmap made in
 * memory has type 0.
 */
public class Bitmap
{
    /**
     * Used on both axes when no resolution is given, decoded images included, since decoding reads
     * no resolution metadata.
     */
    private static final float DEFAULT_RESOLUTION = 96.0f;

    private BufferedImage image;
    /**
     * Stays 0 unless decode sets it or crop copies it.
     */
    private int imageType;
    private float horizontalResolution = DEFAULT_RESOLUTION;
    private float verticalResolution = DEFAULT_RESOLUTION;

    /**
     * A transparent 32-bit ARGB bitmap.
     */
    public Bitmap(int width, int height)
    {
        // The pixels of a new TYPE_INT_ARGB image start as zero, which is why the bitmap starts
        // transparent.
        this(new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB));
    }

    public Bitmap(int width, int height, float horizontalResolution, float verticalResolution)
    {
        this(width, height);
        // These values only record dots per inch; the pixel size stays width by height.
        this.horizontalResolution = horizontalResolution;
        this.verticalResolution = verticalResolution;
    }

    /**
     * @param pixelFormat a pixel format code, as ImageSaveOptions.getPixelFormatCode gives it
     */
    public Bitmap(int width, int height, float horizontalResolution, float verticalResolution, int pixelFormat)
    {
        // Pixel format codes not listed in toBufferedImageType fall back to 32-bit ARGB.
        this(new BufferedImage(width, height, toBufferedImageType(pixelFormat)));
        this.horizontalResolution = horizontalResolution;
        this.verticalResolution = verticalResolution;
    }

    /**
     * Decodes an encoded image (PNG, JPEG, BMP, GIF, TIFF and what else ImageIO reads).
     */
    public Bitmap(byte[] data) throws Exception
    {
        if (data == null)
        {
            throw new NullPointerException("data");
        }
        // Only the pixels and the format code come from the data; both resolutions stay at 96.
        this.decode(new ByteArrayInputStream(data));
    }

    public Bitmap(BufferedImage image)
    {
        if (image == null)
        {
            throw new NullPointerException("image");
        }
        // The image is kept as given rather than copied, so a change through either reference
        // shows in both; imageType stays 0.
        this.image = image;
    }

    /**
     * A copy of the image scaled to size by size pixels.
     */
    public Bitmap(BufferedImage image, int size)
    {
        // The target is always a square ARGB image, so a non-square source is stretched to fit.
        // size must be positive, or BufferedImage rejects it.
        this(new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB));
        Graphics2D g = this.image.createGraphics();
        try
        {
            // Bilinear interpolation blends neighbouring pixels when scaling, instead of repeating
            // the nearest one.
            g.setRenderingHint(java.awt.RenderingHints.KEY_INTERPOLATION, java.awt.RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g.drawImage(image, 0, 0, size, size, null);
        }
        finally
        {
            g.dispose();
        }
    }

    /**
     * Decodes the image in the stream, read from its current position.
     */
    public static BufferedImage toBufferedImage(InputSource stream) throws Exception
    {
        // ImageIO.read returns null rather than throwing when no reader recognises the data, hence
        // the check.
        BufferedImage result = ImageIO.read(InputSource.toInputStream(stream));
        if (result == null)
        {
            throw new IllegalArgumentException("The stream does not hold an image in a known format.");
        }
        return result;
    }

    /**
     * Encodes the image as PNG into the stream.
     */
    public static void write(BufferedImage image, InputSource stream) throws Exception
    {
        // 6 is the PNG code in save, and PNG is encoded from the image as held, so its alpha is
        // kept.
        new Bitmap(image).save(stream, 6);
    }

    public BufferedImage getImage()
    {
        return this.image;
    }

    /**
     * Replaces the pixels but not the resolution or the format code; a null image makes getWidth,
     * getPixel and the other pixel methods throw NullPointerException.
     */
    public void setImage(BufferedImage image)
    {
        this.image = image;
    }

    public RenderedImage toRenderedImage()
    {
        return this.image;
    }

    public int getWidth()
    {
        return this.image.getWidth();
    }

    public int getHeight()
    {
        return this.image.getHeight();
    }

    /**
     * Dots per inch across.
     */
    public float getHorizontalResolution()
    {
        return this.horizontalResolution;
    }

    public float getVerticalResolution()
    {
        return this.verticalResolution;
    }

    /**
     * The file format the bitmap was decoded from; 0 for one made in memory.
     */
    public int getImageType()
    {
        return this.imageType;
    }

    /**
     * The colour at x, y as 32-bit ARGB.
     */
    public int getPixel(int x, int y)
    {
        // getRGB converts from the image's own colour model, so the result is ARGB whatever the
        // storage type.
        return this.image.getRGB(x, y);
    }

    public void setPixel(int x, int y, Color2 color)
    {
        this.image.setRGB(x, y, color.toArgb());
    }

    /**
     * The pixels as one RGBA byte array that the bitmap then works on.
     */
    public PixelWriter getPixelWriter()
    {
        return new PixelWriter(this);
    }

    /**
     * The transparency mask: one alpha byte per pixel, rows top to bottom (0 where the pixel is
     * fully transparent). Without an alpha channel every byte is 255.
     */
    public PixelData getPixelData()
    {
        int width = this.image.getWidth();
        int height = this.image.getHeight();
        // One byte per pixel in row-major order, so the mask of pixel x, y is at index y * width +
        // x.
        byte[] mask = new byte[width * height];
        int index = 0;
        for (int y = 0; y < height; y++)
        {
            for (int x = 0; x < width; x++)
            {
                // Alpha is the top eight bits of an ARGB value; the unsigned shift brings them
                // down as 0 to 255 before the byte cast.
                mask[index++] = (byte) (this.image.getRGB(x, y) >>> 24);
            }
        }
        return new PixelData(mask, new byte[0], this.image.getColorModel().hasAlpha(), 1, 8, null);
    }

    /**
     * A new bitmap holding a copy of the given part of this one.
     */
    public Bitmap crop(Rect rect)
    {
        // The copy is always ARGB, whatever this image's type, and rect must have a positive width
        // and height for the new image.
        BufferedImage part = new BufferedImage(rect.getWidth(), rect.getHeight(), BufferedImage.TYPE_INT_ARGB);
        ImageUtil.drawImageRegion(this.image, rect, part, new Rect(0, 0, rect.getWidth(), rect.getHeight()));
        Bitmap result = new Bitmap(part);
        // The crop keeps the format code and resolution, so it is measured and saved as its source
        // would be.
        result.imageType = this.imageType;
        result.horizontalResolution = this.horizontalResolution;
        result.verticalResolution = this.verticalResolution;
        return result;
    }

    /**
     * Draws the sourceRect part of this bitmap into the targetRect part of target, scaling it.
     */
    public void drawTo(Rect sourceRect, Bitmap target, Rect targetRect)
    {
        ImageUtil.drawImageRegion(this.image, sourceRect, target.image, targetRect);
    }

    public void convertToArgb()
    {
        // The copy is skipped when the image is already TYPE_INT_ARGB, so repeated calls cost
        // nothing; otherwise the image is replaced by a converted copy.
        if (this.image.getType() != BufferedImage.TYPE_INT_ARGB)
        {
            this.image = ImageUtil.copyImage(this.image, BufferedImage.TYPE_INT_ARGB);
        }
    }

    /**
     * Makes every pixel whose colour matches the channel's key colour (within its tolerance)
     * fully transparent. The image becomes ARGB first so it can hold the transparency.
     */
    public void applyChannel(ColorChannel channel)
    {
        // Clearing the alpha bits below only makes a pixel transparent if the image type stores
        // alpha, so the conversion must come first.
        convertToArgb();
        for (int y = 0; y < this.image.getHeight(); y++)
        {
            for (int x = 0; x < this.image.getWidth(); x++)
            {
                int argb = this.image.getRGB(x, y);
                if (channel.matches(Color2.fromArgb(argb)))
                {
                    // The mask zeroes only the alpha byte and keeps the colour, so for example
                    // 0xFF336699 becomes 0x00336699.
                    this.image.setRGB(x, y, argb & 0x00FFFFFF);
                }
            }
        }
    }

    /**
     * Turns the image into one bit per pixel, black and white, as CCITT TIFF compression needs.
     * Transparent parts become white.
     */
    public void convertToMonochromeTiff()
    {
        // TYPE_BYTE_BINARY stores one bit per pixel; drawing into it maps each colour to black or
        // white.
        BufferedImage binary = new BufferedImage(this.image.getWidth(), this.image.getHeight(), BufferedImage.TYPE_BYTE_BINARY);
        Graphics2D g = binary.createGraphics();
        try
        {
            g.setColor(Color.WHITE);
            // The white fill must come before the draw so that the source is composited over
            // white, which lightens translucent pixels before they are reduced to one bit.
            g.fillRect(0, 0, binary.getWidth(), binary.getHeight());
            g.drawImage(this.image, 0, 0, null);
        }
        finally
        {
            g.dispose();
        }
        this.image = binary;
    }

    /**
     * Puts the image on a white background, so every pixel is opaque.
     */
    public void removeTransparency()
    {
        // Unlike opaqueCopy, this always builds a new TYPE_INT_RGB image and replaces the held
        // one, even when the image has no alpha.
        BufferedImage opaque = new BufferedImage(this.image.getWidth(), this.image.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = opaque.createGraphics();
        try
        {
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, opaque.getWidth(), opaque.getHeight());
            g.drawImage(this.image, 0, 0, null);
        }
        finally
        {
            g.dispose();
        }
        this.image = opaque;
    }

    /**
     * Applies brightness and contrast (0.5 leaves them as they are), then the colour mode:
     * 1 grayscale, 2 black and white. Alpha is kept.
     */
    public void applyAdjustment(ImageAdjustment adjustment)
    {
        // When no step applies, the method returns before convertToArgb, so the image type is left
        // as it was.
        boolean brightness = !ImageAdjustment.isNeutralBrightness(adjustment.getBrightness());
        boolean contrast = !ImageAdjustment.isNeutralContrast(adjustment.getContrast());
        int colorMode = adjustment.getColorMode();
        if (!brightness && !contrast && colorMode != 1 && colorMode != 2)
        {
            return;
        }
        // brightness 0..1 shifts by -255..255; contrast 0..1 scales around the middle by 0..infinity
        double shift = (adjustment.getBrightness() - 0.5) * 2.0 * 255.0;
        // Contrast 0.5 gives tan(pi/4) = 1, which changes nothing. The cap at 0.999 keeps tan
        // finite instead of letting it reach pi/2. Contrast 0 gives factor 0, which makes every
        // component 127.5 plus shift.
        double factor = Math.tan(Math.min(adjustment.getContrast(), 0.999f) * Math.PI / 2.0);
        this.convertToArgb();
        int width = this.image.getWidth();
        int height = this.image.getHeight();
        // Each row is read and written with one bulk getRGB and setRGB call rather than one call
        // per pixel.
        int[] row = new int[width];
        for (int y = 0; y < height; y++)
        {
            this.image.getRGB(0, y, width, 1, row, 0, width);
            for (int x = 0; x < width; x++)
            {
                int argb = row[x];
                int r = argb >> 16 & 0xFF;
                int g = argb >> 8 & 0xFF;
                int b = argb & 0xFF;
                if (brightness || contrast)
                {
                    r = adjustComponent(r, shift, factor);
                    g = adjustComponent(g, shift, factor);
                    b = adjustComponent(b, shift, factor);
                }
                if (colorMode == 1 || colorMode == 2)
                {
                    // Luma is weighted from the components after brightness and contrast; for
                    // example, pure red 255 gives round(76.245) = 76.
                    int luma = (int)Math.round(0.299 * r + 0.587 * g + 0.114 * b);
                    if (colorMode == 2)
                    {
                        // The threshold is 128: a luma of 127 becomes 0 and a luma of 128 becomes
                        // 255.
                        luma = luma >= 128 ? 255 : 0;
                    }
                    r = g = b = luma;
                }
                // The source pixel's alpha byte is masked out and kept, so only the colour
                // changes.
                row[x] = argb & 0xFF000000 | r << 16 | g << 8 | b;
            }
            this.image.setRGB(0, y, width, 1, row, 0, width);
        }
    }

    private static int adjustComponent(int value, double shift, double factor)
    {
        // Scales the distance from the midpoint 127.5 by factor, adds shift and clamps the result
        // to 0 to 255. For example, value 200 with factor 2 and shift 0 gives 72.5 * 2 + 127.5 =
        // 272.5, which is clamped to 255.
        double v = (value - 127.5) * factor + 127.5 + shift;
        return v < 0.0 ? 0 : v > 255.0 ? 255 : (int)Math.round(v);
    }

    /**
     * Encodes the image in the given format (5 JPEG, 6 PNG, 7 BMP, 8 TIFF, 9 GIF) into the stream.
     * JPEG is written at quality 75.
     */
    public void save(InputSource stream, int imageType) throws Exception
    {
        // A bitmap made in memory has type 0 and an unlisted decoded format gives 1; neither is
        // accepted here, so callers must pass an explicit format code.
        switch (imageType)
        {
            case 5:
                this.saveJpeg(stream, 75);
                return;
            case 6:
                this.encode(this.image, "png", stream, null);
                return;
            case 7:
                // BMP, like JPEG, is encoded from opaqueCopy, so alpha is replaced by a white
                // background; PNG, TIFF and GIF get the image as held.
                this.encode(this.opaqueCopy(), "bmp", stream, null);
                return;
            case 8:
                this.encode(this.image, "tiff", stream, null);
                return;
            case 9:
                this.encode(this.image, "gif", stream, null);
                return;
            default:
                throw new IllegalArgumentException("Cannot save an image of type " + imageType + ".");
        }
    }

    /**
     * @param quality 0 to 100
     */
    public void saveJpeg(InputSource stream, int quality) throws Exception
    {
        Iterator<javax.imageio.ImageWriter> writers = ImageIO.getImageWritersByFormatName("jpeg");
        if (!writers.hasNext())
        {
            throw new IllegalStateException("No JPEG encoder is available.");
        }
        javax.imageio.ImageWriter writer = writers.next();
        ImageWriteParam param = writer.getDefaultWriteParam();
        // ImageIO accepts setCompressionQuality only in MODE_EXPLICIT.
        param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
        // Quality is clamped to 0 to 100 and scaled to the 0 to 1 range ImageIO uses; for example,
        // 75 becomes 0.75 and 150 becomes 1.0.
        param.setCompressionQuality(Math.max(0, Math.min(100, quality)) / 100.0f);
        this.encode(this.opaqueCopy(), writer, stream, param);
    }

    /**
     * Writes a TIFF image with the given compression, binarization method and threshold.
     */
    public void saveTiff(InputSource stream, int compression, int binarizationMethod, byte threshold) throws Exception
    {
        // This ImageWriter is the package's own type, not the javax.imageio one, and it is closed
        // whether write returns or throws.
        try (com.drarorel.tika.asp.words.internal.ImageWriter writer = new TiffStreamWriter())
        {
            writer.write(this, stream, compression, binarizationMethod, threshold, false);
        }
    }

    /**
     * Frees the pixels; the bitmap is not used after this.
     */
    public void dispose()
    {
        // The null check covers a bitmap whose image was set to null through setImage.
        if (this.image != null)
        {
            this.image.flush();
        }
    }

    private void decode(InputStream input) throws Exception
    {
        // The inner finally disposes the reader first; the ImageInputStream is closed after it, on
        // leaving this block.
        try (ImageInputStream stream = ImageIO.createImageInputStream(input))
        {
            Iterator<ImageReader> readers = ImageIO.getImageReaders(stream);
            if (!readers.hasNext())
            {
                throw new IllegalArgumentException("The data is not an image in a known format.");
            }
            // Only the first reader that recognises the data is used; if it fails to read, no
            // other reader is tried.
            ImageReader reader = readers.next();
            try
            {
                // With seekForwardOnly and ignoreMetadata both true, only the first image is read
                // and its metadata is skipped.
                reader.setInput(stream, true, true);
                this.image = reader.read(0);
                // The reader reports its own format name, which toImageType maps to the codes save
                // uses.
                this.imageType = toImageType(reader.getFormatName());
            }
            finally
            {
                reader.dispose();
            }
        }
    }

    private BufferedImage opaqueCopy()
    {
        // An image without alpha is returned itself, not a copy.
        if (!this.image.getColorModel().hasAlpha())
        {
            return this.image;
        }
        // Pixels with alpha are composited over white into an RGB image that has no alpha channel.
        BufferedImage opaque = new BufferedImage(this.image.getWidth(), this.image.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = opaque.createGraphics();
        try
        {
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, opaque.getWidth(), opaque.getHeight());
            g.drawImage(this.image, 0, 0, null);
        }
        finally
        {
            g.dispose();
        }
        return opaque;
    }

    private void encode(BufferedImage source, String formatName, InputSource stream, ImageWriteParam param) throws Exception
    {
        Iterator<javax.imageio.ImageWriter> writers = ImageIO.getImageWritersByFormatName(formatName);
        if (!writers.hasNext())
        {
            throw new IllegalStateException("No " + formatName + " encoder is available.");
        }
        this.encode(source, writers.next(), stream, param);
    }

    private void encode(BufferedImage source, javax.imageio.ImageWriter writer, InputSource stream, ImageWriteParam param) throws Exception
    {
        // Only the ImageOutputStream around the caller's stream is closed; output itself is then
        // flushed and left open.
        OutputStream output = InputSource.toOutputStream(stream);
        try (ImageOutputStream imageOutput = ImageIO.createImageOutputStream(output))
        {
            writer.setOutput(imageOutput);
            // Passing no stream metadata and no thumbnails; a null param means the writer's
            // defaults.
            writer.write(null, new IIOImage(source, null, null), param);
            imageOutput.flush();
        }
        finally
        {
            // The writer is disposed even when writing fails.
            writer.dispose();
        }
        output.flush();
    }

    private static int toImageType(String formatName)
    {
        // Reader format names vary in case, so they are lower-cased before matching; any unlisted
        // name gives 1.
        String name = formatName.toLowerCase();
        switch (name)
        {
            case "jpeg":
            case "jpg":
                return 5;
            case "png":
                return 6;
            case "bmp":
                return 7;
            case "tif":
            case "tiff":
                return 8;
            case "gif":
                return 9;
            default:
                return 1;
        }
    }

    private static int toBufferedImageType(int pixelFormat)
    {
        // Any code not listed gives TYPE_INT_ARGB.
        switch (pixelFormat)
        {
            case 135173:
                return BufferedImage.TYPE_USHORT_555_RGB;
            case 135174:
                return BufferedImage.TYPE_USHORT_565_RGB;
            case 137224:
            case 139273:
            case 1060876:
                return BufferedImage.TYPE_INT_RGB;
            case 925707:
            case 1851406:
                return BufferedImage.TYPE_INT_ARGB_PRE;
            default:
                return BufferedImage.TYPE_INT_ARGB;
        }
    }
}
