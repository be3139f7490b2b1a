/*
 * A single-method contract: implementations choose the encoding and return the resulting bytes.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * Turns the characters of a password into the bytes a key derivation (see Pbkdf2) works on, for
 * example as UTF-8 or as big-endian UTF-16.
 */
public interface LevelledNode
{
    byte[] encode(char[] password);
}
