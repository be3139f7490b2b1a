/*
 * Sets the key colour channel as the output channel of each visited image's attributes; the key is
 * fixed when the effect is constructed.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * Makes the pixels of a picture that match a key colour transparent (the chroma key, or
 * transparent colour, of a picture). Solid colours and shapes are left as they are.
 */
public final class ChromaKeyEffect extends ByteStreamProcessor
{
    public ChromaKeyEffect(ColorChannel key)
    {
        this.key = key;
    }

    @Override
    public final void visitStream(ImageShape image)
    {
        // Only the attributes object is changed here; no pixel data is read or written.
        image.getAttributes().setOutputChannel(key);
    }

    private final ColorChannel key;
}
