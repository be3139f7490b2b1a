/*
 * Unchecked IllegalStateException subtype that carries only a message.
 */
package com.drarorel.tika.asp.words.internal;

final class PreconditionFailure extends IllegalStateException {
    PreconditionFailure(String message) {
        super(message);
    }
}
