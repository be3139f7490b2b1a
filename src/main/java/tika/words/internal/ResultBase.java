/*
 * Abstract transform Result that subclasses back with either a writer or an output stream.
 */
package tika.words.internal;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;

import javax.xml.transform.Result;

public abstract class ResultBase implements Result {
    protected ResultBase() {
    }

    public abstract Writer openWriter() throws IOException;

    public abstract OutputStream openOutputStream() throws IOException;
}
