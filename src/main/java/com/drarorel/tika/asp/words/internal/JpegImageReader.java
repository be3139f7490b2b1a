package com.drarorel.tika.asp.words.internal;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.color.ICC_Profile;
import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.awt.image.RescaleOp;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.spi.ImageReaderSpi;
import javax.imageio.stream.ImageInputStream;
import javax.swing.ImageIcon;

/**
 * Decodes four-component images to sRGB. Three-component images are decoded only when an ICC
 * profile is embedded. Any other case returns null.
 */
public final class JpegImageReader
{
    private ImageInputStream input;
    private boolean convertColorSpace = true;

    public JpegImageReader(ImageInputStream stream)
    {
        this.input = stream;
    }

    /**
     * Any failure is logged and yields null. The flag array is only ever set to true, so the
     * caller must initialise it.
     */
    public final BufferedImage read2(boolean[] preserveCmykBuf) throws IOException
    {
        BufferedImage image = null;
        try
        {
            image = readImage(input, convertColorSpace, preserveCmykBuf);
        }
        catch (Exception exc)
        {
            Log.error(exc);
        }

        return image;
    }

    private static BufferedImage readImage(
        ImageInputStream iis, 
        boolean straightenDetectedCmyk, 
        boolean[] preserveCmyk) throws Exception
    {
        // Segment scanning must start at the image start; later decoding seeks back to 0 again.
        iis.seek(0);
        int numComponents = 0;
        int transformFlag = 0;
        ByteArrayOutputStream iccOut = new ByteArrayOutputStream();
        // The adapter does not override close, so closing these wrappers leaves iis open for the
        // later seeks.
        JpegSegmentInputStream jpegStream = new JpegSegmentInputStream(new ImageInputStreamAdapter(iis));
        try
        {
        	// Stops at the first frame header, so ICC or Adobe segments after it are not read.
        	for (JpegSegment segment = jpegStream.nextSegment(); segment != null;)
            {
                if (segment.isStartOfFrame())
                {
                    // Read the start of frame segment to get the number of components.
                    DataInputStream stream = new DataInputStream(jpegStream);
                    // Frame header: precision byte, two shorts, then the component count.
                    stream.readUnsignedByte();
                    stream.readUnsignedShort();
                    stream.readUnsignedShort();
                    numComponents = stream.readUnsignedByte();
                    stream.close();
                    break;
                }
                if (segment.isIccProfileMarker())
                {
                    // Read the metadata for the ICC profile.
                    if (segment.length >= 26)
                    {
                        DataInputStream stream = new DataInputStream(jpegStream);
                        // Only bytes after the 12-byte identifier check and two more skipped bytes
                        // go to iccOut. Chunks from several segments are appended in stream order.
                        if (stream.readLong() == 0x4943435f50524f46L && stream.readInt() == 0x494c4500)
                        {
                            stream.skipBytes(2);

                            // Copy the rest of the segment to the ICC profile stream.
                            for (byte[] buffer = new byte[512]; ;)
                            {
                            	int bytesRead = stream.read(buffer);
                                if (bytesRead == -1)
                                {
                                    break;
                                }
                                iccOut.write(buffer, 0, bytesRead);
                            }

                            stream.close();
                        }
                    }
                }
                else if (segment.isAdobeMarker() && segment.length >= 12)
                {
                    // Read the metadata from Adobe segment to get the color transform flag.
                    DataInputStream stream = new DataInputStream(jpegStream);
                    // After the 6-byte check, one byte and two shorts are skipped; the next byte
                    // is the transform flag.
                    if (stream.readInt() == 1097101154L  && stream.readUnsignedShort() == 25856)
                    {
                        stream.readUnsignedByte();
                        stream.readUnsignedShort();
                        stream.readUnsignedShort();
                        transformFlag = stream.readUnsignedByte();
                        stream.close();
                    }
                }
                segment = jpegStream.nextSegment();
            }

            // Read the image data using the previous metadata.
            BufferedImage raster = null;
            ICC_Profile iccProfile = readIccProfile(iccOut);
            if (numComponents == 3)
            {
                if (iccProfile != null)
                {
                    raster = decodeViaToolkit(iis);
                }
            }
            else if (numComponents == 4)
            {
                // Convert the CMYK image to RGB
                if (iccProfile == null)
                {
                    // CMYK data without an embedded profile is converted using sRGB as the source
                    // profile.
                    iccProfile = ColorSpaces.SRGB;
                }

                // Flag 1 throws, which read2 turns into null. Flag 2 passes true to convert, and
                // any other value passes false.
                switch (transformFlag)
                {
                    case 2:
                        // Segment scanning has consumed the stream, so the raster read starts
                        // again from 0.
                        iis.seek(0);
                        raster = ImageConverter.convert(readRaster(iis), iccProfile, ColorSpaces.SRGB, straightenDetectedCmyk, true);
                        break;
                    case 1:
                        throw new IOException("YCbCr not supported");
                    default:
                        iis.seek(0);
                        raster = ImageConverter.convert(readRaster(iis), iccProfile, ColorSpaces.SRGB, straightenDetectedCmyk, false);
                        break;
                }

                // Scales every sample by 1.02 in place; RescaleOp clamps results to the sample
                // range.
                new RescaleOp(1.02f, 0.0f, null).filter(raster, raster);
            }

            if (preserveCmyk != null && preserveCmyk.length > 0)
            {
                if (numComponents == 4 || iccOut.size() > 0)
                {
                    preserveCmyk[0] = true;
                }
            }

            return raster;
        }
        finally
        {
            jpegStream.close();
        }
    }

