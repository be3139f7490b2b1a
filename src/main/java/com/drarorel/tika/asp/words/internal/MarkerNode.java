/*
 * Completes the parameters with the given SecureRandom and returns the result as a plain Object.
 */
package com.drarorel.tika.asp.words.internal;

import java.security.SecureRandom;

/**
 * Parameters that are completed with a source of randomness before use.
 */
public interface MarkerNode {
    Object initialize(SecureRandom secureRandom);
}
