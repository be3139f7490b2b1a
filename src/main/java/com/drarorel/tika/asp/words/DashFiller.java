/*
 * Passes the '-' character to the character separator token base.
 */
package com.drarorel.tika.asp.words;

/**
 * The '-' separator token.
 */
final class DashFiller extends CharSeparatorToken {
    DashFiller() {
        super('-');
    }
}
