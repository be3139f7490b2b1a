/*
 * Wraps java.net.URI: the constructors normalize and escape the text, parse it and check its kind,
 * and the getters read from the parsed URI.
 */
package com.drarorel.tika.asp.words.internal;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

/**
 * A URI reference, absolute or relative. Kind 1 accepts only an absolute reference, 2 only a
 * relative one, 0 either.
 */
public final class UriReference {
    private final URI uri;

    public UriReference(String uri) throws URISyntaxException {
        this(uri, 0);
    }

    public UriReference(String uri, int kind) throws URISyntaxException {
        // Escaping happens before parsing, so the stored URI and toUriString hold the escaped
        // form, not the text as given.
        this.uri = new URI(StringUtil.encodeUrl(StringUtil.normalizeUrl(uri)));
        // && binds tighter than ||, and any kind other than 1 or 2 accepts both absolute and
        // relative references.
        if (kind == 1 && !this.uri.isAbsolute() || kind == 2 && this.uri.isAbsolute()) {
            // The exception carries the text as given, before it was normalized.
            throw new URISyntaxException(uri, kind == 1 ? "An absolute URI is expected" : "A relative URI is expected");
        }
    }

    /** The text with the chars that a URI may not hold escaped. */
    public static String escape(String s) {
        return StringUtil.encodeUrl(s);
    }

    public boolean isAbsolute() {
        return uri.isAbsolute();
    }

    public String getScheme() {
        return uri.getScheme();
    }

    public String getHost() {
        return uri.getHost();
    }

    public String toUriString() {
        return uri.toString();
    }

    /**
     * Returns the same text as toUriString.
     */
    public String getUrl() {
        return uri.toString();
    }

    public URL toUrl() throws MalformedURLException {
        // URI.toURL throws IllegalArgumentException for a relative reference.
        return uri.toURL();
    }

    /** The local path of a "file:" URI, or the unescaped text of any other. */
    public String getFilePath() {
        // The scheme test ignores case; new File(URI) throws IllegalArgumentException when the
        // file URI has an authority, query or fragment, or is not hierarchical.
        return "file".equalsIgnoreCase(uri.getScheme()) ? new File(uri).getPath() : StringUtil.unescapeUri(uri.toString());
    }
}
