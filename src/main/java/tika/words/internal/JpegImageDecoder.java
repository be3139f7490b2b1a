package tika.words.internal;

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
 * Reads the header segments to choose a decoding path: three components with an ICC profile go
 * through ImageIcon, four components go through raster conversion, and anything else yields null.
 */
public final class JpegImageDecoder
{
    public JpegImageDecoder(ImageInputStream stream) { this.input = stream; }
    private ImageInputStream input;
    
    /** Decodes image to an image. */
    public final BufferedImage decode(boolean[] cmyk) throws IOException
    {
        // Decode the image.
        BufferedImage r = null;
        try
        {
            // Any failure is logged and decode returns null instead of throwing.
            r = decodeImage(this.input, this.convertColors, cmyk);
        }
        catch (Exception ex)
        {
            LogHelper.logWarningThrowable(ex);
        }

        return r;
    }
    /** Images will be returned as useful images regardless of color space information. */
    private boolean convertColors = true;


    /** Decodes a Jpeg image. */
    private static BufferedImage decodeImage(ImageInputStream stream, boolean forceRgb, boolean[] cmyk) throws Exception
    {        
        // The stream is rewound, so decoding does not depend on its current position.
        stream.seek(0L);

        // Initialize variables.
        int numOfColorComponents = 0;
        // Stays 0 without an APP14 segment, and 0 is decoded as CMYK.
        int adobeTransformValue = 0;
        ByteArrayOutputStream iccBytes = new ByteArrayOutputStream();
        BufferedImage image = null;
        
        // Get property values.        
        ICC_Profile iccProfile;

        // Make a stream that splits segments.        
        JpegSegmentInputStream segments = new JpegSegmentInputStream(new ImageInputStreamAdapter(stream));
        try
        {
            // Repeat for each segments.
            JpegSegment segment = segments.nextSegment();         
            // The scan stops at the first SOF or at end of stream. Segments after the SOF are
            // never inspected.
            while (segment != null)
            {
                // If the segment is SOF segment...
                if (segment.isSofMarker()) // Frame header parameters with the number of components...
                {
                    // Skip bytes to a component number.
                    DataInputStream reader = new DataInputStream(segments);
                    reader.readUnsignedByte(); // Skip sample precision
                    reader.readUnsignedShort(); // Skip image height
                    reader.readUnsignedShort(); // Skip image width
        
                    // Read number of components.
                    numOfColorComponents = reader.readUnsignedByte();
                    // The close reaches the adapter, whose close is InputStream's no-op, so the
                    // segment stream stays usable.
                    reader.close();
        
                    // Stop reading segments.
                    break;
                }
                else if (segment.isApp2())             
                {
                    // If the segment includes an ICC profile...
                    if (segment.length >= 26)
                    {
                        // Check the ICC_PROFILE signature.
                        DataInputStream reader = new DataInputStream(segments);
                        // APP2 segments shorter than 26 bytes, or without the signature, are
                        // ignored.
                        if (reader.readLong() == 0x4943435F50524F46L && reader.readInt() == 0x494C4500)
                        {
                            // Save ICC binary to stream.
                            reader.skipBytes(2);
                            byte[] b = new byte[512];       
                            // Reading stops at the segment end, because bounded reads never cross
                            // it. Bodies from several APP2 segments are appended in stream order.
                            for (int c = reader.read(b);c != -1; c = reader.read(b))
                            {
                                iccBytes.write(b, 0, c);
                            }
                            reader.close();
                        }
                    }
                }
                else if (segment.isApp14())
                {
                    // Read the transform value from the segment data.
                    if (segment.length >= 12)
                    {
                        DataInputStream reader = new DataInputStream(segments);
                        if (reader.readInt() == 0x41646F62 && reader.readUnsignedShort() == 0x6500)
                        {
                            reader.readUnsignedByte(); // dct encode version
                            reader.readUnsignedShort(); // flags0
                            reader.readUnsignedShort(); // flags1
                            // The transform value is taken from the first matching APP14 segment
                            // that has one.
                            adobeTransformValue = reader.readUnsignedByte();
                            reader.close();
                        }
                    }
                }
                segment = segments.nextSegment();
            }

            // If a stream has an ICC profile...
            iccProfile = readIccProfile(iccBytes);

            // If the image is RGB...
            if (numOfColorComponents == 3)
            {
                // If the image needs an ICC profile to work properly...
                if (iccProfile != null)
                {
                    // A three-component image without an ICC profile leaves image null.
                    image = decodeViaImageIcon(stream);
                }
            }
            // If the image is CMYK or YCCK...
            else if (numOfColorComponents == 4)
            {
                // If the image has no ICC profile...
                if (iccProfile == null)
                    iccProfile = ColorProfiles.DEFAULT_PROFILE;

                // Get a color component transform type.
                switch (adobeTransformValue)
                {
                    // Transform 0 and unknown values decode as CMYK, 2 as YCCK, and 1 throws,
                    // which decode logs before returning null.
                    case 0:
                    {
                        // Rewound because the segment scan consumed the stream.
                        stream.seek(0);
                        Raster raster = readRaster(stream);

                        // It should decode as CMYK.
                        image = RasterConverter.convert(raster, iccProfile, ColorProfiles.DEFAULT_PROFILE, forceRgb, false);
                        break;
                    }
                    case 2:
                    {
                        stream.seek(0);
                        Raster raster = readRaster(stream);

                        // It should decode as YCCK.
                        image = RasterConverter.convert(raster, iccProfile, ColorProfiles.DEFAULT_PROFILE, forceRgb, true);
                        break;
                    }
                    case 1: throw new IOException("YCbCr not supported");
                    default:
                    {
                        stream.seek(0);
                        Raster raster = readRaster(stream);

                        // It should decode as CMYK.
                        image = RasterConverter.convert(raster, iccProfile, ColorProfiles.DEFAULT_PROFILE, forceRgb, false);
                        break;
                    }                      
                }

                // Scales every sample by 1.02 with no offset, e.g. 200 becomes 204.
                RescaleOp rop = new RescaleOp(1.02f, 0, null);
                rop.filter(image, image);
            }

            // The flag is set for four components or any ICC bytes, even on three-component
            // images. It is never cleared.
            if (cmyk != null && cmyk.length > 0)
                if (numOfColorComponents == 4 || iccBytes.size() > 0)
                    cmyk[0] = true;             

            // Return an image.
            return image;
        }
        finally
        {
            // This does not close the ImageInputStream, because the adapter's close does nothing.
            segments.close();
        }
    }

