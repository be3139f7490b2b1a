/*
 * IOException thrown when producing a PemObject fails; getCause always returns null.
 */
package tika.words.internal;

import java.io.IOException;

public final class PemGenerationException
        extends IOException {
    public PemGenerationException() {
        super();

    }

    @Override
    public final Throwable getCause() {
        return null;
    }

}
