/*
 * Keeps the protection type, the password and the stored password hash as three independent
 * fields. protect sets the type and password together, and setProtection changes only the type.
 * clearProtection sets a type and empties the password. The hash is only read and written through
 * its own accessor pair and is never derived from the password here.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.StringUtil2;

/**
 * The editing protection of a document: which edits are allowed (a ProtectionType value) and the
 * password that removes the protection. A document starts unprotected and without a password.
 */
final class ProtectionSettings {
    /**
     * The ProtectionType value; NO_PROTECTION when the document is not protected.
     */
    final int getType() {
        return type;
    }

    /**
     * Changes the protection type and keeps the password as it is.
     */
    final void setProtection(int type) {
        this.type = type;
    }

    /**
     * Protects with the given type and password; an empty password protects without one.
     */
    final void protect(int type, String password) {
        // The null check runs before either field is assigned, so a rejected call changes neither
        // the type nor the password.
        NodeUtils.checkArgumentNotNull(password, "password");
        this.type = type;
        this.password = password;
    }

    /**
     * Sets the given type (NO_PROTECTION to unprotect) and drops the password.
     */
    final void clearProtection(int type) {
        this.type = type;
        this.password = "";
    }

    /**
     * True only for a non-empty password equal to the stored one; the comparison is
     * case-sensitive.
     */
    final boolean validatePassword(String password) {
        // An empty stored password can never validate: an empty argument fails the emptiness test,
        // and a non-empty one cannot equal it.
        return StringUtil2.isNotEmpty(password) && MessageFormatter.areEqual(this.password, password);
    }

    /**
     * The legacy 32-bit hash of the protection password, as a document stores it in place of the
     * password itself (RTF \*\password); 0 when none was read.
     */
    final int getPasswordHash() {
        return passwordHash;
    }

    final void setPasswordHash(int value) {
        // Nothing here ties the hash to the password; protect and clearProtection leave it
        // unchanged.
        passwordHash = value;
    }

    private int type = ProtectionType.NO_PROTECTION;
    private int passwordHash;
    private String password = "";
}
