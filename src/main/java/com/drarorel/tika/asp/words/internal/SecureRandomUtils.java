/*
 * Offers two static helpers: random byte arrays from one shared SecureRandom, and stable ids
 * derived from names.
 */
package com.drarorel.tika.asp.words.internal;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.UUID;

/**
 * Random bytes from a cryptographically strong generator, and ids derived from names.
 */
public final class SecureRandomUtils {
    private static final SecureRandom RANDOM = new SecureRandom();

    private SecureRandomUtils() {
    }

    /**
     * A new array of the given length filled with random bytes, as needed for salts and
     * initialization vectors.
     */
    public static byte[] nextBytes(int length) {
        byte[] result = new byte[length];
        // The shared generator is locked, so concurrent callers draw from it one at a time.
        synchronized (RANDOM) {
            RANDOM.nextBytes(result);
        }
        return result;
    }

    /**
     * The name-based (version 3) id of the name, so the same name always gives the same id.
     */
    public static ClassId fromName(String name) {
        // The name is encoded as UTF-8 first, so the id depends only on its characters; a null
        // name throws NullPointerException.
        return ClassId.fromUuid(UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)));
    }
}
