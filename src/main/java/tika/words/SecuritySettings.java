package tika.words;

import tika.words.internal.FipsMode;

/**
 * This class provides general security related settings of the library.
 */
public class SecuritySettings {
    /**
     * Switches the library to FIPS compliant mode.
     *
     * @see #isInFipsMode
     */
    public static void startFipsMode() {
        // The mode is kept by FipsMode, so this class holds no state of its own.
        FipsMode.startFipsMode();
    }

    /**
     * Returns a boolean value indicating whether the library is in FIPS compliant mode.
     * <p>Use the {@link #startFipsMode} method to switch to FIPS compliant mode.</p>
     *
     * @see #startFipsMode
     */
    public static boolean isInFipsMode() {
        return FipsMode.isInFipsMode();
    }

}