    /**
     * Returns null when no ICC bytes were collected or when the profile cannot be parsed; a parse
     * failure is logged.
     */
    private static ICC_Profile readIccProfile(ByteArrayOutputStream out)
    {
        ICC_Profile profile = null;
        if (out.size() > 0)
        {
        	byte[] iccBytes = out.toByteArray();
            try
            {
                ByteArrayInputStream profileIn = new ByteArrayInputStream(iccBytes);
                try
                {
                    profile = ICC_Profile.getInstance(profileIn);
                }
                finally
                {
                    profileIn.close();
                }
            }
            catch (Throwable exc)
            {
                Log.error(exc);
            }
        }

        return profile;
    }

    private static BufferedImage decodeViaToolkit(ImageInputStream iis) throws IOException
    {
        final Image image = loadIcon(iis);
        // ImageIcon reports a negative size when the image could not be loaded.
        if (hasNoSize(image))
        {
            return null;
        }
        int width = image.getWidth(null);
        int height = image.getHeight(null);
        return drawToBuffer(image, width, height, BufferedImage.TYPE_INT_RGB);
    }

    private static Image loadIcon(ImageInputStream iis) throws IOException
    {
        iis.seek(0);
        byte[] jpegBytes = readAllBytes(iis);
        return new ImageIcon(jpegBytes).getImage();
    }

    private static boolean hasNoSize(Image image)
    {
        return image.getWidth(null) < 0 || image.getHeight(null) < 0;
    }

    private static BufferedImage drawToBuffer(Image image, int width, int height, int type)
    {
        // draw the image on a buffered image
        BufferedImage bim = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = bim.createGraphics();
        graphics.drawImage(image, 0, 0, null);
        graphics.dispose();
        return bim;
    }

    /**
     * Reads from the current position to the end, so callers seek to 0 first.
     */
    private static byte[] readAllBytes(ImageInputStream iis) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[10240];
        int n;
        while ((n = iis.read(buffer)) >= 0)
        {
            out.write(buffer, 0, n);
        }
        byte[] imageBytes = out.toByteArray();
        out.close();
        return imageBytes;
    }

    /**
     * Returns null when no JPEG reader is registered. Only the raster is read, so samples reach
     * ImageConverter without colour conversion.
     */
    private static Raster readRaster(ImageInputStream imageInput) throws IOException
    {
        Raster raster;
        ImageReader jpegReader = ImageReaderHolder.createReader();
        if (jpegReader == null)
        {

            return null; // we have no reader to read this...
        }
        else
        {
            jpegReader.setInput(imageInput instanceof ImageInputStream ? imageInput : ImageIO.createImageInputStream(imageInput));
            raster = jpegReader.readRaster(0, null);
            jpegReader.dispose();
        }
        return raster;
    }

    /**
     * The provider is chosen once. Any plugin under com.sun.imageio.plugins.jpeg replaces an
     * earlier pick; otherwise the first one found is kept. A failure leaves it null.
     */
    static final class ImageReaderHolder
    {
        private static ImageReaderSpi readerSpi;

        static
        {
            try
            {
                Iterator<ImageReader> readers = ImageIO.getImageReadersByFormatName("jpeg");
                while (readers.hasNext())
                {
                    ImageReader reader = readers.next();
                    if (readerSpi == null || reader.getOriginatingProvider().getPluginClassName().startsWith("com.sun.imageio.plugins.jpeg"))
                    {
                        readerSpi = reader.getOriginatingProvider();
                    }
                }
            }
            catch (Exception exc)
            {
                Log.error(exc);
            }
        }

        /**
         * Create an instance of a JPEG reader.
         *
         * @return the new JPEG reader or null if one is not available
         * @throws IOException if there is an error creating the reader
         */
        public static ImageReader createReader() throws IOException
        {
            ImageReader reader = null;
            if (readerSpi != null)
            {
                // Each call creates a fresh reader, which readRaster disposes after use.
                reader = readerSpi.createReaderInstance();
            }
            return reader;
        }
    }

    /**
     * Adapts an ImageInputStream to an InputStream interface.
     * Calls to the read() methods are delegated to the adapted ImageInputStream.
     * The decode methods here need a regular InputStream.
     */
    public static final class ImageInputStreamAdapter extends InputStream
    {
        private ImageInputStream source;

        /**
         * Creates an adapted InputStream from an ImageInputStream object.
         *
         * @param source The source to be adapted.
         */
        public ImageInputStreamAdapter(ImageInputStream source)
        {
            this.source = source;
        }

        /**
         * Returns an integer representing the next byte of data available in the stream.
         *
         * @return An integer representing the next byte of data read or -1 for the end of the stream.
         */
        @Override
        public int read() throws IOException
        {
        	return source.read();
        }

        /**
         * Reads data from the stream.
         *
         * @param buffer The buffer that will hold the data read from the stream.
         * @param offset A 0-based byte offset in the buffer at which to begin storing the data read from the stream.
         * @param len The number of bytes to be read.
         * @return The total number of bytes read into the buffer. This can be less than
         * the number of bytes requested if that many bytes are not currently available,
         * or -1 if the end of the stream has been reached.
         */
        @Override
        public int read(byte[] buffer, int offset, int len) throws IOException
        {
        	return source.read(buffer, offset, len);
        }
    }
}
