/*
 * Wraps a given Writer in another Writer; wrapping may fail with UnsupportedEncodingException.
 */
package tika.words.internal;

import java.io.UnsupportedEncodingException;
import java.io.Writer;

public interface WriterFilter {
    Writer wrap( Writer writer ) throws UnsupportedEncodingException;
}
