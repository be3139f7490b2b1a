package tika.words;

import java.util.HashSet;
import java.util.Set;

/// <summary>
/// Specifies the document operations that a user is allowed to perform when the document is opened with user access.
/// </summary>
public final class PdfPermissions {
    /// <summary>
    /// Disallows all permissions.
    /// </summary>
    public static final int DISALLOW_ALL = 0;

    /// <summary>
    /// Allows all permissions.
    /// </summary>
    public static final int ALLOW_ALL = (1 << 16) - 1;

    /// <summary>
    /// Allows to copy text, images and other content.
    /// </summary>
    public static final int CONTENT_COPY = 1 << 4;

    /// <summary>
    /// Allows to copy text, images and other content for accessibility purposes.
    /// </summary>
    public static final int CONTENT_COPY_FOR_ACCESSIBILITY = 1 << 9;

    /// <summary>
    /// Allows to modify the contents.
    /// </summary>
    public static final int MODIFY_CONTENTS = 1 << 3;

    /// <summary>
    /// Allows to add or modify annotations, bookmarks and to fill in interactive form fields.
    /// </summary>
    public static final int MODIFY_ANNOTATIONS = 1 << 5;

    /// <summary>
    /// Allows to fill in interactive form fields.
    /// </summary>
    public static final int FILL_IN = 1 << 8;

    /// <summary>
    /// Allows to assemble document, e.g. insert, rotate or delete pages.
    /// </summary>
    public static final int DOCUMENT_ASSEMBLY = 1 << 10;

    /// <summary>
    /// Allows to print the document.
    /// </summary>
    public static final int PRINTING = 1 << 2;

    /// <summary>
    /// Allows to print the document in high resolution.
    /// </summary>
    public static final int HIGH_RESOLUTION_PRINTING = PRINTING + (1 << 11);

    /// <summary>
    /// length.
    /// </summary>
    public static final int length = 10;

    /**
     * Only static constants and helpers live here; no instances.
     */
    private PdfPermissions() {
    }

    /// <summary>
    /// Converts value of PdfPermissions to its string name.
    /// </summary>
    /// <param name="pdfPermissions">PdfPermissions value.</param>
    /// <returns>String name of PdfPermissions value.</returns>
    public static String getName(int pdfPermissions) {
        // Only exact single constants are named here. A combination such as PRINTING |
        // CONTENT_COPY (4 + 16 = 20) gets the unknown message, so use getNames for combined flags.
        // HIGH_RESOLUTION_PRINTING (4 + 2048 = 2052) matches as a whole, not as PRINTING.
        switch (pdfPermissions) {
            case DISALLOW_ALL:
                return "DISALLOW_ALL";
            case PRINTING:
                return "PRINTING";
            case MODIFY_CONTENTS:
                return "MODIFY_CONTENTS";
            case CONTENT_COPY:
                return "CONTENT_COPY";
            case MODIFY_ANNOTATIONS:
                return "MODIFY_ANNOTATIONS";
            case FILL_IN:
                return "FILL_IN";
            case CONTENT_COPY_FOR_ACCESSIBILITY:
                return "CONTENT_COPY_FOR_ACCESSIBILITY";
            case DOCUMENT_ASSEMBLY:
                return "DOCUMENT_ASSEMBLY";
            case HIGH_RESOLUTION_PRINTING:
                return "HIGH_RESOLUTION_PRINTING";
            case ALLOW_ALL:
                return "ALLOW_ALL";
            default:
                return "Unknown " + PdfPermissions.class.getSimpleName() + " value.";
        }
    }

    /// <summary>
    /// Gets names of flags for specified value of PdfPermissions.
    /// </summary>
    /// <param name="pdfPermissions">PdfPermissions flags value.</param>
    /// <returns>Set of String names for specified PdfPermissions flags value.</returns>
    public static Set<String> getNames(int pdfPermissions) {
        // Each constant is tested as a mask: a name is added when all of its bits are set in the
        // value. The result is a HashSet, so it has no order.
        HashSet<String> set = new HashSet<String>();

        {
            // DISALLOW_ALL is 0, and x & 0 == 0 always holds, so "DISALLOW_ALL" appears in every
            // result, even alongside granted flags. For example, getNames(20) gives DISALLOW_ALL,
            // PRINTING and CONTENT_COPY.
            int flag = DISALLOW_ALL;
            if ((pdfPermissions & flag) == flag) {
                set.add("DISALLOW_ALL");
            }
        }
        {
            // ALLOW_ALL is 65535 (bits 0 to 15). It is reported only when all of those bits are
            // set, and then every other name is reported too.
            int flag = ALLOW_ALL;
            if ((pdfPermissions & flag) == flag) {
                set.add("ALLOW_ALL");
            }
        }
        {
            int flag = CONTENT_COPY;
            if ((pdfPermissions & flag) == flag) {
                set.add("CONTENT_COPY");
            }
        }
        {
            int flag = CONTENT_COPY_FOR_ACCESSIBILITY;
            if ((pdfPermissions & flag) == flag) {
                set.add("CONTENT_COPY_FOR_ACCESSIBILITY");
            }
        }
        {
            int flag = MODIFY_CONTENTS;
            if ((pdfPermissions & flag) == flag) {
                set.add("MODIFY_CONTENTS");
            }
        }
        {
            int flag = MODIFY_ANNOTATIONS;
            if ((pdfPermissions & flag) == flag) {
                set.add("MODIFY_ANNOTATIONS");
            }
        }
        {
            int flag = FILL_IN;
            if ((pdfPermissions & flag) == flag) {
                set.add("FILL_IN");
            }
        }
        {
            int flag = DOCUMENT_ASSEMBLY;
            if ((pdfPermissions & flag) == flag) {
                set.add("DOCUMENT_ASSEMBLY");
            }
        }
        {
            int flag = PRINTING;
            if ((pdfPermissions & flag) == flag) {
                set.add("PRINTING");
            }
        }
        {
            // HIGH_RESOLUTION_PRINTING is 2052 (bits 2 and 11), so any value reporting it also
            // reports PRINTING. Bit 11 alone (2048) reports neither name.
            int flag = HIGH_RESOLUTION_PRINTING;
            if ((pdfPermissions & flag) == flag) {
                set.add("HIGH_RESOLUTION_PRINTING");
            }
        }
        return set;
    }

