package tika.words.internal;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

/**
 * Represents a buffered file input stream.
 */
public final class BufferedFileInputStream extends BufferedInputStream {
    /// <summary>
    /// Initializes a new instance of the BufferedFileInputStream class for the
    /// specified file name.
    /// </summary>
    /// <param name="file">A File that represents the file to access.</param>
    public BufferedFileInputStream(File file) throws FileNotFoundException {
        // Opens the file at once, throwing FileNotFoundException if it cannot be opened, and reads
        // through a 4096-byte buffer.
        super(new FileInputStream(file), 4096);
    }

}
