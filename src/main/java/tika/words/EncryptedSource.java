package tika.words;

import tika.words.internal.OutputSink;

/**
 * Provides encryption checks and unlocking for document sources.
 */
interface EncryptedSource
{
    void unlock() throws Exception;
    
    /**
     * Only isEncrypted declares no checked exception; unlock and openStream may throw.
     */
    boolean isEncrypted();
    
    OutputSink openStream() throws Exception;
}
