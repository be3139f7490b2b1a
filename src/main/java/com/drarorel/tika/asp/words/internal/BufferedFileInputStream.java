/*
 * Opens a file for reading through a 4096-byte buffer, so small reads don't each hit the file.
 */
package com.drarorel.tika.asp.words.internal;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public final class BufferedFileInputStream extends BufferedInputStream {
    public BufferedFileInputStream(File file) throws FileNotFoundException {
        super(new FileInputStream(file), 4096);
    }

}
