/*
 * Wraps one SecureRandom, either a new one or one the caller supplies, and fills byte arrays from
 * it.
 */
package com.drarorel.tika.asp.words.internal;

import java.security.SecureRandom;

/**
 * The security context a receiver works in (see ContextHolder): the random source its
 * cryptographic operations draw salts, keys and initialization vectors from.
 */
public final class SecurityContext {
    private final SecureRandom random;

    public SecurityContext() {
        this(new SecureRandom());
    }

    /**
     * The given generator is kept as it is; with null, getRandom returns null and nextBytes throws
     * NullPointerException.
     */
    public SecurityContext(SecureRandom random) {
        this.random = random;
    }

    /** The random source of this context. */
    public SecureRandom getRandom() {
        return random;
    }

    /** A new array of the given length filled with random bytes from this context's source. */
    public byte[] nextBytes(int length) {
        byte[] result = new byte[length];
        // Unlike SecureRandomUtils.nextBytes, this draw takes no lock.
        random.nextBytes(result);
        return result;
    }
}
