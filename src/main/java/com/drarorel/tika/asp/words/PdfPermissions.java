package com.drarorel.tika.asp.words;

import java.util.HashSet;
import java.util.Set;

/**
 * Values are bit flags combined with |. ALLOW_ALL is 65535 (0xFFFF), which sets the low 16 bits
 * and so includes every other flag.
 */
public final class PdfPermissions {
    /**
     *  All permissions are disabled.
     */
    public static final int DISALLOW_ALL = 0;
    /**
     *  All permissions are enabled.
     */
    public static final int ALLOW_ALL = 65535;
    /**
     *  Specifies whether text and graphics extraction is allowed.
     */
    public static final int CONTENT_COPY = 16;
    /**
     *  Specifies whether text and graphics extraction for the purpose of accessibility is allowed.
     */
    public static final int CONTENT_COPY_FOR_ACCESSIBILITY = 512;
    /**
     *  Specifies whether modifying of the document contents is allowed.
     */
    public static final int MODIFY_CONTENTS = 8;
    /**
     *  Specifies whether modifying of annotations including filling form fields is allowed.
     */
    public static final int MODIFY_ANNOTATIONS = 32;
    /**
     *  Specifies whether filling form fields is allowed.
     */
    public static final int FILL_IN = 256;
    /**
     *  Specifies whether inserting, rotating and deleting pages is allowed.
     */
    public static final int DOCUMENT_ASSEMBLY = 1024;
    /**
     *  Specifies whether printing is allowed.
     */
    public static final int PRINTING = 4;
    /**
     *  Specifies whether high resolution printing is allowed.
     */
    public static final int HIGH_RESOLUTION_PRINTING = 2052;

    /**
     * Number of named constants, not number of bits; it must match the array size in getValues.
     */
    public static final int length = 10;

    /**
     * Get the name of the specified value of the PdfPermissions enum.
     * <param name="pdfPermissions">Value to get the name for.</param>
     * </summary>
     */
    public static String getName(int pdfPermissions) {
        // Only exact single constants match. A combination such as PRINTING | CONTENT_COPY (20)
        // returns the unknown-value message; use getNames for combinations.
        switch (pdfPermissions) {
            case PdfPermissions.DISALLOW_ALL:
                return "DISALLOW_ALL";
            case PdfPermissions.ALLOW_ALL:
                return "ALLOW_ALL";
            case PdfPermissions.CONTENT_COPY:
                return "CONTENT_COPY";
            case PdfPermissions.CONTENT_COPY_FOR_ACCESSIBILITY:
                return "CONTENT_COPY_FOR_ACCESSIBILITY";
            case PdfPermissions.MODIFY_CONTENTS:
                return "MODIFY_CONTENTS";
            case PdfPermissions.MODIFY_ANNOTATIONS:
                return "MODIFY_ANNOTATIONS";
            case PdfPermissions.FILL_IN:
                return "FILL_IN";
            case PdfPermissions.DOCUMENT_ASSEMBLY:
                return "DOCUMENT_ASSEMBLY";
            case PdfPermissions.PRINTING:
                return "PRINTING";
            case PdfPermissions.HIGH_RESOLUTION_PRINTING:
                return "HIGH_RESOLUTION_PRINTING";
            default:
                return "Unknown PdfPermissions value.";
        }
    }

    /**
     * Gets the names of the flags contained in the specified value.
     */
    public static Set<String> getNames(int pdfPermissions) {
        // Each flag is tested as a full mask, and DISALLOW_ALL (0) only for 0. For example, 20
        // yields CONTENT_COPY and PRINTING. The iteration order of the returned set is not defined.
        Set<String> list = new HashSet<String>();
        if (pdfPermissions == DISALLOW_ALL) {
            list.add("DISALLOW_ALL");
        }
        // Passes only when all the low 16 bits are set, for example for 65535 itself.
        if ((ALLOW_ALL & pdfPermissions) == ALLOW_ALL) {
            list.add("ALLOW_ALL");
        }
        if ((CONTENT_COPY & pdfPermissions) == CONTENT_COPY) {
            list.add("CONTENT_COPY");
        }
        if ((CONTENT_COPY_FOR_ACCESSIBILITY & pdfPermissions) == CONTENT_COPY_FOR_ACCESSIBILITY) {
            list.add("CONTENT_COPY_FOR_ACCESSIBILITY");
        }

        if ((MODIFY_CONTENTS & pdfPermissions) == MODIFY_CONTENTS) {
            list.add("MODIFY_CONTENTS");
        }
        if ((MODIFY_ANNOTATIONS & pdfPermissions) == MODIFY_ANNOTATIONS) {
            list.add("MODIFY_ANNOTATIONS");
        }
        if ((FILL_IN & pdfPermissions) == FILL_IN) {
            list.add("FILL_IN");
        }
        if ((DOCUMENT_ASSEMBLY & pdfPermissions) == DOCUMENT_ASSEMBLY) {
            list.add("DOCUMENT_ASSEMBLY");
        }
        if ((PRINTING & pdfPermissions) == PRINTING) {
            list.add("PRINTING");
        }
        // 2052 is 2048 + 4 and contains the PRINTING bit, so this name always comes together with
        // "PRINTING". PRINTING alone (4) does not add it.
        if ((HIGH_RESOLUTION_PRINTING & pdfPermissions) == HIGH_RESOLUTION_PRINTING) {
            list.add("HIGH_RESOLUTION_PRINTING");
        }
        return list;
    }

