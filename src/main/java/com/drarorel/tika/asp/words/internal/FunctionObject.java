/*
 * Base of the PDF function streams. The constructor checks that domain and range hold two bounds
 * per input and per output. writeHeaderEntries writes the /FunctionType, /Domain and /Range
 * entries that all function types share. Subclasses choose the type by overriding getFunctionType
 * and add their own entries and stream data.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * A PDF function (ISO 32000-1, 7.10): a stream object with /FunctionType, /Domain and /Range.
 * Subclasses add the entries and the stream data of their function type.
 */
abstract class FunctionObject extends ContentStream
{
    /**
     * @param domain      the input intervals, two numbers per input (min, max)
     * @param inputCount  the number of inputs m
     * @param outputCount the number of outputs n
     * @param range       the output intervals, two numbers per output; null when not written
     */
    protected FunctionObject(DocumentContext context, float[] domain, int inputCount, int outputCount,
                             float[] range) throws Exception
    {
        super(context);
        // A function of one input needs a domain such as {0, 1}; a null domain, or one of any
        // other length, is refused before anything is stored.
        if (domain == null || domain.length != 2 * inputCount)
            throw new IllegalArgumentException("The domain needs two values per input.");
        // The range may be null, but when it is given it must match the output count: two outputs
        // need four numbers.
        if (range != null && range.length != 2 * outputCount)
            throw new IllegalArgumentException("The range needs two values per output.");
        this.domain = domain;
        this.inputCount = inputCount;
        this.outputCount = outputCount;
        this.range = range;
    }

    /**
     * The /FunctionType: 0 sampled, 2 exponential interpolation, 3 stitching, 4 PostScript
     * calculator. Sampled unless a subclass says otherwise.
     */
    protected int getFunctionType()
    {
        // A subclass of another type must override this, or its stream is written with type 0.
        return 0;
    }

    final int getInputCount()
    {
        return inputCount;
    }

    final int getOutputCount()
    {
        return outputCount;
    }

    @Override
    void writeHeaderEntries(PdfOutput stream) throws Exception
    {
        // The type is written first, then the domain, then the optional range.
        stream.writeIntEntry("/FunctionType", getFunctionType());
        stream.writeValue("/Domain", domain);
        // Range is required for sampled and PostScript functions and optional for the others.
        if (range != null)
            stream.writeValue("/Range", range);
    }

    private final float[] domain;
    private final int inputCount;
    private final int outputCount;
    private final float[] range;
}
