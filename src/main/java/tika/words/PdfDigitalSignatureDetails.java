package tika.words;

import java.util.Date;

/**
 * Holds the options for signing a document, converted to internal data by toSignatureDetailsData.
 * Only the certificate holder is required at conversion time; reason, location and timestamp
 * settings may stay null.
 */
public class PdfDigitalSignatureDetails {
    /// <summary>
    /// Creates signature details.
    /// </summary>
    public PdfDigitalSignatureDetails() {
        // With no arguments, the certificate, reason and location start as null and the signing
        // date is the current time. A certificate holder must be set before conversion.
        this(null, null, null, tika.words.internal.DateTimeUtil.now());
    }

    private PdfDigitalSignatureDetails(CertificateHolder certificateHolder, String reason, String location, tika.words.internal.DateTimeValue signatureDate) {
        this.certificateHolder = certificateHolder;
        setReason(reason);
        setLocation(location);
        // Every constructor ends here, so the field initializer for signatureDate is always
        // replaced by this value. A null DateTimeValue fails on normalize().
        setSignatureDateInternal(signatureDate);
    }

    /// <summary>
    /// Creates signature details.
    /// </summary>
    public PdfDigitalSignatureDetails(CertificateHolder certificateHolder, String reason, String location, java.util.Date signatureDate) {
        this(certificateHolder, reason, location, tika.words.internal.DateTimeValue.fromDate(signatureDate));
    }

    /// <summary>
    /// Gets used certificate details (holder of certificate with a private key).
    /// </summary>
    public CertificateHolder getCertificateHolder() {
        return certificateHolder;
    }

    /// <summary>
    /// Sets used certificate details (holder of certificate with a private key).
    /// </summary>
    public void setCertificateHolder(CertificateHolder value) {
        certificateHolder = value;
    }

    /// <summary>
    /// Gets a string representing the reason for signing, e.g. "I am author of this document".
    /// </summary>
    public String getReason() {
        return reason;
    }

    /// <summary>
    /// Sets a string representing the reason for signing, e.g. "I am author of this document".
    /// </summary>
    public void setReason(String value) {
        reason = value;
    }

    /// <summary>
    /// Gets a string representing place where actual signing was performed, e.g. "Home Office".
    /// </summary>
    public String getLocation() {
        return location;
    }

    /// <summary>
    /// Sets a string representing place where actual signing was performed, e.g. "Home Office".
    /// </summary>
    public void setLocation(String value) {
        location = value;
    }

    /// <summary>
    /// Gets a date of signing.
    /// </summary>
    public java.util.Date getSignatureDate() {
        return tika.words.internal.DateTimeValue.toDate(signatureDate);
    }

    /// <summary>
    /// Sets a date of signing.
    /// </summary>
    private void setSignatureDateInternal(tika.words.internal.DateTimeValue value) {
        // The value is normalized on every assignment, so the getter and the converted data both
        // see the normalized form.
        signatureDate = value.normalize();
    }

    public void setSignatureDate(java.util.Date value) {
        setSignatureDateInternal(tika.words.internal.DateTimeValue.fromDate(value));
    }

    /// <summary>
    /// Gets signature hash algorithm.
    /// </summary>
    public int getHashAlgorithm() {
        return hashAlgorithm;
    }

    /// <summary>
    /// Sets signature hash algorithm.
    /// </summary>
    public void setHashAlgorithm(int value) {
        hashAlgorithm = value;
    }

    /// <summary>
    /// Gets timestamp settings.
    /// </summary>
    public PdfDigitalSignatureTimestampSettings getTimestampSettings() {
        return timestampSettings;
    }

    /// <summary>
    /// Sets timestamp settings.
    /// </summary>
    public void setTimestampSettings(PdfDigitalSignatureTimestampSettings value) {
        timestampSettings = value;
    }

    final tika.words.internal.SignatureOptions toSignatureDetailsData() {
        // This throws if no certificate holder was set. Timestamp data is null when there are no
        // timestamp settings, and also when those settings have no server URL.
        return new tika.words.internal.SignatureOptions(certificateHolder.getHolder(), reason, location, signatureDate, NodeUtils.toInternalHashAlgorithm(hashAlgorithm), timestampSettings != null ? timestampSettings.toTimestampSettingsData() : null);
    }

    private CertificateHolder certificateHolder;
    private String reason;
    private String location;
    private tika.words.internal.DateTimeValue signatureDate = tika.words.internal.DateTimeUtil.now();
    /**
     * The default is SHA_512. The setter accepts any int without checking it against the defined
     * constants.
     */
    private int hashAlgorithm = PdfDigitalSignatureHashAlgorithm.SHA_512;
    private PdfDigitalSignatureTimestampSettings timestampSettings;
}
