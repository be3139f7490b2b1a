package com.drarorel.tika.asp.words;

import java.util.Date;

import com.drarorel.tika.asp.words.internal.DateTimeHelper;
import com.drarorel.tika.asp.words.internal.DateValue;
import com.drarorel.tika.asp.words.internal.SignatureDetails;

/// <summary>
/// Contains information about PDF digital signature.
/// </summary>
public class PdfDigitalSignatureDetails {
    /// <summary>
    /// Creates empty <see cref="PdfDigitalSignatureDetails"/> object.
    /// </summary>
    public PdfDigitalSignatureDetails() {
        // All strings and the certificate holder start null and the date is the current time. A
        // certificate holder must be set before createInternalDetails is called.
        this(null, null, null, DateTimeHelper.now());
    }

    /**
     * Goes through the setters, so construction and later updates store values the same way. The
     * date replaces the one set by the field initializer.
     */
    private PdfDigitalSignatureDetails(CertificateHolder certificateHolder, String reason, String location, DateValue signatureDate) {
        this.certificateHolder = certificateHolder;
        setReason(reason);
        setLocation(location);
        applySignatureDate(signatureDate);
    }

    /// <summary>
    /// Creates new <see cref="PdfDigitalSignatureDetails"/> instance.
    /// </summary>
    /// <param name="certificateHolder">The certificate holder.</param>
    /// <param name="reason">The reason for signing the document.</param>
    /// <param name="location">The location of the signing.</param>
    /// <param name="signatureDate">The signature date.</param>
    public PdfDigitalSignatureDetails(CertificateHolder certificateHolder, String reason, String location, Date signatureDate) {
        this(certificateHolder, reason, location, DateValue.fromDate(signatureDate));
    }

    /// <summary>
    /// The certificate holder which is used to sign the document. Must be set.
    /// </summary>
    public CertificateHolder getCertificateHolder() {
        return this.certificateHolder;
    }

    public void setCertificateHolder(CertificateHolder value) {
        this.certificateHolder = value;
    }

    /// <summary>
    /// Specifies the reason for signing the document.
    /// May be null or empty.
    /// </summary>
    public String getReason() {
        return reason;
    }

    public void setReason(String value) {
        reason = value;
    }

    /// <summary>
    /// Specifies the location of the signing.
    /// May be null or empty.
    /// </summary>
    public String getLocation() {
        return location;
    }

    public void setLocation(String value) {
        location = value;
    }

    /// <summary>
    /// Specifies the date of the signing.
    /// </summary>
    public Date getSignatureDate() {
        return DateValue.toDate(signatureDate);
    }

    /**
     * Every date write, from the constructors or setSignatureDate, passes through here. A
     * DateValue is immutable, so the value itself is the snapshot kept.
     */
    private void applySignatureDate(DateValue value) {
        signatureDate = value;
    }

    public void setSignatureDate(Date value) {
        applySignatureDate(DateValue.fromDate(value));
    }

    /// <summary>
    /// Represents hash algorithm types to use when signing with digital signature.
    /// </summary>
    public int getHashAlgorithm() {
        return hashAlgorithm;
    }

    public void setHashAlgorithm(int value) {
        hashAlgorithm = value;
    }

    /// <summary>
    /// The settings used to make post-signature to a Time Stamp Authority server.
    /// </summary>
    public PdfDigitalSignatureTimestampSettings getTimestampSettings() {
        return this.timestampSettings;
    }

    public void setTimestampSettings(PdfDigitalSignatureTimestampSettings value) {
        this.timestampSettings = value;
    }

    final SignatureDetails createInternalDetails() {
        // Dereferences certificateHolder, so it must be non-null here. A null timestampSettings
        // gives no timestamp, and so does a settings object without a server URL.
        return new SignatureDetails(certificateHolder.getInternalHolder(), reason, location, signatureDate,
                HashAlgorithmUtil.toSignatureAlgorithm(this.hashAlgorithm),
                timestampSettings != null ? timestampSettings.createInternalTimestampSettings() : null);
    }

    private CertificateHolder certificateHolder;
    private String reason;
    private String location;
    /**
     * Field initializers run before the constructor body, which then overwrites this date.
     */
    private DateValue signatureDate = DateTimeHelper.now();
    /**
     * Converted by HashAlgorithmUtil only when internal details are built.
     */
    private int hashAlgorithm = 3;
    private PdfDigitalSignatureTimestampSettings timestampSettings;
}
