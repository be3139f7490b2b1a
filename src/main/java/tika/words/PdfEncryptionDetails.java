package tika.words;

/// <summary>
/// Pdf encryption details.
/// </summary>
public class PdfEncryptionDetails {
    /// <summary>
    /// Creates pdf encryption details.
    /// </summary>
    /// <param name="userPassword">User password.</param>
    /// <param name="ownerPassword">Owner password.</param>
    /// <param name="encryptionAlgorithm">Encryption algorithm.</param>
    public PdfEncryptionDetails(String userPassword, String ownerPassword, int encryptionAlgorithm) {
        // Nothing is validated here. An unknown algorithm value only fails later, in
        // toEncryptionDetailsData.
        this.userPassword = userPassword;
        this.ownerPassword = ownerPassword;
        this.encryptionAlgorithm = encryptionAlgorithm;
    }

    /// <summary>
    /// Gets user password.
    /// </summary>
    public String getUserPassword() {
        return userPassword;
    }

    /// <summary>
    /// Sets user password.
    /// </summary>
    public void setUserPassword(String value) {
        userPassword = value;
    }

    /// <summary>
    /// Gets owner password.
    /// </summary>
    public String getOwnerPassword() {
        return ownerPassword;
    }

    /// <summary>
    /// Sets owner password.
    /// </summary>
    public void setOwnerPassword(String value) {
        ownerPassword = value;
    }

    /// <summary>
    /// Gets permissions values.
    /// </summary>
    public int getPermissions() {
        return permissions;
    }

    /// <summary>
    /// Sets permissions values.
    /// </summary>
    public void setPermissions(int value) {
        permissions = value;
    }

    /// <summary>
    /// Gets encryption algorithm.
    /// </summary>
    public int getEncryptionAlgorithm() {
        return encryptionAlgorithm;
    }

    /// <summary>
    /// Sets encryption algorithm.
    /// </summary>
    public void setEncryptionAlgorithm(int value) {
        encryptionAlgorithm = value;
    }

    final tika.words.internal.EncryptionDetailsData toEncryptionDetailsData() {
        return new tika.words.internal.EncryptionDetailsData(userPassword, ownerPassword, permissions, toInternalEncryptionAlgorithm(encryptionAlgorithm));
    }

    private static int toInternalEncryptionAlgorithm(int encryptionAlgorithm) {
        // Maps public constants to internal codes. They coincide today (0 to 0, 1 to 1), but
        // changing either numbering requires updating this switch.
        switch (encryptionAlgorithm) {
            case PdfEncryptionAlgorithm.RC_4_40:
                return 0;
            case PdfEncryptionAlgorithm.RC_4_128:
                return 1;
            default:
                // The failure surfaces at conversion time, not when the bad value was set.
                throw new IllegalStateException("Unknown PDF encryption algorithm.");
        }
    }

    /**
     * The default of DISALLOW_ALL (0) grants the user no operations unless setPermissions is
     * called.
     */
    private int permissions = PdfPermissions.DISALLOW_ALL;
    private String userPassword;
    private String ownerPassword;
    private int encryptionAlgorithm;
}
