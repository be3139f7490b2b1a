/*
 * Wraps one parsed SignerInfo and exposes its signer identifier, encryption algorithm, signature
 * and signed attributes. The constructor fixes the identifier from the SignerInfo's sid, and
 * signed attributes are built on first request. replaceSignedAttributes builds a new holder around
 * a rebuilt SignerInfo rather than changing an existing one.
 */
package com.drarorel.tika.asp.words.internal;

public final class SignerInfoHolder {
    private final SignerIdentifier signerId;
    private final VerifierProvider verifierProvider;
    private final byte[] signature;
    private final ContentType contentType;

    private AttributeTable signedAttributes;
    private SignerInfo sio;
    private AlgorithmId encryptionAlgorithm;

    SignerInfoHolder(SignerInfo sio, ContentType contentType, VerifierProvider verifierProvider, byte[] sigBytes){
        this.sio = sio;
        this.contentType = contentType;
        ContentInfo ci = sio.getSid();
        // A tagged sid yields a SignerIdentifier from subject key identifier octets; otherwise it
        // is read as issuer name plus serial number.
        if (ci.isTagged()){
            SignedDataHolder hld = SignedDataHolder.getInstance(ci.getId());
            this.signerId = new SignerIdentifier(hld.getOctets());
        }else{
            SignedDataInfo hld = SignedDataInfo.getInstance(ci.getId());
            this.signerId = new SignerIdentifier(hld.getIssuer(), hld.getSerialNumber().getValue());
        }

        this.encryptionAlgorithm = sio.getEncryptionAlgorithm();
        sio.getEncryptionAlgorithm();
        sio.getSignatureAlgorithm();
        this.signature = sio.getEncryptedDigest().getOctets();
        this.verifierProvider = verifierProvider;
    }

    public final SignerIdentifier getSignerId() {
        return this.signerId;
    }

    public final AlgorithmId getEncryptionAlgorithm() {
        return this.encryptionAlgorithm;
    }

    public final AttributeTable getSignedAttributes() {
        // Cached after the first call; if the SignerInfo has no signed attributes, the result
        // stays null and the check repeats on each call.
        if (this.sio.getSignedAttributes() != null && this.signedAttributes == null) {
            this.signedAttributes = new AttributeTable(this.sio.getSignedAttributes());
        }
        return this.signedAttributes;
    }

    public final byte[] getSignature() {
        // Returns ArrayUtils.copy of the stored bytes rather than the field itself.
        return ArrayUtils.copy(this.signature);
    }

    public final SignerInfo getSignerInfo() {
        // Returns the held SignerInfo itself, not a copy.
        return this.sio;
    }

    /**
     * Leaves the old holder untouched. The sid, algorithms, unsigned attributes and encrypted
     * digest are reused, and the content type and verifier provider carry over.
     */
    public static SignerInfoHolder replaceSignedAttributes(SignerInfoHolder signerInformation, AttributeTable signedAttributes)
    {
        SignerInfo old = signerInformation.sio;
        Object u1 = null;
            AttributeValue set = new AttributeValue(signedAttributes.toVector());

        SignerInfo data = new SignerInfo(old.getSid(), old.getEncryptionAlgorithm(), old.getUnsignedAttributes(), old.getSignatureAlgorithm(), old.getEncryptedDigest(), set);

        return new SignerInfoHolder(data, signerInformation.contentType, signerInformation.verifierProvider, (byte[])null);
    }

}
