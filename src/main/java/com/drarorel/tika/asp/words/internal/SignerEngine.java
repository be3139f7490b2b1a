/*
 * Turns a signing request into a SignerOutput. createSigner wraps the request's structure in a
 * SignedDataInfo inside a ContentInfo. buildSigner then picks a SignerOutput constructor by direct
 * mode first and by whether an attribute generator is set second. The config and algorithm mapper
 * pass to the chosen constructor unchanged.
 */
package com.drarorel.tika.asp.words.internal;

public final class SignerEngine {
    private SignerConfig config;
    /**
     * False until setDirectMode is called; when true it wins over any attribute generator.
     */
    private boolean directMode;
    private AttributeGenerator attributeGenerator;
    private AlgorithmMapperBase algorithmMapper;

    public SignerEngine(SignerConfig config, AlgorithmMapperBase algorithmMapper) {
        this.config = config;
        this.algorithmMapper = algorithmMapper;
    }

    /**
     * Returns this for chaining; the mode applies to later createSigner calls.
     */
    public final SignerEngine setDirectMode(boolean isDirect) {
        this.directMode = isDirect;
        return this;
    }

    public final SignerOutput createSigner(SigningKey signingKey, SigningRequest signingRequest)
            throws SigningException {
        SignerOutput signer;
        return signer = buildSigner(signingKey,new ContentInfo(new SignedDataInfo(signingRequest.toStructure())));
    }

    private SignerOutput buildSigner(SigningKey signingKey, ContentInfo contentInfo)
            throws SigningException {
        if (directMode) {
            return new SignerOutput(contentInfo, signingKey, config, algorithmMapper, true);
        }
        if (attributeGenerator != null) {
            if (attributeGenerator == null) {
                attributeGenerator = new SignedAttributeGenerator();
            }

            return new SignerOutput(contentInfo, signingKey, config, algorithmMapper, attributeGenerator, (AttributeGenerator) null);
        } else {

             // With neither direct mode nor a generator, the four-argument constructor is used.
             return new SignerOutput(contentInfo, signingKey, config, algorithmMapper);

        }
    }
}
