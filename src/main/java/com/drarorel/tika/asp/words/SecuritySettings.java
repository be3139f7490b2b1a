package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.CryptoUtils;

/**
 * Provides static methods that control the security environment of the library.
 */
public class SecuritySettings
{
    /**
     * Starts the FIPS compliant mode of operation.
     */
    public static void startFipsMode()
    {
        // This class holds no state. Both methods only forward to CryptoUtils, which owns the FIPS
        // mode setting.
        CryptoUtils.startFipsMode();
    }

    /**
     * Returns true if the library is currently operating in FIPS compliant mode.
     *
     * @return True if the library is currently operating in FIPS compliant mode.
     */
    public static boolean isInFipsMode()
    {
        return CryptoUtils.isInFipsMode();
    }

}
