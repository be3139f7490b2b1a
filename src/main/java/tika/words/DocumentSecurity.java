/*
 * Named int constants for document protection, each a single bit so several can be combined in one
 * value. getName and toString translate one exact value into its constant name or a display name,
 * and getNames splits a combined mask into a set of constant names. fromName and fromNames turn
 * constant names back into values, the latter OR-ing them together.
 */
package tika.words;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public final class DocumentSecurity
{
    public static final int NONE = 0;
    public static final int PASSWORD_PROTECTED = 1;
    public static final int READ_ONLY_RECOMMENDED = 2;
    public static final int READ_ONLY_ENFORCED = 4;
    public static final int READ_ONLY_EXCEPT_ANNOTATIONS = 8;
    /**
     * Counts the named values, not a bit width or the largest flag.
     */
    public static final int length = 5;
    
    private DocumentSecurity()
    {}
    
    /**
     * Only exact single values match; a combined mask such as 3 falls through to the unknown text.
     */
    public static String getName(int documentSecurity)
    {
        switch (documentSecurity)
        {
            case 0:
                return "NONE";
            case 1:
                return "PASSWORD_PROTECTED";
            case 2:
                return "READ_ONLY_RECOMMENDED";
            case 4:
                return "READ_ONLY_ENFORCED";
            case 8:
                return "READ_ONLY_EXCEPT_ANNOTATIONS";
        }
        return "Unknown DocumentSecurity value.";
    }
    
    /**
     * NONE appears only for exactly 0, and bits above 8 are ignored; for example 6 yields
     * READ_ONLY_RECOMMENDED and READ_ONLY_ENFORCED.
     */
    public static Set<String> getNames(int documentSecurity)
    {
        Set names = new HashSet();
        if (documentSecurity == 0) {
            names.add("NONE");
        }
        if ((0x1 & documentSecurity) == 1) {
            names.add("PASSWORD_PROTECTED");
        }
        if ((0x2 & documentSecurity) == 2) {
            names.add("READ_ONLY_RECOMMENDED");
        }
        if ((0x4 & documentSecurity) == 4) {
            names.add("READ_ONLY_ENFORCED");
        }
        if ((0x8 & documentSecurity) == 8) {
            names.add("READ_ONLY_EXCEPT_ANNOTATIONS");
        }
        return names;
    }
    
    public static String toString(int documentSecurity)
    {
        switch (documentSecurity)
        {
            case 0:
                return "None";
            case 1:
                return "PasswordProtected";
            case 2:
                return "ReadOnlyRecommended";
            case 4:
                return "ReadOnlyEnforced";
            case 8:
                return "ReadOnlyExceptAnnotations";
        }
        return "Unknown DocumentSecurity value.";
    }
    
    /**
     * Matching is exact and case-sensitive and accepts only the constant names, not the display
     * forms from toString; null or any other text throws.
     */
    public static int fromName(String documentSecurityName)
    {
        if ("NONE".equals(documentSecurityName)) {
            return 0;
        }
        if ("PASSWORD_PROTECTED".equals(documentSecurityName)) {
            return 1;
        }
        if ("READ_ONLY_RECOMMENDED".equals(documentSecurityName)) {
            return 2;
        }
        if ("READ_ONLY_ENFORCED".equals(documentSecurityName)) {
            return 4;
        }
        if ("READ_ONLY_EXCEPT_ANNOTATIONS".equals(documentSecurityName)) {
            return 8;
        }
        throw new IllegalArgumentException("Unknown DocumentSecurity name.");
    }
    
    /**
     * An empty set yields 0, the same as NONE; {"PASSWORD_PROTECTED", "READ_ONLY_ENFORCED"} gives
     * 1 | 4 = 5, and one unknown name throws before any result is returned.
     */
    public static int fromNames(Set<String> documentSecurityNames)
    {
        int i = 0;
        Iterator iterator = documentSecurityNames.iterator();
        while (iterator.hasNext())
        {
            String name = (String)iterator.next();
            i |= fromName(name);
        }
        return i;
    }
    
    /**
     * A new array is built on every call.
     */
    public static int[] getValues()
    {
        return new int[] { 0, 1, 2, 4, 8 };
    }
}
