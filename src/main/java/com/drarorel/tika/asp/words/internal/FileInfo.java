/*
 * Wraps a java.io.File for the given path and reports its size, accepting only a regular file.
 */
package com.drarorel.tika.asp.words.internal;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * A file of the local file system, named by its path.
 */
public final class FileInfo {
    public FileInfo(String fileName) {
        this.file = new File(fileName);
    }

    /**
     * The size of the file in bytes.
     *
     * @throws FileNotFoundException when the path names no file
     */
    public final long getLength() throws FileNotFoundException {
        // A folder or a missing path both fail this check, so a folder never reports a length.
        if (!file.isFile())
            throw new FileNotFoundException(MessageFormatter.format("Could not find file '{0}'.", file.getPath()));
        return file.length();
    }

    private final File file;
}
