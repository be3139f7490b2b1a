package com.drarorel.tika.asp.words.internal;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Helpers for hyperlink addresses, URLs and file paths. A hyperlink address is "address#subaddress",
 * the sub-address naming a bookmark.
 */
public final class StringUtil {
    private StringUtil() {
    }

    /** The address of a hyperlink, without its "#sub-address". */
    public static String getAddress(String href) {
        int hash = href == null ? -1 : href.indexOf('#');
        return hash < 0 ? href : href.substring(0, hash);
    }

    /** The sub-address after '#', or "". */
    public static String getSubAddress(String href) {
        int hash = href == null ? -1 : href.indexOf('#');
        return hash < 0 ? "" : href.substring(hash + 1);
    }

    /** "address#subAddress"; without a sub-address, the address alone. */
    public static String combineAddress(String address, String subAddress) {
        String result = address == null ? "" : address;
        return StringUtil2.isNotEmpty(subAddress) ? result + "#" + subAddress : result;
    }

    /** True for a link to a place in the same document: "#bookmark". */
    public static boolean isHashLink(String href) {
        return href != null && href.startsWith("#");
    }

    /** True for text that starts with a URL scheme such as "http:" or "mailto:"; a drive letter is none. */
    public static boolean isUrl(String s) {
        if (s == null) {
            return false;
        }
        int colon = s.indexOf(':');
        if (colon < 2) {
            return false;
        }
        for (int i = 0; i < colon; i++) {
            char c = s.charAt(i);
            if (!(StringUtil2.isAsciiAlphanumeric(c) || i > 0 && (c == '+' || c == '-' || c == '.'))) {
                return false;
            }
        }
        return true;
    }

    public static boolean isDataUri(String s) {
        return s != null && s.regionMatches(true, 0, "data:", 0, 5);
    }

    public static boolean isFileUri(String s) {
        return s != null && s.regionMatches(true, 0, "file:", 0, 5);
    }

    /** A UNC path: \\server\share. */
    public static boolean isNetworkPath(String s) {
        return s != null && (s.startsWith("\\\\") || s.startsWith("//"));
    }

    /** A rooted local path: "C:\dir", "C:/dir", "\dir" or "/dir". */
    public static boolean isLocalPath(String s) {
        if (s == null || s.isEmpty()) {
            return false;
        }
        if (s.length() >= 3 && Character.isLetter(s.charAt(0)) && s.charAt(1) == ':' && (s.charAt(2) == '\\' || s.charAt(2) == '/')) {
            return true;
        }
        return s.charAt(0) == '\\' || s.charAt(0) == '/';
    }

    /** True for an address that a link can point to: a URL, a network path or a local path. */
    public static boolean isLinkable(String s) {
        return isUrl(s) || isNetworkPath(s) || isLocalPath(s);
    }

    /** The local path of a "file:" URI. */
    public static String toFilePath(String fileUri) {
        try {
            return new File(new URI(fileUri)).getPath();
        } catch (URISyntaxException | IllegalArgumentException e) {
            String path = fileUri.replaceFirst("(?i)^file:/*", "");
            return unescapeUri(fileUri.matches("(?is)file://[^/:\\\\]+[/\\\\].*") ? "//" + path : path);
        }
    }

    /** A "file:" URI for a local path. */
    public static String pathToUri(String path) {
        return isUrl(path) ? path : new File(path).toURI().toString();
    }

    /** The URI of the text, or null where it is not one. */
    public static URI toUri(String s) {
        try {
            return s == null ? null : new URI(s);
        } catch (URISyntaxException e) {
            return null;
        }
    }

    public static UriReference parseUri(String s) throws URISyntaxException {
        return new UriReference(normalizeUrl(s));
    }

    /** Backslashes as forward slashes. */
    public static String normalizeUrl(String url) {
        return url.replace('\\', '/');
    }

    /** Separators as the platform writes them. */
    public static String normalizePath(String path) {
        return path.replace('/', File.separatorChar).replace('\\', File.separatorChar);
    }

    /** Decodes %xx escapes; a '+' stays. */
    public static String unescapeUri(String s) {
        return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    /** Escapes the chars that a URI may not hold as they are (spaces, non-ASCII, and the like). */
    public static String encodeUrl(String s) {
        StringBuilder out = new StringBuilder(s.length());
        for (byte b : s.getBytes(StandardCharsets.UTF_8)) {
            int c = b & 0xFF;
            if (c > 32 && c < 127 && "\"<>\\^`{|}".indexOf(c) < 0) {
                out.append((char) c);
            } else {
                out.append('%').append(StringUtil2.toHexChars(b));
            }
        }
        return out.toString();
    }

    /** The last segment of a path or URL. */
    public static String getFileName(String url) {
        int slash = Math.max(url.lastIndexOf('/'), url.lastIndexOf('\\'));
        return url.substring(slash + 1);
    }

    /** The URL up to and with its last '/'. */
    public static String getBaseUrl(String url) {
        int slash = Math.max(url.lastIndexOf('/'), url.lastIndexOf('\\'));
        return slash < 0 ? "" : url.substring(0, slash + 1);
    }

    /** The path of name in the folder of the base path. */
    public static String combinePath(String basePath, String name) {
        if (!StringUtil2.isNotEmpty(basePath) || isLocalPath(name) || isUrl(name)) {
            return name;
        }
        String folder = basePath.endsWith("/") || basePath.endsWith("\\") ? basePath : basePath + File.separator;
        return folder + name;
    }

    /**
     * A relative reference resolved against the base: URLs by the URI rules, paths by joining. An
     * absolute reference, or a missing base, gives the reference itself.
     */
    public static String resolveUrl(String base, String relative) {
        if (!StringUtil2.isNotEmpty(base) || isUrl(relative) || isLocalPath(relative) || isNetworkPath(relative)) {
            return relative;
        }
        if (isUrl(base)) {
            try {
                return new URI(normalizeUrl(base)).resolve(encodeUrl(normalizeUrl(relative))).toString();
            } catch (URISyntaxException | IllegalArgumentException e) {
                return relative;
            }
        }
        return combinePath(base, relative);
    }

    /**
     * A reference relative to the folder of a document file (a sub-document link, a file
     * identifier): resolved by resolveUrl against the folder of baseFile. A missing base file
     * gives the reference itself.
     */
    public static String resolveRelative(String baseFile, String reference) {
        if (!StringUtil2.isNotEmpty(baseFile)) {
            return reference;
        }
        return resolveUrl(getBaseUrl(baseFile), reference);
    }

    /** Removes every char of chars. */
    public static String removeChars(String s, String chars) {
        StringBuilder out = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            if (chars.indexOf(s.charAt(i)) < 0) {
                out.append(s.charAt(i));
            }
        }
        return out.toString();
    }

    public static byte[] fromBase64(String s) {
        return Base64.getMimeDecoder().decode(s);
    }

    public static byte[] getBytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    public static boolean isAsciiString(String s) {
        return s.chars().allMatch(c -> c < 128);
    }
}
