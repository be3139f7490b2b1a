package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.EncryptionOptions;

/**
 *  Specifies various encryption details for different encryption types.
 */
public class PdfEncryptionDetails {

    /**
     * The algorithm is stored without a check. An unknown value only fails later, when toInternal
     * runs.
     */
    public PdfEncryptionDetails(String userPassword, String ownerPassword, int encryptionAlgorithm) {
        this.userPassword = userPassword;
        this.ownerPassword = ownerPassword;
        this.encryptionAlgorithm = encryptionAlgorithm;
    }

    /**
     * Gets the user password.
     */
    public String getUserPassword() {
        return userPassword;
    }

    /**
     * Sets the user password.
     * <param name="value">The user password.</param>
     */
    public void setUserPassword(String value) {
        userPassword = value;
    }

    /**
     * Gets the owner password.
     */
    public String getOwnerPassword() {
        return ownerPassword;
    }

    /**
     * Sets the owner password.
     * <param name="value">The owner password.</param>
     */
    public void setOwnerPassword(String value) {
        ownerPassword = value;
    }

    /**
     * Gets the document access permissions.
     */
    public int getPermissions() {
        return permissions;
    }

    /**
     * Sets the document access permissions.
     * <param name="value">The document access permissions.</param>
     */
    public void setPermissions(int value) {
        permissions = value;
    }

    /**
     * Gets the encryption algorithm used to encrypt the document.
     */
    public int getEncryptionAlgorithm() {
        return encryptionAlgorithm;
    }

    /**
     * Sets the encryption algorithm used to encrypt the document.
     * <param name="value">The encryption algorithm used to encrypt the document.</param>
     */
    public void setEncryptionAlgorithm(int value) {
        encryptionAlgorithm = value;
    }

    /**
     * Throws IllegalStateException through toInternalAlgorithm when the algorithm is not one of
     * the two declared values.
     */
    final EncryptionOptions toInternal() {
        return new EncryptionOptions(userPassword, ownerPassword, permissions,
                toInternalAlgorithm(encryptionAlgorithm));
    }

    // Maps the public algorithm value to the value used by the internal encryption options.
    private static int toInternalAlgorithm(int algorithm) {
        // Public and internal numbers are the same today. The explicit switch means either
        // numbering can change with an edit here only.
        switch (algorithm) {
            case PdfEncryptionAlgorithm.RC_4_40:
                return 0;

            case PdfEncryptionAlgorithm.RC_4_128:
                return 1;

            default:
                throw new IllegalStateException("Unknown PDF encryption algorithm.");
        }
    }

    private String userPassword;
    private String ownerPassword;
    /**
     * Defaults to 0 (DISALLOW_ALL). Unless setPermissions is called, the encrypted document grants
     * no permissions.
     */
    private int permissions = PdfPermissions.DISALLOW_ALL;
    private int encryptionAlgorithm;
}
