/*
 * Tests and creates paths with java.io.File. Both create methods succeed quietly when the target
 * already exists with the right kind, and throw IOException when something of another kind stands
 * in the way.
 */
package com.drarorel.tika.asp.words.internal;

import java.io.File;
import java.io.IOException;

/**
 * Checks and creates files and folders of the local file system by path.
 */
public final class FileCheck {
    private FileCheck() {
    }

    /** True when a file or folder exists at the path. */
    public static boolean exists(String path) {
        return new File(path).exists();
    }

    /** True when the path names an existing folder. */
    public static boolean isValidDir(String path) {
        return new File(path).isDirectory();
    }

    /**
     * Creates the folder and any missing parent folders; an existing folder is left as it is.
     *
     * @throws IOException when the folder cannot be created
     */
    public static void createDirectory(String path) throws IOException {
        File folder = new File(path);
        // mkdirs also returns false when the folder already exists, so isDirectory tells that case
        // apart from a real failure, such as a file existing at the path.
        if (!folder.mkdirs() && !folder.isDirectory())
            throw new IOException(MessageFormatter.format("Could not create the folder '{0}'.", path));
    }

    /**
     * Creates an empty file, and any missing parent folders; an existing file is left as it is.
     *
     * @throws IOException when the file cannot be created
     */
    public static void createFile(String path) throws IOException {
        // Making the path absolute ensures a bare name like "a.txt" still has a parent folder; the
        // parent is null only for a root.
        File file = new File(path).getAbsoluteFile();
        File parent = file.getParentFile();
        if (parent != null && !parent.isDirectory())
            createDirectory(parent.getPath());
        // createNewFile returns false for an existing path, so isFile tells an existing file,
        // which is accepted, from an existing folder, which throws.
        if (!file.createNewFile() && !file.isFile())
            throw new IOException(MessageFormatter.format("Could not create the file '{0}'.", path));
    }
}
