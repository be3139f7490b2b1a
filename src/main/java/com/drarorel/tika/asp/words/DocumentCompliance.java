/*
 * Holds a document's OOXML compliance level, compatibility version and flags, and works out the
 * level to use on save. Levels only rise through the ensure methods: 1 is the basic floor, and 2
 * is what isStrictCompliance checks for. Reaching version 14, turning on version-14 mode or
 * enabling strict validation each lift a level of 0 to 1. The static helpers create the document's
 * instance on first use before changing it.
 */
package com.drarorel.tika.asp.words;

final class DocumentCompliance implements Cloneable
{
    /**
     * Without options, the stored level is used, or 0 when there is none. With options, the stored
     * level wins unless isComplianceExplicit() is true or nothing is stored, in which case getComplianceValue() is used.
     * Strict validation or version 14+ then lifts a level of 0 or below to 1.
     */
    static int resolveCompliance(final DocumentCompliance complianceInfo, final OoxmlSaveOptions options) {
        int compliance;
        if (options == null) {
            if (complianceInfo == null) {
                compliance = 0;
            }
            else {
                compliance = complianceInfo.compliance;
            }
        }
        else {
            if (!options.isComplianceExplicit() && complianceInfo != null) {
                compliance = complianceInfo.compliance;
            }
            else {
                compliance = options.getComplianceValue();
            }
            // The lift runs only when options are given; without options the stored level comes
            // back unchanged. For example, with options not explicit, a stored level of 0 and
            // version 15, the level is 0 and is then lifted to 1.
            if (complianceInfo != null && (complianceInfo.strictValidation || complianceInfo.isVersion14OrLater()) && compliance <= 0) {
                compliance = 1;
            }
        }
        return compliance;
    }
    
    /**
     * Returns a field-by-field clone. All fields are primitives, so the copy changes independently
     * of the original.
     */
    final DocumentCompliance copy() {
        return (DocumentCompliance)this.memberwiseClone();
    }
    
    final void ensureBasicCompliance() {
        if (this.compliance <= 0) {
            this.compliance = 1;
        }
    }
    
    final void ensureStrictCompliance() {
        if (this.compliance < 2) {
            this.compliance = 2;
        }
    }
    
    static void applyVersion14Mode(final Document document) {
        if (document.getComplianceInfo() == null) {
            document.setComplianceInfo(new DocumentCompliance());
        }
        document.getComplianceInfo().setVersion14Mode(true);
    }
    
    static void setCompatibilityVersion(final Document document, final int version) {
        if (document.getComplianceInfo() == null) {
            document.setComplianceInfo(new DocumentCompliance());
        }
        document.getComplianceInfo().raiseVersion(version);
    }
    
    final void raiseVersion(final int version) {
        // The version only ever rises. raiseVersion(11) on version 12 does nothing, while
        // raiseVersion(15) on version 12 with compliance 0 sets version 15 and compliance 1.
        if (this.version >= version) {
            return;
        }
        this.version = version;
        if (this.isVersion14OrLater()) {
            this.ensureBasicCompliance();
        }
    }
    
    static void applyStrictValidation(final Document document) {
        if (document.getComplianceInfo() == null) {
            document.setComplianceInfo(new DocumentCompliance());
        }
        document.getComplianceInfo().setStrictValidation(true);
    }
    
    final int getCompliance() {
        return this.compliance;
    }
    
    final void setCompliance(final int compliance) {
        this.compliance = compliance;
    }
    
    final int getVersion() {
        return this.version;
    }
    
    final boolean isStrictCompliance() {
        return this.compliance == 2;
    }
    
    final void setStrictValidation(final boolean value) {
        // The assignment happens first and its value is tested, so false just clears the flag and
        // leaves the level as it is.
        if (this.strictValidation = value) {
            this.ensureBasicCompliance();
        }
    }
    
    private boolean isVersion14OrLater() {
        return this.version >= 14;
    }
    
    final void setVersion14Mode(final boolean version14) {
        if (this.version < 14) {
            this.version = 14;
        }
        this.ensureBasicCompliance();
    }
    
    final boolean isExtensionEnabled() {
        return this.extensionEnabled;
    }
    
    final void enableExtension(final boolean enable) {
        this.extensionEnabled = enable;
    }
    
    static int parseCompliance(final String value) {
        final int parsed = com.drarorel.tika.asp.words.internal.IntParser.parseInt(value);
        // Only 11, 12, 14 and 15 pass through; any other parsed number, such as 13, maps to 0.
        switch (parsed) {
            case 11: 
            case 12: 
            case 14: 
            case 15:
                return parsed;
            default:
                return 0;
        }
    }
    
    /**
     * The class implements Cloneable, so the checked exception is rewrapped rather than declared.
     */
    private Object memberwiseClone() {
        try {
            return this.clone();
        }
        catch (CloneNotSupportedException ex) {
            throw new IllegalStateException(ex);
        }
    }
    
    private int compliance = 0;
    private int version;
    private boolean strictValidation;
    private boolean extensionEnabled;
}
