package com.drarorel.tika.asp.words;

/**
 * Adds nothing to BorderProperties; it is a separate type for cell properties.
 */
final class CellProperties extends BorderProperties {
}
