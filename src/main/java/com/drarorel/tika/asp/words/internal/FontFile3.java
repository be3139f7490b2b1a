/*
 * File-backed font source: the path is stored as given, and the file is only consulted when its
 * length is asked for or a stream is opened.
 */
package com.drarorel.tika.asp.words.internal;

import java.io.File;
import java.io.FileInputStream;

/**
 * Font data kept in a file on disk. The file is read only when a stream is opened, so a source can
 * be listed for every font file of a folder without reading any of them.
 */
public final class FontFile3 implements FontFile2, FileNamed
{
    public FontFile3(String filePath)
    {
        this.filePath = filePath;
    }

    /**
     * The length of the file in bytes, or 0 when it does not exist.
     */
    @Override
    public int getSize()
    {
        // File.length gives 0 for a missing file or on an I/O error, so a size of 0 does not tell
        // an empty file from an absent one.
        return (int) new File(filePath).length();
    }

    /**
     * Opens the file for reading; the caller closes the stream.
     */
    @Override
    public InputSource openStream() throws Exception
    {
        // A missing file surfaces here as FileNotFoundException, not earlier.
        return new FileChannelInputSource(new FileInputStream(filePath));
    }

    @Override
    public String getFilePath()
    {
        return filePath;
    }

    /**
     * The name of the file, without its folder.
     */
    @Override
    public String getFileName()
    {
        return new File(filePath).getName();
    }

    private final String filePath;
}
