package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.CertificateStore;
import com.drarorel.tika.asp.words.internal.ClassId;
import com.drarorel.tika.asp.words.internal.DateValue;
import com.drarorel.tika.asp.words.internal.KeyHolder;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.SigningRequest;

import java.util.Date;

/**
 * One signature found in or applied to a document, with its certificate data, timing, validity and
 * the raw bytes used to write or check it.
 */
public class DigitalSignature {

    /**
     * Used when signing: the time is set to now. The type stays 0 (UNKNOWN) and comments stay null
     * until set.
     */
    DigitalSignature(CertificateHolder certHolder) {
        this.certificateHolder = certHolder;
        this.internalHolder = certHolder.getInternalHolder();
        signTimeToken = DateValue.now();
    }

    /*packageInternal*/
    DigitalSignature(int type) {
        // Used when reading signatures: a default certificate store, an empty sign time and empty
        // comments, with the type set after the delegated constructor runs.
        this(CertificateStore.createDefault());
        signatureType = type;
        signTimeToken = DateValue.MIN_VALUE;
        comments = "";
    }

    /**
     * Wraps the store in a new holder, so both fields refer to the same store.
     */
    private DigitalSignature(CertificateStore ch) {
        internalHolder = ch;
        certificateHolder = new CertificateHolder(ch);
    }

    /** Gets the signature type of the document
     *
     * @return int
     */
    public int getSignatureType() {
        return signatureType;
    }

    /*packageInternal*/
    final DateValue getSignTimeToken() {
        return signTimeToken;
    }

    /*packageInternal*/
    final void setSignTimeToken(DateValue value) {
        signTimeToken = value;
    }

    /**
     * Gets the time that the signature was created.
     */
    public Date getSignTime() {
        return DateValue.toDate(signTimeToken);
    }

    /** Gets any comments provided with the signature.
     *
     * @return String
     */
    public String getComments() {
        return comments;
    }

    /*packageInternal*/
    final void setComments(String value) {
        comments = value;
    }

    /**
     * Returns the subject name from the certificate associated with the signature.
     */
    public String getSubjectName() {
        return this.certificateHolder.getNativeCertificate().getSubject();
    }

    /**
     * Returns the issuer name from the certificate associated with the signature.
     */
    public String getIssuerName() {
        return this.certificateHolder.getNativeCertificate().getIssuer();
    }

    /**
     * Returns <c>true</c> if the signature is valid.
     */
    public boolean isValid() {
        return valid;
    }

    /*packageInternal*/
    final void setValid(boolean value) {
        valid = value;
    }

    /** Returns the certificate holder associated with the digital signature.
     *
     * @return CertificateHolder
     */
    public CertificateHolder getCertificateHolder() {
        return certificateHolder;
    }

    /*packageInternal*/
    final void mergeHolder(CertificateStore ch) {
        // Only the signing request is copied into this signature's store. The public certificate
        // holder is not replaced.
        internalHolder.setSigningRequest(ch.getSigningRequest());
    }

    /*packageInternal*/
    final CertificateStore getInternalHolder() {
        return internalHolder;
    }

    /**
     * Takes the certificate a read signature was made with: both the store and the public holder
     * are replaced.
     */
    /*packageInternal*/
    final void setCertificate(CertificateStore store) {
        internalHolder = store;
        certificateHolder = new CertificateHolder(store);
    }

    /**
     * The signature line image shown while the signature is valid (the idValidSigLnImg object).
     */
    /*packageInternal*/
    final byte[] getValidSignatureImage() {
        return validSignatureImage;
    }

    /*packageInternal*/
    final void setValidSignatureImage(byte[] value) {
        validSignatureImage = value;
    }

    /**
     * The signature line image shown once the signature is invalid (the idInvalidSigLnImg object).
     */
    /*packageInternal*/
    final byte[] getInvalidSignatureImage() {
        return invalidSignatureImage;
    }

    /*packageInternal*/
    final void setInvalidSignatureImage(byte[] value) {
        invalidSignatureImage = value;
    }

    /**
     * True when the signature's SignatureType property is 2, a signature made on a signature line.
     */
    /*packageInternal*/
    final boolean isSignatureLine() {
        return signatureLine;
    }

