/*
 * Decodes an image by running the ImageMagick convert command through im4java. The source stream
 * is piped to its standard input, and the PNG it writes to standard output is read back as a
 * BufferedImage.
 */
package com.drarorel.tika.asp.words.internal;

import java.awt.image.BufferedImage;

import org.im4java.core.ConvertCmd;
import org.im4java.core.IMOperation;
import org.im4java.core.Stream2BufferedImage;
import org.im4java.process.Pipe;

public final class ImageMagickDecoder extends ImageDecoder3
{
    @Override
    protected final BufferedImage decode(InputSource b, DecodeOptions.Settings options) throws Exception
    {
        SourceInputStream source = new SourceInputStream(b);
        IMOperation operation = new IMOperation();
        // "-" reads the image from standard input, and "png:-" writes PNG to standard output.
        operation.addImage("-");
        operation.addImage("png:-");

        Pipe input = new Pipe(source, null);
        Stream2BufferedImage converter = new Stream2BufferedImage();

        ConvertCmd cmd = new ConvertCmd();
        cmd.setInputProvider(input);
        cmd.setOutputConsumer(converter);
        cmd.run(operation);
        return converter.getImage();
    }
}
