/*
 * Names five SHA digests and builds hash engines for them over java.security.MessageDigest. Each
 * DIGEST_n constant wraps the matching HashOidTable identifier in StandardParameters.
 * StandardHashBuilder.createDigest turns those parameters into a PlatformDigest, which looks up
 * the platform digest by the identifier's name. Callers feed data through getDigestStream and then
 * call writeTo to take the hash, which leaves the engine ready for new input; copy forks the
 * running state.
 */
package com.drarorel.tika.asp.words.internal;

import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The approved (FIPS) digests by hash algorithm code: 1 SHA-1, 2 SHA-224, 3 SHA-256, 4 SHA-384,
 * 5 SHA-512 (DigestWrapper), with their names and the engines that compute them.
 */
public final class DigestOids
{
    private DigestOids()
    {
    }

    /**
     * The names of the approved digests, as their parameters carry them.
     */
    public static final class HashOidTable
    {
        private HashOidTable()
        {
        }

        /**
         * Each string is a standard MessageDigest algorithm name.
         */
        public static final AlgorithmIdentifier ALGORITHM_1 = new AlgorithmIdentifier("SHA-1");
        public static final AlgorithmIdentifier ALGORITHM_2 = new AlgorithmIdentifier("SHA-224");
        public static final AlgorithmIdentifier ALGORITHM_3 = new AlgorithmIdentifier("SHA-256");
        public static final AlgorithmIdentifier ALGORITHM_4 = new AlgorithmIdentifier("SHA-384");
        public static final AlgorithmIdentifier ALGORITHM_5 = new AlgorithmIdentifier("SHA-512");
    }

    /**
     * The parameters of an approved digest: its name only.
     */
    public static final class StandardParameters extends KeyParameters
    {
        StandardParameters(AlgorithmIdentifier algorithm)
        {
            super(algorithm);
        }
    }

    public static final StandardParameters DIGEST_1 = new StandardParameters(HashOidTable.ALGORITHM_1);
    public static final StandardParameters DIGEST_2 = new StandardParameters(HashOidTable.ALGORITHM_2);
    public static final StandardParameters DIGEST_3 = new StandardParameters(HashOidTable.ALGORITHM_3);
    public static final StandardParameters DIGEST_4 = new StandardParameters(HashOidTable.ALGORITHM_4);
    public static final StandardParameters DIGEST_5 = new StandardParameters(HashOidTable.ALGORITHM_5);

    /**
     * Builds the engines of the approved digests.
     */
    public static final class StandardHashBuilder<T extends HashEngine>
    {
        /**
         * A new engine for the digest the parameters name, computed by the platform's
         * MessageDigest of that name.
         */
        public static HashEngine createDigest(StandardParameters parameters)
        {
            // Every call creates a new engine with its own MessageDigest, so engines never share
            // hashing state.
            return new PlatformDigest(parameters);
        }
    }

    /**
     * A digest over java.security.MessageDigest: bytes written to its stream are hashed.
     */
    private static final class PlatformDigest extends AbstractDigest<StandardParameters>
    {
        PlatformDigest(StandardParameters parameters)
        {
            this.parameters = parameters;
            try
            {
                // A missing algorithm becomes an unchecked IllegalStateException, so the
                // constructor declares no checked exception.
                this.digest = MessageDigest.getInstance(parameters.getAlgorithm().getName());
            }
            catch (NoSuchAlgorithmException e)
            {
                throw new IllegalStateException(e);
            }
        }

        /**
         * Used by copy to pair the same parameters with a cloned digest.
         */
        private PlatformDigest(StandardParameters parameters, MessageDigest digest)
        {
            this.parameters = parameters;
            this.digest = digest;
        }

        @Override
        public StandardParameters getAlgorithmId()
        {
            return this.parameters;
        }

        @Override
        public int getSize()
        {
            // The hash length in bytes from the platform digest, for example 32 for SHA-256; out
            // in writeTo needs at least this much room after offset.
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
            // digest() has already reset the state before the copy, so a too-short out makes
            // System.arraycopy throw after the hash is gone.
            byte[] hash = this.digest.digest();
            System.arraycopy(hash, 0, out, offset, hash.length);
            return hash.length;
        }

        @Override
        public void reset()
        {
            this.digest.reset();
        }

        @Override
        public AbstractDigest<StandardParameters> copy() throws CloneNotSupportedException
        {
            // clone copies the running state, so the copy can finish a hash over the bytes seen so
            // far while this engine keeps going. A provider whose digest cannot be cloned throws
            // CloneNotSupportedException here.
            return new PlatformDigest(this.parameters, (MessageDigest) this.digest.clone());
        }

        private final StandardParameters parameters;
        private final MessageDigest digest;
        /**
         * Writes go straight into the digest; every getDigestStream call returns this one stream,
         * and it needs no flush or close.
         */
        private final OutputStream stream = new OutputStream()
        {
            @Override
            public void write(int b)
            {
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
