/*
 * Subtype of KeyBase that adds no members of its own.
 */
package com.drarorel.tika.asp.words.internal;

public interface KeyHolder extends KeyBase {}
