/*
 * A RewindableInputStream for files that reads and sets the position through the file's channel,
 * so seeking jumps directly instead of rewinding and skipping; reads through the stream move the
 * same channel position.
 */
package tika.words.internal;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

/** 
 * This class is responsible for the handling of FileInputStreams using a
 * random access byte channel.
 */
public final class FileChannelInputStream extends RewindableInputStream {
    
	private FileChannel channel;
    
    /** Creates a new instance of the class and initializes it with FileInputStream */
    public FileChannelInputStream(FileInputStream source) throws Exception {
    	super(source);
        channel = source.getChannel();
    }
    
    public final long getPosition() throws IOException {
        return channel.position();
    }
    
    public final void seekTo(long streamPosition) throws Exception {
        channel.position(streamPosition);
    }

}
