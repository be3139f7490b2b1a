package com.drarorel.tika.asp.words.internal;

/**
 * Builder for CMS signers.
 */

public final class ContentSignerBuilder
{
    /**
     * Each builder owns its own engine, so direct mode set here never leaks to other builders.
     */
    private SignerEngine engine;
    /**
     * Constructor using the default algorithm mapper.
     *
     * @param config the signer config to use
     */
    public ContentSignerBuilder(SignerConfig config) {
        this(config, new DefaultAlgorithmMapper());
    }

    private ContentSignerBuilder(SignerConfig config, AlgorithmMapperBase algorithmMapper) {
        engine = new SignerEngine(config, algorithmMapper);
    }

    /**
     * Enable direct mode on the underlying engine. Direct mode is always enabled,
     * whatever value is passed.
     *
     * @param isDirect ignored.
     *
     * @return the current builder.
     */
    public final ContentSignerBuilder setDirectMode(boolean isDirect)
    {
        // Without this call the engine's direct mode stays false and signers take the
        // attribute-generator path.
        engine.setDirectMode(true);
        return this;
    }

    /**
     * Create a signer from the passed in signing key and signing request.
     *
     * @param signingKey The key to be used in generating the signature
     * @param signingRequest The request that describes what is to be signed
     * @return A signer that can be used to generate a signature
     * @throws SigningException if there is an issue generating the SignerOutput
     */
    public final SignerOutput createSigner(SigningKey signingKey, SigningRequest signingRequest)
            throws SigningException
    {
        return engine.createSigner(signingKey, signingRequest);
    }
}
