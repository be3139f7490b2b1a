/*
 * One shared instance is built privately and handed out by getDefault.
 */
package com.drarorel.tika.asp.words.internal;

import java.security.PublicKey;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The public keys a license signature is verified against. The default set holds the keys the
 * product ships with; the repository carries none, so the default set is empty and no license
 * verifies against it.
 */
public final class LicenseKeys
{
    private static final LicenseKeys DEFAULT = new LicenseKeys();

    private final List<PublicKey> keys = new ArrayList<PublicKey>();

    private LicenseKeys()
    {
    }

    /** The key set used when the caller names none. */
    public static LicenseKeys getDefault()
    {
        return DEFAULT;
    }

    public List<PublicKey> getKeys()
    {
        // Callers get a read-only view of the list, so they cannot add or remove keys through it.
        return Collections.unmodifiableList(keys);
    }

    public boolean isEmpty()
    {
        return keys.isEmpty();
    }
}
