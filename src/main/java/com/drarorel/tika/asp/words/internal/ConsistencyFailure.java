/*
 * Unchecked IllegalStateException subtype that carries only a message.
 */
package com.drarorel.tika.asp.words.internal;

final class ConsistencyFailure extends IllegalStateException {
    ConsistencyFailure(String message) {
        super(message);
    }
}