    /// <summary>
    /// Converts value of PdfPermissions to its string representation.
    /// </summary>
    /// <param name="pdfPermissions">PdfPermissions enumeration value.</param>
    /// <returns>String representation of PdfPermissions value.</returns>
    public static String toString(int pdfPermissions) {
        // As with getName, combined flag values fall through to the unknown message.
        switch (pdfPermissions) {
            case DISALLOW_ALL:
                return "DisallowAll";
            case PRINTING:
                return "Printing";
            case MODIFY_CONTENTS:
                return "ModifyContents";
            case CONTENT_COPY:
                return "ContentCopy";
            case MODIFY_ANNOTATIONS:
                return "ModifyAnnotations";
            case FILL_IN:
                return "FillIn";
            case CONTENT_COPY_FOR_ACCESSIBILITY:
                return "ContentCopyForAccessibility";
            case DOCUMENT_ASSEMBLY:
                return "DocumentAssembly";
            case HIGH_RESOLUTION_PRINTING:
                return "HighResolutionPrinting";
            case ALLOW_ALL:
                return "AllowAll";
            default:
                return "Unknown " + PdfPermissions.class.getSimpleName() + " value.";
        }
    }

    /// <summary>
    /// Gets value of PdfPermissions from its name.
    /// </summary>
    /// <param name="pdfPermissionsName">String name of PdfPermissions value.</param>
    /// <returns>PdfPermissions value.</returns>
    public static int fromName(String pdfPermissionsName) {
        // Takes a single name only. Exact, case-sensitive match; null ends in the exception.
        if ("DISALLOW_ALL".equals(pdfPermissionsName)) {
            return DISALLOW_ALL;
        }

        if ("ALLOW_ALL".equals(pdfPermissionsName)) {
            return ALLOW_ALL;
        }

        if ("CONTENT_COPY".equals(pdfPermissionsName)) {
            return CONTENT_COPY;
        }

        if ("CONTENT_COPY_FOR_ACCESSIBILITY".equals(pdfPermissionsName)) {
            return CONTENT_COPY_FOR_ACCESSIBILITY;
        }

        if ("MODIFY_CONTENTS".equals(pdfPermissionsName)) {
            return MODIFY_CONTENTS;
        }

        if ("MODIFY_ANNOTATIONS".equals(pdfPermissionsName)) {
            return MODIFY_ANNOTATIONS;
        }

        if ("FILL_IN".equals(pdfPermissionsName)) {
            return FILL_IN;
        }

        if ("DOCUMENT_ASSEMBLY".equals(pdfPermissionsName)) {
            return DOCUMENT_ASSEMBLY;
        }

        if ("PRINTING".equals(pdfPermissionsName)) {
            return PRINTING;
        }

        if ("HIGH_RESOLUTION_PRINTING".equals(pdfPermissionsName)) {
            return HIGH_RESOLUTION_PRINTING;
        }

        throw new IllegalArgumentException("Unknown " + PdfPermissions.class.getSimpleName() + " name.");
    }

    /// <summary>
    /// Gets value of PdfPermissions from its names.
    /// </summary>
    /// <param name="pdfPermissionsNames">Collection of string names of PdfPermissions values.</param>
    /// <returns>PdfPermissions value.</returns>
    public static int fromNames(java.util.Set<String> pdfPermissionsNames) {
        // The names are OR-ed together. An empty set gives 0, the same as DISALLOW_ALL, and
        // duplicates or "DISALLOW_ALL" add nothing. One unknown name throws and discards the
        // partial result. Round trip: the names from getNames(20) give 0 | 4 | 16 = 20. Bits
        // covered by no constant, such as bit 0, are lost unless ALLOW_ALL is reported.
        int result = 0;
        for (String name : pdfPermissionsNames) {
            result |= PdfPermissions.fromName(name);
        }
        return result;
    }

    /**
     * Gets all values of PdfPermissions.
     */
    public static int[] getValues() {
        // The size matches length (10). The entries are not distinct bits: DISALLOW_ALL is 0,
        // HIGH_RESOLUTION_PRINTING contains PRINTING, and ALLOW_ALL covers all the others.
        return new int[]{
                DISALLOW_ALL,
                ALLOW_ALL,
                CONTENT_COPY,
                CONTENT_COPY_FOR_ACCESSIBILITY,
                MODIFY_CONTENTS,
                MODIFY_ANNOTATIONS,
                FILL_IN,
                DOCUMENT_ASSEMBLY,
                PRINTING,
                HIGH_RESOLUTION_PRINTING,};
    }
}
