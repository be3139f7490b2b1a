package com.drarorel.tika.asp.words.internal;

/**
 * Names and registers the resources (embedded fonts) that a vector page writer emits: each
 * resource gets a fresh name for its format, and each font used is registered under its name.
 */
public interface NameRegistry
{
    /**
     * Registers the font used under the given resource name; isEmbedded tells whether its data is
     * to be embedded.
     */
    void register(String name, FontFile fontFile, boolean isEmbedded);

    /**
     * A new resource name for a resource of the given (font) format.
     */
    String getName(int fontFormat);
}
