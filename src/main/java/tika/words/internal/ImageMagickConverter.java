package tika.words.internal;

import java.awt.image.BufferedImage;

import org.im4java.core.ConvertCmd;
import org.im4java.core.IMOperation;
import org.im4java.core.Stream2BufferedImage;
import org.im4java.process.Pipe;

/** 
 Image converter which uses ImageMagick to convert an image to a regular format.
*/
public final class ImageMagickConverter extends ImageConverterBase
{
	/**
	 * Feeds the source through ImageMagick's convert command via standard input and decodes the
	 * PNG it writes to standard output. ImageMagick must be installed for this to run.
	 */
	@Override
	protected final BufferedImage renderImage(OutputSink source, ConvertSettings.Options options) throws Exception
	{
		InputStreamAdapter pipeIn = new InputStreamAdapter(source);
		IMOperation operation = new IMOperation();
		operation.addImage("-"); // input from standard input
		// "png:" forces PNG output, so the result can be decoded into a BufferedImage.
		operation.addImage("png:-"); // output to standard output

		Pipe pipeIn_Pipe = new Pipe(pipeIn, null); // input

		// creating the Stream2BufferedImage instance
		Stream2BufferedImage s2b_Stream2BufferedImage = new Stream2BufferedImage();

		// creating the command
		ConvertCmd cmd = new ConvertCmd();
		cmd.setInputProvider(pipeIn_Pipe);
		// setting the converter instance to be used as
		// consumer of the cmd's output
		cmd.setOutputConsumer(s2b_Stream2BufferedImage);

		// now we can do the conversion.
		cmd.run(operation);

		// The image is read only after the conversion command has run.
		return s2b_Stream2BufferedImage.getImage();
	}
}
