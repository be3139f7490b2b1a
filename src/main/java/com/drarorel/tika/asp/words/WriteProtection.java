package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ArrayUtils;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.StringUtil2;

/**
 * Holds the password and derived key data for write protection. A password with no key data, or
 * key data alone, makes isWriteProtected true.
 */
public class WriteProtection implements Cloneable {
    WriteProtection() {
    }

    final WriteProtection cloneProtection() {
        // The shallow copy would share protectionData, so it is duplicated. The password string is
        // immutable and can be shared.
        WriteProtection clone = (WriteProtection) memberwiseClone();
        clone.protectionData = protectionData.duplicate();
        return clone;
    }

    /*
     Indicates if document has a recommendation to be open as read-only by default.
     */
    public boolean getReadOnlyRecommended() {
        return readOnlyRecommended;
    }

    /*
     Indicates if document has a recommendation to be open as read-only by default.
     */
    public void setReadOnlyRecommended(boolean recommended) {
        readOnlyRecommended = recommended;
    }

    /*
     Sets password of document.
     Can be String.empty to remove protection.<br/>
     Due to historical design limitations, MS Word supports non-ASCII passwords in a limited fashion.
     It will accept them and compare them successfully, but some applications cannot produce
     non-ASCII passwords themselves. If using non-ASCII passwords, be aware that
     they are not fully compatible with other software.
     */
    public void setPassword(String password) {
        // Null is rejected. Clearing the key makes validation compare the plain password until
        // hashPasswordIfNeeded derives a new key.
        NodeUtils.checkArgumentNotNull(password, "password");
        this.password = password;
        protectionData.key = null;
    }

    /*
     Validates document write protection password.<br/>
     Due to historical design limitations, MS Word supports non-ASCII passwords in a limited fashion.
     It will accept them and compare them successfully, but some applications cannot produce
     non-ASCII passwords themselves. If using non-ASCII passwords, be aware that
     they are not fully compatible with other software.<br/>
     The 'password' argument is case-sensitive.
     <br/>
     Returns true if specified password is correct and false otherwise.
     */
    public boolean validatePassword(String password) {
        // Null or empty input always returns false, whatever state the protection is in.
        if (StringUtil2.isNotEmpty(password)) {
            // Compare keys when a key is stored.
            if (protectionData.key != null) {
                // The candidate key is derived using the stored protectionData, then compared
                // element by element with the stored key.
                PasswordKeyDeriver deriver = new PasswordKeyDeriver();
                deriver.deriveKeyFromPassword(password, protectionData);

                return ArrayUtils.areEqual(
                        protectionData.key, deriver.key);
            }

            // If no key then must be protected in a prior mechanism where we stored the password.
            return MessageFormatter.areEqual(this.password, password);
        }
        return false;
    }


    /*
     Returns the stored password.
     */
    final String getPassword() {
        return password;
    }


    /*
     Returns the key data of the password protection.
     */
    final PasswordKeyDeriver getProtectionData() {
        return protectionData;
    }

    /*
     Indicates if document is write protected.
     */
    public boolean isWriteProtected() {
        return StringUtil2.isNotEmpty(password) || !protectionData.isEmpty();
    }

    /*
     Hashes password if required.
     */
    final void hashPasswordIfNeeded() {
        // Derives only once: existing key data is left untouched, and an empty password produces
        // none.
        if (StringUtil2.isNotEmpty(password) && protectionData.isEmpty()) {

            protectionData.deriveKeyFromPassword(password, protectionData);
        }
    }


    private boolean readOnlyRecommended;
    private String password = "";

    private PasswordKeyDeriver protectionData = new PasswordKeyDeriver();

    /**
     * Cloneable is implemented, so the exception is not expected; it is wrapped rather than
     * declared.
     */
    protected Object memberwiseClone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
