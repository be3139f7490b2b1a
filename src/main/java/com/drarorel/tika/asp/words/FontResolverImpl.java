/*
 * Implements the signature reference resolver for an ODF package. It turns a reference name into a
 * part name and returns that part's stream, rewound to the start. A name with no matching part
 * throws IllegalStateException instead of returning null.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ByteBuffer2;

/**
 * Opens the part of an ODF package that a signed reference names. ODF references name their
 * entries relative to the package root ("content.xml"), while the parts of the package are named
 * from the root ("/content.xml").
 */
final class FontResolverImpl implements SignatureReferenceResolver
{
    FontResolverImpl(ZipPackage odfPackage)
    {
        this.odfPackage = odfPackage;
    }

    /**
     * The data of the part, read from its start; an unknown part is an error.
     */
    @Override
    public final ByteBuffer2 export(SignatureReference reference) throws Exception
    {
        String name = reference.getName();
        if (!name.startsWith("/"))
            name = "/" + name;

        ZipPackagePart part = odfPackage.getPart(name);
        if (part == null)
            throw new IllegalStateException("The package has no part named " + name + ".");

        ByteBuffer2 stream = part.getStream();
        // The position is reset so the caller reads from the first byte even if the stream was
        // read before.
        stream.setPosition(0L);
        return stream;
    }

    private final ZipPackage odfPackage;
}
