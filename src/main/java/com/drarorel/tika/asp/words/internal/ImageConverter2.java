/*
 * Turns image bytes into a format the subclass accepts. Supported data passes through unchanged;
 * other data is decoded and re-encoded, going from GIF to PNG or otherwise to JPEG at the
 * configured quality, and each change is logged. isSupportedType returns false here, so without an
 * override every input is re-encoded.
 */
package com.drarorel.tika.asp.words.internal;

public abstract class ImageConverter2
{
    protected ImageConverter2(int jpegQuality, ShapeSink log, int logSourceId)
    {
        this.jpegQuality = jpegQuality;
        this.log = log;
        this.logSourceId = logSourceId;
    }

    boolean isSupportedData(byte[] oleData)  throws Exception {
        return isSupportedType(ImageUtils.getImageType(oleData));
    }

    boolean isSupportedType(int imageFormat)
    {
        return false;
    }

    final byte[] convert(byte[] imageData) throws Exception
    {
        // Unreadable data is replaced by the fallback image and checked again.
        while (!isSupportedData(imageData))
        {
            try
            {
                Bitmap bmp = new Bitmap(imageData);
                try
                {
                    // Decoding or encoding failures fall to the catch, which swaps in the no-image
                    // bytes before the loop checks again.
                    return convertImage(bmp);
                } finally
                {
                    bmp.dispose();
                }
            } catch (Exception e)
            {
                imageData = ImageUtils.getNoImageBytes();
            }
        }
        return imageData;
    }

    final byte[] convertImage(Bitmap image) throws Exception
    {
        ByteBuffer2 dest = new ByteBuffer2();
        // Keeps the image's own type when supported; type 9, which the log calls GIF, becomes type
        // 6, PNG, when that type is supported.
        if (isSupportedType(image.getImageType()))
            image.save(dest, image.getImageType());
        else if (image.getImageType() == 9 && isSupportedType(6))
        {
            image.save(dest, 6);
            log.drawText(2, logSourceId, "GIF images are not supported, image converted to PNG");
        } else
        {
            image.saveJpeg(dest, jpegQuality);
            log.drawTextWithData(2, logSourceId, "{0} images are not supported, image converted to JPEG", (image.getImageType() == 0 ? "Unknown" : ImageTypes.name(image.getImageType())));
        }
        return NodeUtils.toBytes(dest);
    }

    final byte[] cropAndConvert(byte[] imageData, ImageCrop crop) throws Exception
    {
        try
        {
            // A null crop, or one with no positive edge, returns the bytes unchanged.
            if (crop != null && crop.hasCrop())
            {
                Bitmap image = crop.loadCropped(imageData);
                try
                {
                    imageData = convertImage(image);
                } finally
                {
                    if (image != null)
                        image.dispose();
                }
            }
        } catch (Exception e)
        {
            // Crop and conversion failures are logged and the uncropped bytes are returned instead
            // of propagating the exception.
            log.drawText(2, logSourceId, MessageFormatter.format("Image cannot be cropped because: {0}", e.getMessage()));
        }
        return imageData;
    }

    private int jpegQuality = 95;

    private ShapeSink log;

    private int logSourceId;
}
