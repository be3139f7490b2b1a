/*
 * A separator token fixed to the '*' character, used as a list bullet.
 */
package com.drarorel.tika.asp.words;

/**
 * The '*' bullet of a plain text list.
 */
final class AsteriskMarker extends CharSeparatorToken {
    AsteriskMarker() {
        super('*');
    }
}