    /** Reads an ICC profile. */
    private static ICC_Profile readIccProfile(ByteArrayOutputStream iccBytes)
    {
        // If ICC profile exists on the JPEG file...
        if (iccBytes.size() > 0)
        {
            // Create a stream from a result set. 
            byte[] iccBinary = iccBytes.toByteArray();
            try (ByteArrayInputStream iccStream = new ByteArrayInputStream(iccBinary))
            {
                // A profile that fails to parse is logged and treated as absent.
                return ICC_Profile.getInstance(iccStream);
            }
            catch (Throwable ex)
            {
                LogHelper.logWarningThrowable(ex);
            }
        }

        return null;
    }

    // #region ImageIcon

    /** Decodes an image using ImageIcon. */
    private static BufferedImage decodeViaImageIcon(ImageInputStream stream) throws IOException
    {
        // Load an image from the stream.
        Image image = loadImageIcon(stream);        
        // A negative width or height means ImageIcon could not load the bytes.
        if (isInvalidImage(image))
            return null;

        // Draw the image to a bitmap.
        int bmpWidth;
        int bmpHeight;
        bmpWidth = image.getWidth(null);
        bmpHeight = image.getHeight(null);
        // The result is always TYPE_INT_RGB, so any alpha is dropped.
        return drawToBuffer(image, bmpWidth, bmpHeight, BufferedImage.TYPE_INT_RGB);
    }
    /** Loads an image using ImageIcon. */
    private static Image loadImageIcon(ImageInputStream stream) throws IOException
    {
        stream.seek(0);
        byte[] imageBytes = readAllBytes(stream);
        ImageIcon icon = new ImageIcon(imageBytes);
        return icon.getImage();
    }
    /** Checks the Image was successfully created. */
    private static boolean isInvalidImage(Image image)
    {
        return image.getWidth(null) < 0 || image.getHeight(null) < 0;
    }
    /** Draws an image on a new RGB buffered image. */
    private static BufferedImage drawToBuffer(Image image, int width, int height, int type)
    {
        BufferedImage r = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = r.createGraphics();
        graphics.drawImage(image, 0, 0, null);
        graphics.dispose();
        return r;
    }
    /** Reads an input stream. */
    private static byte[] readAllBytes(ImageInputStream stream) throws IOException
    {
        ByteArrayOutputStream b = new ByteArrayOutputStream();

        int count;
        byte[] tmp = new byte[10240];
        // The loop ends when read returns -1.
        while ((count = stream.read(tmp)) >= 0)
        b.write(tmp, 0, count);
        
        byte[] r = b.toByteArray();
        b.close();
        return r;
    }
    // #endregion

