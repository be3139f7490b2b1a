/*
 * Abstract transform Source that stores a settable system id and leaves opening the byte stream to
 * subclasses.
 */
package tika.words.internal;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.transform.Source;

public abstract class SourceBase implements Source {
    /**
     * Stays null until setSystemId is called.
     */
    private String systemId;

    protected SourceBase() {
    }

    @Override
    public String getSystemId() {
        return systemId;
    }

    @Override
    public void setSystemId(String systemId) {
        this.systemId = systemId;
    }

    public abstract InputStream openStream() throws IOException;
}
