package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ClassId;
import com.drarorel.tika.asp.words.internal.DateValue;

import java.util.Date;
import java.util.UUID;

/**
 * Provides specific information about the modified digital signature.
 */
/// <summary>
/// Provides specific information about the modified digital signature.
/// </summary>
public class SignOptions {
    /**
     * Copies the raw id and time values rather than the UUID and Date forms, so no conversion
     * happens here.
     */
    final void applyToSignature(DigitalSignature sig) {
        sig.setComments(this.getComments());
        sig.setSignTimeToken(signTime);
        sig.setSignatureId(signatureLineId);
        sig.setImageBytes(this.getSignatureLineImage());
        sig.setSignatureParentId(providerId);
    }

    /**
     * Gets comments associated with a digital signature.
     */
    /// <summary>
    /// Gets comments associated with a digital signature.
    /// </summary>
    public String getComments() {
        return comments;
    }

    public void setComments(String value) {
        comments = value;
    }

    /**
     * Starts as an empty string rather than null; the setter stores whatever it is given.
     */
    private String comments = "";

    /**
     * Gets the time the digital signature was created.
     */
    /// <summary>
    /// Gets the time the digital signature was created.
    /// </summary>
    public Date getSignTime() {
        return DateValue.toDate(signTime);
    }

    public void setSignTime(Date value) {
        // Stored as a DateValue; getSignTime converts it back on every call.
        signTime = DateValue.fromDate(value);
    }

    private DateValue signTime = DateValue.MIN_VALUE;

    /**
     * Gets the identifier of the signature line.
     */
    /// <summary>
    /// Gets the identifier of the signature line.
    /// </summary>
    public UUID getSignatureLineId() {
        return ClassId.toUuid(signatureLineId);
        
    }

    public void setSignatureLineId(UUID value) {
        signatureLineId = ClassId.fromUuid(value);
    }

    /**
     * Both ids start as ClassId.EMPTY until a setter replaces them.
     */
    private ClassId signatureLineId = ClassId.EMPTY;

    /**
     * Gets the image of the signature line.
     */
    /// <summary>
    /// Gets the image of the signature line.
    /// </summary>
    public byte[] getSignatureLineImage() {
        // The same array is stored and returned without a copy, so a caller's changes show up here
        // and in applyToSignature.
        return signatureLineImage;
    }

    public void setSignatureLineImage(byte[] value) {
        signatureLineImage = value;
    }

    /**
     * Has no default, so it is null until set, and applyToSignature passes it on as is.
     */
    private byte[] signatureLineImage;

    /**
     * The decryption password if document is encrypted.
     */
    /// <summary>
    /// The decryption password if document is encrypted.
    /// </summary>
    public String getDecryptionPassword() {
        return decryptionPassword;
    }

    public void setDecryptionPassword(String value) {
        decryptionPassword = value;
    }

    /**
     * Not used by applyToSignature.
     */
    private String decryptionPassword = "";

    /**
     * Gets a value that uniquely identifies the signature provider.
     */
    /// <summary>
    /// Gets a value that uniquely identifies the signature provider.
    /// </summary>
    public UUID getProviderId() {
        return ClassId.toUuid(providerId);
    }

    public void setProviderId(UUID value) {
        providerId = ClassId.fromUuid(value);
    }

    private ClassId providerId = com.drarorel.tika.asp.words.internal.ClassId.EMPTY;
}
