/*
 * Supplies an MD5 digest engine built on the platform's java.security.MessageDigest.
 * ExtendedHashBuilder.createExtendedDigest wraps the given HashParameters in a PlatformDigest,
 * which looks up the MessageDigest by the algorithm's name. Callers feed bytes through the
 * engine's digest stream, then call writeTo, which finishes the hash, copies it out and leaves the
 * engine ready for new input. copy clones the running MessageDigest, so a partly fed hash can be
 * split into two that go on independently.
 */
package com.drarorel.tika.asp.words.internal;

import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The digests outside the approved (FIPS) set by hash algorithm code: 8 MD5 (DigestWrapper), with
 * their names and the engines that compute them. DigestWrapper refuses them in FIPS mode.
 */
public final class ExtendedHashes
{
    private ExtendedHashes()
    {
    }

    /**
     * The names of the digests, as their parameters carry them.
     */
    public static final class ExtendedHashNames
    {
        private ExtendedHashNames()
        {
        }

        public static final AlgorithmIdentifier ALGORITHM_8 = new AlgorithmIdentifier("MD5");
    }

    public static final HashParameters DIGEST_8 = new HashParameters(ExtendedHashNames.ALGORITHM_8);

    /**
     * Builds the engines of the digests.
     */
    public static final class ExtendedHashBuilder<T extends HashEngine>
    {
        /**
         * A new engine for the digest the parameters name, computed by the platform's
         * MessageDigest of that name.
         */
        public static HashEngine createExtendedDigest(HashParameters parameters)
        {
            return new PlatformDigest(parameters);
        }
    }

    /**
     * A digest over java.security.MessageDigest: bytes written to its stream are hashed.
     */
    private static final class PlatformDigest extends AbstractDigest<HashParameters>
    {
        PlatformDigest(HashParameters parameters)
        {
            this.parameters = parameters;
            try
            {
                // The algorithm name carried by the parameters is the lookup key, so ALGORITHM_8
                // selects the platform's "MD5" implementation.
                this.digest = MessageDigest.getInstance(parameters.getAlgorithm().getName());
            }
            catch (NoSuchAlgorithmException e)
            {
                // A missing algorithm becomes an unchecked failure, so the constructor declares no
                // checked exception.
                throw new IllegalStateException(e);
            }
        }

        /**
         * Used only by copy, to pair the same parameters with a cloned MessageDigest rather than
         * looking up a fresh one.
         */
        private PlatformDigest(HashParameters parameters, MessageDigest digest)
        {
            this.parameters = parameters;
            this.digest = digest;
        }

        @Override
        public HashParameters getAlgorithmId()
        {
            return this.parameters;
        }

        @Override
        public int getSize()
        {
            // Taken from the platform digest, so for MD5 this is 16 bytes.
            return this.digest.getDigestLength();
        }

        @Override
        public OutputStream getDigestStream()
        {
            return this.stream;
        }

        /**
         * Ends the hash, writes it at offset and starts over; returns the number of bytes written.
         */
        @Override
        public int writeTo(byte[] out, int offset)
        {
            // MessageDigest.digest completes the hash and resets it, so calling writeTo twice with
            // no input in between gives the hash of empty input the second time.
            byte[] hash = this.digest.digest();
            // out must hold hash.length bytes from offset, or System.arraycopy throws
            // IndexOutOfBoundsException.
            System.arraycopy(hash, 0, out, offset, hash.length);
            return hash.length;
        }

        @Override
        public void reset()
        {
            this.digest.reset();
        }

        @Override
        public AbstractDigest<HashParameters> copy() throws CloneNotSupportedException
        {
            // Cloning keeps the bytes hashed so far; it throws CloneNotSupportedException when the
            // provider's digest cannot be cloned.
            return new PlatformDigest(this.parameters, (MessageDigest) this.digest.clone());
        }

        private final HashParameters parameters;
        private final MessageDigest digest;
        /**
         * The anonymous stream reads the enclosing digest field on each write, so it always feeds
         * this engine's current MessageDigest; flush and close are the OutputStream no-ops.
         */
        private final OutputStream stream = new OutputStream()
        {
            @Override
            public void write(int b)
            {
                // Only the low 8 bits of b are hashed.
                digest.update((byte) b);
            }

            @Override
            public void write(byte[] b, int off, int len)
            {
                digest.update(b, off, len);
            }
        };
    }
}
