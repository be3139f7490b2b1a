package com.drarorel.tika.asp.words;

/**
 * Text body setting that keeps the shape from being fitted to its text.
 */
final class NoAutoFit extends ShallowCopyable {
}
