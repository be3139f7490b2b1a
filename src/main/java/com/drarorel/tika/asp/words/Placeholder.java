/*
 * Declares an empty class with no fields or behaviour.
 */
package com.drarorel.tika.asp.words;

final class Placeholder {}
