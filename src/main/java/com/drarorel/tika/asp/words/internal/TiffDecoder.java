/*
 * Keeps the state of one strip or tile in protected fields that subclasses read while decoding.
 * The fields have to describe the current strip or tile before decode runs, and beginDecode,
 * decode and endDecode bracket each one in that order. The base hooks are empty, so only a
 * subclass that prepares or restores state overrides them.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * Base of the TIFF strip and tile decoders, one subclass a compression scheme. The fields
 * describe the strip or tile being decoded: where its compressed bytes start in the stream and
 * how many there are, its position and size in pixels, the pixel layout and the predictor, and
 * the region of it that is asked for. decode fills a buffer with the uncompressed rows;
 * beginDecode and endDecode bracket the decoding of one strip or tile.
 */
public abstract class TiffDecoder
{
    /**
     * Called before a strip or tile is decoded.
     */
    public void beginDecode()
    {
        // A decoder needs no preparation unless it narrows the tile to the region.
    }

    /**
     * Called after a strip or tile is decoded.
     */
    public void endDecode() throws Exception
    {
        // Nothing to restore unless beginDecode changed the fields.
    }

    /**
     * Decodes the strip or tile into buf from arrayOffset on. padding is the number of bits a
     * pixel takes, elementsPerPixel the number of bytes from the start of one row in buf to the
     * next.
     */
    public abstract void decode(byte[] buf, int arrayOffset, int padding, int elementsPerPixel) throws Exception;

    /** The stream the image is read from. */
    protected InputSource stream;
    /** The same stream, read in the byte order of the file. */
    protected ByteOrderReader dataInput;
    /** Where the compressed bytes of the strip or tile start. */
    protected int dataOffset;
    /** How many compressed bytes there are. */
    protected int byteCount;
    /** 1 none, 2 horizontal differencing. */
    protected int predictor;
    /**
     * The usual TIFF sample layout: samplesPerPixel samples per pixel, with the bit width of each
     * sample in bitsPerSample.
     */
    protected int samplesPerPixel;
    protected int[] bitsPerSample;
    protected int tileX;
    protected int tileY;
    protected int tileWidth;
    protected int tileHeight;
    /**
     * Kept apart from the tile fields, so a subclass can shrink the tile to the region in
     * beginDecode and restore it in endDecode.
     */
    protected int regionX;
    protected int regionY;
    protected int regionWidth;
    protected int regionHeight;
}
