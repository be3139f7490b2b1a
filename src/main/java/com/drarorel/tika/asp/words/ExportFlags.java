/*
 * Mutable pair of extraction options read by TextExtractor; a fresh instance drops field codes and
 * keeps hidden text until its package-private setters change them.
 */
package com.drarorel.tika.asp.words;

final class ExportFlags {
    private boolean keepFieldCodes = false;
    private boolean includeHidden = true;

    public ExportFlags() {
    }

    final boolean isKeepFieldCodes() {
        return keepFieldCodes;
    }

    final void setKeepFieldCodes(boolean keepFieldCodes) {
        this.keepFieldCodes = keepFieldCodes;
    }

    final boolean isIncludeHidden() {
        return includeHidden;
    }

    final void setIncludeHidden(boolean includeHidden) {
        this.includeHidden = includeHidden;
    }
}
