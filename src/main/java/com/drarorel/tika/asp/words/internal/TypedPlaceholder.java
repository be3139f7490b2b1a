/*
 * Generic subclass of IntList2 that declares no members of its own.
 */
package com.drarorel.tika.asp.words.internal;

public final class TypedPlaceholder<T> extends IntList2 {
}
