/*
 * load runs a one-time check behind a volatile flag and a lock. It asks the platform for each of
 * the four digests in order and then each of the four HMACs, and throws on the first one that is
 * missing. The flag is set only after every lookup succeeds, so a failed check is run again in
 * full on the next call.
 */
package com.drarorel.tika.asp.words.internal;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;

/**
 * Prepares the cryptographic services that the key derivation generators build on: the first call
 * checks, once for the whole process, that the platform provides the digests and the HMACs that the
 * pseudo-random functions of the generators use. A missing one stops every generator from being
 * made, rather than failing later in the middle of a derivation.
 */
final class Bootstrap
{
    private Bootstrap()
    {
    }

    /**
     * Checks the services on the first call; later calls return at once. Throws
     * IllegalStateException when a digest or HMAC is not available.
     */
    static void load()
    {
        // This read without the lock lets every call after a completed check return at once; the
        // flag is volatile, so a true value written by another thread is seen here.
        if (loaded)
            return;

        synchronized (LOCK)
        {
            // Checked again under the lock, so threads that were waiting behind the first caller
            // do not repeat the lookups once it has finished.
            if (loaded)
                return;

            for (String digest : DIGESTS)
            {
                try
                {
                    MessageDigest.getInstance(digest);
                }
                catch (NoSuchAlgorithmException e)
                {
                    throw new IllegalStateException("The " + digest + " digest is not available.", e);
                }
            }

            for (String mac : MACS)
            {
                try
                {
                    Mac.getInstance(mac);
                }
                catch (NoSuchAlgorithmException e)
                {
                    throw new IllegalStateException("The " + mac + " algorithm is not available.", e);
                }
            }

            // Set only after both loops, so if any getInstance call throws, loaded stays false and
            // the next call checks everything again.
            loaded = true;
        }
    }

    private static final String[] DIGESTS = { "SHA-1", "SHA-256", "SHA-384", "SHA-512" };
    private static final String[] MACS = { "HmacSHA1", "HmacSHA256", "HmacSHA384", "HmacSHA512" };
    private static final Object LOCK = new Object();
    /**
     * Written only inside the lock and read both with and without it.
     */
    private static volatile boolean loaded;
}
