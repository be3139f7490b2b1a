/*
 * Emits an image into PostScript as two named definitions that share one index from PsResources:
 * an ImageData stream holding the encoded bytes, and an ImageForm form dictionary whose PaintProc
 * draws them. writeImage saves the image to a buffer, optionally runs it through the image's
 * filter, and writes the stream definition through the resources' writer. It then writes the form,
 * with buildImageProc supplying the PaintProc text. Later drawing code refers to the returned form
 * name.
 */
package tika.words.internal;

final class PsImageWriter
{
    /**
     The data of the working resources context.
     */
    private PsResources resources;

    /**
     * Initializes a new instance of the PsImageWriter class.
     */
    PsImageWriter(PsResources resources)
    {
        this.resources = resources;
    }

    /**
     * Write the image and return the reference to it.
     * @param image The image to write.
     * @return The reference to the written image.
     */
    final String writeImage(CharUtils image) throws Exception
    {
        // Both names carry the same index, so the form's PaintProc finds its data; index 3 gives
        // ImageData3 and ImageForm3.
        int imageIndex = resources.nextImageIndex();

        String refName = MessageFormatter.format("ImageData{0}", imageIndex);
        String imageName = MessageFormatter.format("ImageForm{0}", imageIndex);

        ByteBuffer2 stream = new ByteBuffer2();

        try
        {
            try
            {
                image.save(stream);
            }
            catch (Exception e)
            {
                // If saving fails, the partial buffer is dropped and the error image is saved
                // instead. Because image is reassigned, the filter, size and palette used below
                // all come from the replacement. A second failure propagates after the finally
                // block closes the buffer.
                stream.close();
                stream = new ByteBuffer2();

                image = CharUtils.create(resources, EndRecordLocator.getErrorImage(), null);

                image.save(stream);
            }

            byte[] data;

            Filter filter = image.getFilter();

            // With a filter, the saved bytes are written through the filter's encoding sink and
            // the encoded output becomes the stream data. Without one, the raw saved bytes are
            // used.
            if (filter != null)
            {
                ByteBuffer2 output = new ByteBuffer2();

                try
                {
                    OutputSink encodeStream = filter.createFilter(output);
                    encodeStream.write(stream.getBuffer(),
                            0,
                            (int)stream.getLength());

                    data = Checks.toByteArray(output);
                }
                finally
                {
                    output.close();
                }
            }
            else
            {
                data = Checks.toByteArray(stream);
            }

            resources.getWriter().writeStreamDefinition(data, filter, refName);
        }
        finally
        {
            stream.close();
        }

        // The form's bounding box is the image size, which matches the scale applied inside the
        // PaintProc.
        resources.getWriter().writeFormattedLine("/{0}", imageName);
        resources.getWriter().beginDictionary();
        resources.getWriter().writeIntEntry("/FormType", 1);
        resources.getWriter()
                .writeRectEntry("/BBox",
                new Rect(
                        0,
                        0,
                        image.getSize().getWidth(),
                        image.getSize().getHeight()));

        resources.getWriter().writeMatrixEntry("/Matrix", new Matrix());

        resources.getWriter().writeEntry("/PaintProc", buildImageProc(image, refName));

        resources.getWriter().endDictionary();
        resources.getWriter().writeLine("def");

        return imageName;
    }

    /**
     * Builds the PaintProc procedure that draws the image of the form.
     * Supports indexed color spaces.
     * @param image The image.
     * @param refName The reference to the defined image stream data.
     * @return The definition of the PaintProc.
     */
    private static String buildImageProc(CharUtils image, String refName)
    {
        // PostScript passes the form dictionary to PaintProc, so pop discards it. Rewinding the
        // reusable stream with setfileposition lets the form be painted more than once.
        StringBuilder buf = new StringBuilder();

        Checks.appendLine(buf, "{");

        Checks.appendLine(buf, "pop");

        Checks.appendFormat(buf, "{0} 0 setfileposition", refName);

        buf.append("\r\n");

        Checks.appendLine(buf, "save");

        // Scaling by width and height, together with an ImageMatrix of [w 0 0 h 0 0], maps the
        // image's pixel grid onto the form's w-by-h box.
        Checks.appendFormat(buf, "{0} {1} scale",
                NumberParser.formatFloat(image.getSize().getWidth()),
                NumberParser.formatFloat(image.getSize().getHeight()));

        buf.append("\r\n");

        if (image.getColorSpace() == ColorSpace.getIndexed())
        {
            // The palette becomes an Indexed space over DeviceRGB with hival equal to the entry
            // count minus 1, followed by a hex lookup string with two digits per colour component.
            // A 4-entry palette gives hival 3.
            Checks.appendFormat(buf, "[ /Indexed /DeviceRGB {0} ", image.getPalette().length - 1);

            Checks.append(buf, "<");

            for (int i = 0; i < image.getPalette().length; i++)
            {
                Checks.appendFormat(buf, "{0:X2}", (int)image.getPalette()[i].getRed());
                Checks.appendFormat(buf, "{0:X2}", (int)image.getPalette()[i].getGreen());
                Checks.appendFormat(buf, "{0:X2}", (int)image.getPalette()[i].getBlue());

                Checks.append(buf, " ");
            }

            Checks.append(buf, ">");

            Checks.appendLine(buf, "] setcolorspace");
        }
        else
        {
            Checks.appendFormat(buf, "{0} ", image.getColorSpace().getPdfName());

            Checks.appendLine(buf, "setcolorspace");
        }

        Checks.append(buf, "<<");

        Checks.appendLine(buf, "/ImageType 1");

        Checks.appendFormat(buf, "/Width {0}", image.getSize().getWidth());

        Checks.appendFormat(buf, "/Height {0}", image.getSize().getHeight());

        Checks.appendFormat(buf, "/ImageMatrix [ {0} 0 0 {1} 0 0 ]",
                image.getSize().getWidth(), image.getSize().getHeight());

        Checks.appendFormat(buf, "/DataSource {0}", refName);

        Checks.appendFormat(buf, "/BitsPerComponent {0}", image.getBitsPerComponent());

        if (image.getColorSpace() == ColorSpace.getIndexed())
        {
            buf.append("\r\n");

            // Indexed samples decode to palette indices 0 through 2^bits - 1, for example 0 to 255
            // for 8 bits. Other spaces use [0 1 0 1 0 1], one range pair for each of three
            // components.
            Checks.appendFormat(buf, "/Decode [0 {0}]", Math.pow(2, image.getBitsPerComponent()) - 1);
        }
        else
        {
            Checks.appendLine(buf, "/Decode [0 1 0 1 0 1]");
        }

        Checks.appendLine(buf, ">>");

        Checks.appendLine(buf, "image");

        Checks.appendLine(buf, "restore");

        Checks.appendLine(buf, "} bind");

        String result = buf.toString();

        return result;
    }
}
