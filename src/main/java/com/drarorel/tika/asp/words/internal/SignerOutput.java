/*
 * Describes a ready signer: its identifier, signing key, digest configuration, an optional
 * algorithm mapper, and the generators of signed and unsigned attributes. All public constructors
 * funnel into one private constructor that requires only the key. A direct signer gets no signed
 * attribute generator; every other signer gets the default SignedAttributeGenerator when none is
 * supplied. getSignatureAlgorithm combines the key's algorithm with the mapper each time it is
 * called.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * A signer ready to sign: the identifier it writes into its signer info, the key and algorithm it
 * signs with, how it computes digests, the mapping of its signature algorithm to the one recorded,
 * and the generators of its signed and unsigned attributes. A direct signer signs the content
 * itself and has no signed attributes.
 */
public final class SignerOutput
{
    /**
     * A signer with the default signed attributes and no unsigned ones, or a direct signer.
     */
    public SignerOutput(ContentInfo signerId, SigningKey signingKey, SignerConfig config,
            AlgorithmMapperBase algorithmMapper, boolean direct)
    {
        // With direct true, the signed generator is null, which marks that the content is signed
        // without signed attributes. Unsigned attributes are always null through this constructor.
        this(signerId, signingKey, config, algorithmMapper, direct ? null : new SignedAttributeGenerator(), null, direct);
    }

    /**
     * A signer with the default signed attributes and no unsigned ones.
     */
    public SignerOutput(ContentInfo signerId, SigningKey signingKey, SignerConfig config,
            AlgorithmMapperBase algorithmMapper)
    {
        this(signerId, signingKey, config, algorithmMapper, false);
    }

    /**
     * A signer with the given attribute generators; a null signed attribute generator means the
     * default signed attributes, a null unsigned one none.
     */
    public SignerOutput(ContentInfo signerId, SigningKey signingKey, SignerConfig config,
            AlgorithmMapperBase algorithmMapper, AttributeGenerator signedAttributes, AttributeGenerator unsignedAttributes)
    {
        // A null signed generator is replaced by the default one, so this path never yields a
        // direct signer, and getSignedAttributes never returns null for it.
        this(signerId, signingKey, config, algorithmMapper,
                signedAttributes != null ? signedAttributes : new SignedAttributeGenerator(), unsignedAttributes, false);
    }

    private SignerOutput(ContentInfo signerId, SigningKey signingKey, SignerConfig config, AlgorithmMapperBase algorithmMapper,
            AttributeGenerator signedAttributes, AttributeGenerator unsignedAttributes, boolean direct)
    {
        // Only the key is checked. signerId, config and algorithmMapper may be null, and a null
        // mapper leaves the key's algorithm unmapped.
        if (signingKey == null)
            throw new NullPointerException("signingKey");
        this.signerId = signerId;
        this.signingKey = signingKey;
        this.config = config;
        this.algorithmMapper = algorithmMapper;
        this.signedAttributes = signedAttributes;
        this.unsignedAttributes = unsignedAttributes;
        this.direct = direct;
    }

    public ContentInfo getSignerId()
    {
        return signerId;
    }

    public SigningKey getSigningKey()
    {
        return signingKey;
    }

    public SignerConfig getConfig()
    {
        return config;
    }

    /**
     * The signature algorithm as the signer info records it: the key's algorithm through the
     * mapper (for example a "digest with RSA" algorithm becomes plain RSA encryption).
     */
    public AlgorithmId getSignatureAlgorithm()
    {
        // Evaluated on each call rather than stored, so the result always reflects the key's
        // current algorithm identifier.
        return algorithmMapper != null ? algorithmMapper.mapAlgorithm(signingKey.getAlgorithmId()) : signingKey.getAlgorithmId();
    }

    /** The generator of the signed attributes, or null for a direct signer. */
    public AttributeGenerator getSignedAttributes()
    {
        return signedAttributes;
    }

    /** The generator of the unsigned attributes, or null when there are none. */
    public AttributeGenerator getUnsignedAttributes()
    {
        return unsignedAttributes;
    }

    public boolean isDirect()
    {
        return direct;
    }

    private final ContentInfo signerId;
    private final SigningKey signingKey;
    private final SignerConfig config;
    private final AlgorithmMapperBase algorithmMapper;
    private final AttributeGenerator signedAttributes;
    private final AttributeGenerator unsignedAttributes;
    private final boolean direct;
}
