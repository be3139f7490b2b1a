/*
 * Static string helpers for file paths and part names, all built on lastSeparator, which finds the
 * last '/' or '\' and gives -1 when there is none. The name helpers cut the string at that
 * separator or at the last dot. The joining helpers test isRooted and hasScheme to decide whether
 * a path stands on its own. normalizePath and toUri hand file paths to java.io.File.
 */
package com.drarorel.tika.asp.words.internal;

import java.io.File;

/**
 * Helpers for file paths and package part names. Both '/' and '\' separate path segments. An
 * extension is returned with its leading dot, and a null path gives a null result.
 */
public final class PathUtil
{
    private PathUtil()
    {
    }

    /**
     * The last segment of path: "c:\docs\a.docx" gives "a.docx".
     */
    public static String getFileName(String path)
    {
        if (path == null)
            return null;

        // With no separator lastSeparator gives -1, so the whole string is the name.
        return path.substring(lastSeparator(path) + 1);
    }

    /**
     * The file name without its extension: "/docs/a.b.docx" gives "a.b".
     */
    public static String getFileNameWithoutExtension(String path)
    {
        String name = getFileName(path);
        if (name == null)
            return null;

        int dot = name.lastIndexOf('.');
        // A leading dot counts too: ".rels" gives "".
        return dot >= 0 ? name.substring(0, dot) : name;
    }

    /**
     * The extension of the last segment with its dot, or "" when it has none: "a.docx" gives
     * ".docx". A dot at the very end gives "".
     */
    public static String getExtension(String path)
    {
        String name = getFileName(path);
        if (name == null)
            return null;

        int dot = name.lastIndexOf('.');
        // Only the last segment is searched, so a dot in a folder name never counts.
        if (dot < 0 || dot == name.length() - 1)
            return "";

        return name.substring(dot);
    }

    public static boolean hasExtension(String path)
    {
        return StringUtil2.isNotEmpty(getExtension(path));
    }

    /**
     * Replaces the extension of path by extension, which may come with or without its dot. A null
     * or empty extension removes it.
     */
    public static String changeExtension(String path, String extension)
    {
        if (path == null)
            return null;

        int start = lastSeparator(path) + 1;
        int dot = path.lastIndexOf('.');
        // The dot must lie in the last segment. For "/a.b/c" the separator is at 4 and the dot at
        // 2, so the stem is the whole path and changing to "txt" gives "/a.b/c.txt".
        String stem = dot >= start ? path.substring(0, dot) : path;

        if (extension == null || extension.length() == 0)
            return stem;

        return extension.charAt(0) == '.' ? stem + extension : stem + "." + extension;
    }

    /**
     * The part of path before its last segment, without the trailing separator: "/word/media/a.png"
     * gives "/word/media", "a.png" gives "". Null for null.
     */
    public static String getDirectoryName(String path)
    {
        if (path == null)
            return null;

        int separator = lastSeparator(path);
        if (separator < 0)
            return "";

        // The root keeps its separator, so "/a" gives "/".
        return separator == 0 ? path.substring(0, 1) : path.substring(0, separator);
    }

    /**
     * Same as getDirectoryName.
     */
    public static String getDirectory(String path)
    {
        return getDirectoryName(path);
    }

    /**
     * The parent of a package path: "Object 1/content.xml" gives "Object 1".
     */
    public static String parentPath(String path)
    {
        return getDirectoryName(path);
    }

    /**
     * Joins two segments with the platform separator, adding it only where neither side has one.
     */
    public static String join(String first, String second)
    {
        // An empty or null side gives the other side unchanged.
        if (!StringUtil2.isNotEmpty(first))
            return second;
        if (!StringUtil2.isNotEmpty(second))
            return first;

        boolean firstEnds = isSeparator(first.charAt(first.length() - 1));
        boolean secondStarts = isSeparator(second.charAt(0));
        // When both sides have a separator one is dropped, so "a/" and "/b" give "a/b".
        if (firstEnds && secondStarts)
            return first + second.substring(1);
        if (firstEnds || secondStarts)
            return first + second;

        return first + File.separator + second;
    }

    /**
     * Combines a folder and a path: a rooted second path is returned as it is, otherwise the two
     * are joined.
     */
    public static String combine(String folder, String path)
    {
        // A rooted path ignores the folder: ("c:\docs", "d:\x") gives "d:\x".
        if (path != null && isRooted(path))
            return path;

        return join(folder, path);
    }

    /**
     * Resolves uri against the document at basePath: an absolute uri or file path is kept, a
     * relative one is taken from the folder of basePath.
     */
    public static String combinePath(String basePath, String uri)
    {
        if (uri == null)
            return basePath;
        // With no base there is nothing to resolve against, so the uri is returned as given.
        if (hasScheme(uri) || isRooted(uri) || !StringUtil2.isNotEmpty(basePath))
            return uri;

        // Example: base "/docs/a.html" and uri "img/b.png" give "/docs" joined to "img/b.png" with
        // the platform separator.
        return combine(getDirectoryName(basePath), uri);
    }

    /**
     * Makes a file path absolute and removes "." and ".." segments. A URL is kept as it is.
     */
    public static String normalizePath(String path)
    {
        if (!StringUtil2.isNotEmpty(path) || hasScheme(path))
            return path;

        // A relative path is resolved against the working directory of the process.
        return new File(path).toPath().toAbsolutePath().normalize().toString();
    }

    /**
     * A URI for path: a URL is kept, a file path becomes a file URI.
     */
    public static String toUri(String path)
    {
        if (!StringUtil2.isNotEmpty(path) || hasScheme(path))
            return path;

        return new File(path).toURI().toString();
    }

    /**
     * path with its last segment replaced by fileName: ("/word/media/a.png", "b.png") gives
     * "/word/media/b.png".
     */
    public static String makeUniqueName(String path, String fileName)
    {
        if (path == null)
            return fileName;

        // With no separator the prefix is empty and the result is fileName alone.
        return path.substring(0, lastSeparator(path) + 1) + fileName;
    }

    /**
     * The name of the folder that holds the resources written beside an output file: the file
     * name without its extension followed by "_files".
     */
    public static String getResourceFolderName(String outputFileName)
    {
        return getFileNameWithoutExtension(outputFileName) + "_files";
    }

    /**
     * Adds subpath to the end of path.
     */
    public static void addSubpath(Path path, Subpath subpath)
    {
        path.getSubpaths().add(subpath);
    }

    private static int lastSeparator(String path)
    {
        return Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
    }

    private static boolean isSeparator(char c)
    {
        return c == '/' || c == '\\';
    }

    /**
     * True for "/x", "\x", "\\server\x" and "c:\x" or "c:/x".
     */
    private static boolean isRooted(String path)
    {
        if (path.length() == 0)
            return false;
        if (isSeparator(path.charAt(0)))
            return true;

        // A letter followed by a colon counts as a drive, with or without a separator after it.
        return path.length() >= 2 && path.charAt(1) == ':' && Character.isLetter(path.charAt(0));
    }

    /**
     * True for a URL such as "http://x" or "file:///x". A drive letter is not a scheme.
     */
    private static boolean hasScheme(String path)
    {
        int colon = path.indexOf(':');
        // A colon at index 0 or 1 cannot follow a scheme of two or more characters, which keeps
        // "c:\x" out.
        if (colon < 2)
            return false;

        for (int i = 0; i < colon; i++)
        {
            char c = path.charAt(i);
            if (!(Character.isLetterOrDigit(c) || c == '+' || c == '-' || c == '.'))
                return false;
        }

        return true;
    }
}