    /*packageInternal*/
    final void setSignatureTypeFlag(boolean value) {
        signatureLine = value;
    }

    /*packageInternal*/
    final byte[] getImageBytes() {
        return imageBytes;
    }

    /*packageInternal*/
    final void setImageBytes(byte[] value) {
        imageBytes = value;
    }

    /*packageInternal*/
    final byte[] getSignatureValue() {
        return signatureValue;
    }

    /*packageInternal*/
    final void setSignatureValue(byte[] value) {
        signatureValue = value;
    }

    /*packageInternal*/
    final byte[] getDigestBytes() {
        return digestBytes;
    }

    /*packageInternal*/
    final void setDigestBytes(byte[] value) {
        digestBytes = value;
    }

    /*packageInternal*/
    final boolean isTimestampVerified() {
        return timestampVerified;
    }

    /*packageInternal*/
    final void setTimestampVerified(boolean value) {
        timestampVerified = value;
    }

    /*packageInternal*/
    final ClassId getSignatureId() {
        return signatureId;
    }

    /*packageInternal*/
    final void setSignatureId(ClassId value) {
        signatureId = value;
    }

    /*packageInternal*/
    final ClassId getSignatureParentId() {
        return signatureParentId;
    }

    /*packageInternal*/
    final void setSignatureParentId(ClassId value) {
        signatureParentId = value;
    }

    /**
     * Makes the signature ready to be made anew: the certificate must come with its private key,
     * the sign time is taken now when none is set, and the digest and signature value of an
     * earlier signing are dropped, so the writer computes them for the content being signed.
     */
    /*packageInternal*/
    final void prepareForSigning() {
        if (getSignatureProvider() == null)
            throw new IllegalStateException("The certificate has no private key to sign with.");
        if (DateValue.areEqual(signTimeToken, DateValue.MIN_VALUE))
            signTimeToken = DateValue.now();
        digestBytes = null;
        signatureValue = null;
    }

    /*packageInternal*/
    final KeyHolder getSignatureProvider() {
        return internalHolder.getKeyHolder();
    }

    /**
     * Returns the value of the "CN=" part of a distinguished name, or the whole text if it has none.
     */
    /*packageInternal*/
    static String extractCommonName(String nameText) {
        // Example: "CN=Test, O=Org" gives start 0 and end 7, so the result is "Test". With no
        // comma after CN=, the value runs to the end of the text.
        int commonNameStart;
        if ((commonNameStart = nameText.indexOf("CN=")) == -1) {
            return nameText;
        }

        int commonNameEnd = nameText.indexOf(",", commonNameStart);
        if (commonNameEnd == -1) {
            commonNameEnd = nameText.length();
        }

        // Equal to substring(start + 3, end). The 3 skips the "CN=" prefix.
        return nameText.substring(commonNameStart + 3,
                commonNameStart + 3 + (commonNameEnd - commonNameStart - 3));
    }

    @Override
    public String toString() {
        // Without a signing request, subject, issuer and expiry show "?". An empty sign time also
        // shows "?".
        SigningRequest sr = internalHolder.getSigningRequest();
        return MessageFormatter.format("Signature [{0}, {1}, {2}/{3}, {4}/{5}]", Integer.valueOf(signatureType),
                valid ? "Valid" : "Not valid",
                sr != null ? extractCommonName(sr.getCertificateInfo().getSubject().toString()) : "?",
                sr != null ? extractCommonName(sr.getCertificateInfo().getIssuer().toString()) : "?",
                !DateValue.areEqual(signTimeToken, DateValue.MIN_VALUE) ? signTimeToken.toString() : "?",
                sr != null ? sr.getNotAfter().toString() : "?");
    }

    private int signatureType;
    private DateValue signTimeToken;
    private String comments;
    private boolean valid;
    private CertificateHolder certificateHolder;
    private CertificateStore internalHolder;
    private byte[] imageBytes;
    private byte[] signatureValue;
    private byte[] digestBytes;
    private ClassId signatureId = ClassId.EMPTY;
    private ClassId signatureParentId = ClassId.EMPTY;
    private boolean timestampVerified;
    private byte[] validSignatureImage;
    private byte[] invalidSignatureImage;
    private boolean signatureLine;

}
