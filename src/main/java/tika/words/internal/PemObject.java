/*
 * Holds a PEM type label, a header list and content bytes. It acts as its own ObjectGenerator, so
 * it can be passed straight to PemWriter.writeObject.
 */
package tika.words.internal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PemObject
        implements ObjectGenerator {
    /**
     * Shared read-only empty list used when no headers are given.
     */
    private final static List EMPTY_HEADERS;

    static {
        EMPTY_HEADERS = Collections.unmodifiableList(new ArrayList());
    }

    private String type;
    private List headers;
    private byte[] content;

    /**
     * This is the only public constructor, so every instance built here has an empty header list.
     */
    public PemObject(String dataType, byte[] dataStream) {
        this(dataType,
                EMPTY_HEADERS,
                dataStream);
    }

    private PemObject(
            String dataType,
            List headerList,
            byte[] dataStream) {
        this.type = dataType;
        // The unmodifiable view stops callers of getHeaders from changing the list.
        this.headers = Collections.unmodifiableList(headerList);
        this.content =  ByteCopies.copy(dataStream);

    }

    public final String getType() {
        return this.type;
    }

    public final List getHeaders() {
        return this.headers;
    }

    public final byte[] getContent() {
        return  ByteCopies.copy(this.content);

    }

    @Override
    public final PemObject generate()
            throws PemGenerationException {
        return this;
    }

}