    /**
     * Gets the String that represents this value.
     */
    public static String toString(int pdfPermissions) {
        // Like getName, this matches single values only, but returns the camel-case display form
        // that fromName rejects.
        switch (pdfPermissions) {
            case PdfPermissions.DISALLOW_ALL:
                return "DisallowAll";
            case PdfPermissions.ALLOW_ALL:
                return "AllowAll";
            case PdfPermissions.CONTENT_COPY:
                return "ContentCopy";
            case PdfPermissions.CONTENT_COPY_FOR_ACCESSIBILITY:
                return "ContentCopyForAccessibility";
            case PdfPermissions.MODIFY_CONTENTS:
                return "ModifyContents";
            case PdfPermissions.MODIFY_ANNOTATIONS:
                return "ModifyAnnotations";
            case PdfPermissions.FILL_IN:
                return "FillIn";
            case PdfPermissions.DOCUMENT_ASSEMBLY:
                return "DocumentAssembly";
            case PdfPermissions.PRINTING:
                return "Printing";
            case PdfPermissions.HIGH_RESOLUTION_PRINTING:
                return "HighResolutionPrinting";

            default:
                return "Unknown PdfPermissions value.";
        }
    }

    /**
     * <summary>
     * Gets the value from the specified string.
     * <param name="pdfPermissionsName">A String that represents the value.
     * The description of the value to return. This is a case-sensitive string that must match one
     * of the declaration names of this enum.</param>
     * </summary>
     */
    public static int fromName(String pdfPermissionsName) {
        // Exact, case-sensitive match on declaration names. Null or an unmatched name throws.
        if ("DISALLOW_ALL".equals(pdfPermissionsName)) {
            return PdfPermissions.DISALLOW_ALL;
        }
        if ("ALLOW_ALL".equals(pdfPermissionsName)) {
            return PdfPermissions.ALLOW_ALL;
        }
        if ("CONTENT_COPY".equals(pdfPermissionsName)) {
            return PdfPermissions.CONTENT_COPY;
        }
        if ("CONTENT_COPY_FOR_ACCESSIBILITY".equals(pdfPermissionsName)) {
            return PdfPermissions.CONTENT_COPY_FOR_ACCESSIBILITY;
        }
        if ("MODIFY_CONTENTS".equals(pdfPermissionsName)) {
            return PdfPermissions.MODIFY_CONTENTS;
        }
        if ("MODIFY_ANNOTATIONS".equals(pdfPermissionsName)) {
            return PdfPermissions.MODIFY_ANNOTATIONS;
        }
        if ("FILL_IN".equals(pdfPermissionsName)) {
            return PdfPermissions.FILL_IN;
        }
        if ("DOCUMENT_ASSEMBLY".equals(pdfPermissionsName)) {
            return PdfPermissions.DOCUMENT_ASSEMBLY;
        }
        if ("PRINTING".equals(pdfPermissionsName)) {
            return PdfPermissions.PRINTING;
        }
        if ("HIGH_RESOLUTION_PRINTING".equals(pdfPermissionsName)) {
            return PdfPermissions.HIGH_RESOLUTION_PRINTING;
        }

        throw new IllegalArgumentException("Unknown PdfPermissions name.");
    }

    /**
     * ORs together the value of each name. An empty set gives 0 (DISALLOW_ALL), and duplicates
     * change nothing. One unknown name makes the whole call throw, and a null set throws
     * NullPointerException from the loop.
     */
    public static int fromNames(Set<String> pdfPermissionsNames) {
        int value = 0;
        for (String pdfPermissionsName : pdfPermissionsNames) {
            value |= fromName(pdfPermissionsName);
        }

        return value;
    }

    /**
     * <summary>
     * Gets the values of this enum.
     * </summary>
     */
    public static int[] getValues() {
        // Order here is declaration order, not numeric order.
        int[] values = new int[10];
        values[0] = DISALLOW_ALL;
        values[1] = ALLOW_ALL;
        values[2] = CONTENT_COPY;
        values[3] = CONTENT_COPY_FOR_ACCESSIBILITY;
        values[4] = MODIFY_CONTENTS;
        values[5] = MODIFY_ANNOTATIONS;
        values[6] = FILL_IN;
        values[7] = DOCUMENT_ASSEMBLY;
        values[8] = PRINTING;
        values[9] = HIGH_RESOLUTION_PRINTING;
        return values;
    }

    /**
     * <summary>
     * Prevent instantiating.
     * </summary>
     */
    private PdfPermissions() {
    }


}
