package com.drarorel.tika.asp.words;

/**
 * Base for tests deciding whether a given element is the subject of a matcher. Implementations may
 * throw.
 */
abstract class ParagraphElementReader
{
    /// <summary>
    /// When overridden in the derived this method must provide an implementation which
    /// determines whether the given tag is the subject of this matcher.
    /// </summary>
    /// <param name="tag">Contains the current tag being considered.</param>
    /// <returns>True if the tag is the subject of this matcher.</returns>
    abstract boolean matches(XmlDocumentReaderBase tag) throws Exception;
}
