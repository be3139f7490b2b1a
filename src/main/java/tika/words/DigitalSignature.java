/*
 * Holds one signature's state: the certificate wrapper and signer certificate, type, signing time,
 * comments, validity and revocation flags, plus byte arrays and digest values set by
 * package-private code. A signature built from a CertificateHolder takes that holder's signer
 * certificate and the current time. One built from a type gets an empty signer certificate wrapped
 * in a new CertificateHolder, an empty time and empty comments. Subject and issuer names come
 * through the CertificateHolder, while toString reads the signer certificate directly.
 */
package tika.words;

import java.util.Date;

/**
 * Represents a digital signature used to sign a document.
 */
public class DigitalSignature {
    ///#region Constructors

    DigitalSignature(CertificateHolder certHolder) {
        // When built from a certificate holder, the type stays 0 and comments stay null until
        // setComments is called.
        this.certificateHolder = certHolder;
        this.signatureHolder = certHolder.getHolder();
        this.signTimeValue = tika.words.internal.DateTimeValue.now();
    }

    DigitalSignature(int digitalSignatureType) {
        // Chaining to the private constructor supplies an empty signer certificate and a
        // CertificateHolder around it; the type, time and comments are then set here.
        this(tika.words.internal.SignerCertificate.createEmpty());
        signatureType = digitalSignatureType;
        signTimeValue = tika.words.internal.DateTimeValue.EMPTY;
        comments = "";
    }

    private DigitalSignature(tika.words.internal.SignerCertificate holder) {
        this.signatureHolder = holder;
        certificateHolder = new CertificateHolder(signatureHolder);
    }

    ///#endregion

    ///#region Public
    /**
     * Gets signature type (Crypto API, XML Signature).
     */
    public int getSignatureType() {
        return signatureType;
    }

    final tika.words.internal.DateTimeValue getSignTimeValue() {
        return signTimeValue;
    }

    /**
     * Gets time of signing.
     * 
     * @return Signature date and time.
     */
    public Date getSignTime() {
        // The stored DateTimeValue is converted on each call, so a later setSignTimeValue is
        // reflected in the result.
        return tika.words.internal.DateTimeValue.toDate(this.signTimeValue);
    }

    final void setSignTimeValue(tika.words.internal.DateTimeValue signTime) {
        signTimeValue = signTime;
    }

    /**
     * Gets comments associated with signing action.
     * 
     * @return Comments associated with signing action.
     */
    public String getComments() {
        return comments;
    }

    final void setComments(String value) {
        comments = value;
    }

    /**
     * Gets name of subject whose private key was used to create this signature.
     * 
     * @return Subject name.
     */
    public String getSubjectName() {
        return certificateHolder.getCertificateData().getSubject();
    }

    /**
     * Gets name of the issuer of the signing certificate.
     * 
     * @return Issuer name.
     */
    public String getIssuerName() {
        return certificateHolder.getCertificateData().getIssuer();
    }

    /**
     * Signature status.
     * 
     * @return {@code True} if signature is valid.
     */
    public boolean isValid() {
        return valid;
    }

    final void setValid(boolean value) {
        valid = value;
    }

    /**
     * Gets certificate holder object.
     * 
     * @return Certificate holder object.
     */
    public CertificateHolder getCertificateHolder() {
        return certificateHolder;
    }

    final void updateHolder(tika.words.internal.SignerCertificate holder) {
        // Only the certificate is copied from the given holder into the existing signer
        // certificate; the signer certificate object itself is kept.
        signatureHolder.setCertificate(holder.getCertificate());
    }

    ///#endregion

    ///#region Internal
    final tika.words.internal.SignerCertificate getSignatureHolder() {
        return signatureHolder;
    }

    final byte[] getImageBytes() {
        return imageBytes;
    }

    final void setImageBytes(byte[] value) {
        imageBytes = value;
    }

    final byte[] getSecondaryBytes() {
        return secondaryBytes;
    }

    final void setSecondaryBytes(byte[] value) {
        secondaryBytes = value;
    }

    final byte[] getTertiaryBytes() {
        return tertiaryBytes;
    }

    final void setTertiaryBytes(byte[] value) {
        tertiaryBytes = value;
    }

    final boolean isRevoked() {
        return revoked;
    }

    final void setRevoked(boolean value) {
        revoked = value;
    }

    final tika.words.internal.BinaryAttrValue getPrimaryDigest() {
        return primaryDigest;
    }

    final void setPrimaryDigest(tika.words.internal.BinaryAttrValue value) {
        primaryDigest = value;
    }

    final tika.words.internal.BinaryAttrValue getSecondaryDigest() {
        return secondaryDigest;
    }

    final void setSecondaryDigest(tika.words.internal.BinaryAttrValue value) {
        secondaryDigest = value;
    }

    final tika.words.internal.Pass getHolderInfo() {
        return signatureHolder.getPass();
    }

    static String extractCommonName(String name) {
        // Returns the text after the first "CN=" up to the next comma or the end, or the whole
        // name when "CN=" is absent. For "CN=Signer, O=Unit", idx1 becomes 3, idx2 is 9 and the
        // result is "Signer". The match is case-sensitive, so "cn=" is not found.
        final String key = "CN=";

        int idx1 = name.indexOf(key);
        if (idx1 == -1)
            return name;

        idx1 += key.length();

        int idx2 = name.indexOf(",", idx1);
        if (idx2 == -1)
            idx2 = name.length();

        // The end index idx1 + (idx2 - idx1) equals idx2, so the substring stops just before the
        // comma.
        return name.substring(idx1, idx1 + (idx2 - idx1));
    }

    @Override
    public String toString() {
        tika.words.internal.CertificateInfo x = signatureHolder.getCertificate();
        // Formats six values: the numeric type, validity, subject and issuer common names, signing
        // time and certificate expiry. Each certificate-derived value becomes "?" when no
        // certificate is set, and the time becomes "?" when it equals DateTimeValue.EMPTY.
        return tika.words.internal.MessageFormatter.format(
            "Signature [{0}, {1}, {2}/{3}, {4}/{5}]",
            signatureType,
            valid ? "Valid" : "Not valid",
            (x != null) ? extractCommonName(x.getDetails().getSubject().toString()) : "?",
            (x != null) ? extractCommonName(x.getDetails().getIssuer().toString()) : "?",
            tika.words.internal.DateTimeValue.areEqual(this.signTimeValue, tika.words.internal.DateTimeValue.EMPTY) ? "?" : this.signTimeValue.toString(),
            (x != null) ? x.getNotAfter().toString() : "?"
        );
    }

    ///#endregion

    ///#region Private Members

    private int signatureType;
    private CertificateHolder certificateHolder;
    private tika.words.internal.SignerCertificate signatureHolder;
    private tika.words.internal.DateTimeValue signTimeValue;
    private String comments;
    private boolean valid;
    private byte[] imageBytes;
    private byte[] secondaryBytes;
    private byte[] tertiaryBytes;
    /**
     * DigitalSignatureCollection.add keys revoked signatures, and those whose primary digest is
     * not EMPTY, by this value when they are added, so a later change does not move an existing
     * index entry.
     */
    private tika.words.internal.BinaryAttrValue primaryDigest = tika.words.internal.BinaryAttrValue.EMPTY;
    private tika.words.internal.BinaryAttrValue secondaryDigest = tika.words.internal.BinaryAttrValue.EMPTY;
    private boolean revoked;

    ///#endregion
}
