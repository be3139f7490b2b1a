/*
 * Throws IllegalStateException when a SectionStory argument is null; the class cannot be
 * instantiated, so validate is only called statically.
 */
package com.drarorel.tika.asp.words;

/**
 * Checks on layout nodes handed to the story callbacks.
 */
final class NodeValidator
{
    private NodeValidator()
    {
    }

    /** A removed note paragraph must be given; a missing one is a layout fault. */
    static void validate(SectionStory paragraph)
    {
        if (paragraph == null)
            throw new IllegalStateException("The removed note paragraph is missing.");
    }
}