    // #region Read raster

    /** Loads an image using JPEG decoder installed in JavaVM. */
    private static Raster readRaster(ImageInputStream stream) throws IOException
    {        
        ImageReader reader = JpegReaderProvider.createReader();
        // With no JPEG provider, there is no raster.
        if (reader == null)
            return null;
        
        // Create a reader.
        reader.setInput(stream instanceof ImageInputStream ? stream : ImageIO.createImageInputStream(stream));
        Raster r = reader.readRaster(0, null);
        // One reader is created per raster and disposed right after.
        reader.dispose();
        return r;
    }
    static final class JpegReaderProvider
    {
        // #region Constructor
        private static ImageReaderSpi readerProvider;

        /**
         * The first provider found is kept unless a com.sun.imageio.plugins.jpeg provider appears
         * later. The last such provider replaces it.
         */
        static
        {
            try
            {
                Iterator<ImageReader> it;
                it = ImageIO.getImageReadersByFormatName("jpeg");
                while (it.hasNext())
                {
                    ImageReader reader = it.next();
                    
                    // Once a provider is found, only replace it with a com.sun.imageio.plugins.jpeg one.
                    if (readerProvider != null && !reader.getOriginatingProvider().getPluginClassName().startsWith("com.sun.imageio.plugins.jpeg"))
                        continue;
                    readerProvider = reader.getOriginatingProvider();
                }
            }
            catch (Exception ex)
            {
                // On failure the provider stays null, and createReader returns null.
                LogHelper.logWarningThrowable(ex);
            }
        }
        // #endregion

        /**
         * Creates an ImageReader.
         * You MUST dispose the reader.
         * 
         * @return An ImageReader, or null if no provider was found.
         * @throws IOException
        **/
        public static ImageReader createReader() throws IOException
        {
            if (readerProvider != null)
                return readerProvider.createReaderInstance();
            else
                return null;
        }
    }
    // #endregion

    // #region ImageInputStreamAdapter

    /** Reads from a ImageInputStream. */
    public static final class ImageInputStreamAdapter extends InputStream
    {
        /**
         * close is not overridden, so closing the adapter leaves the wrapped stream open.
         */
        public ImageInputStreamAdapter(ImageInputStream stream) { this.stream = stream; }
        private ImageInputStream stream;

        @Override public final int read() throws IOException { return this.stream.read(); }
        @Override public final int read(byte[] b, int offset, int length) throws IOException { return this.stream.read(b, offset, length); }
    }
    // #endregion    
}
