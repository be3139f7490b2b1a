/*
 * Holds the mutable state of one index or table-of-contents field while it is imported. It keeps
 * the element's name and the child names derived from it, the field's type code and instruction
 * text, and the section style name. Two flags record whether a field end is still due or the field
 * was closed. Every value starts as null, zero or false until a setter runs.
 */
package com.drarorel.tika.asp.words;

final class FieldState {
    private String fieldName;

    private String styleName;

    /**
     * Type code passed to the FieldEnd that closes the field; it stays zero until dispatch sets
     * it.
     */
    private int fieldType;

    private String instruction;

    private boolean needsFieldEnd;

    private boolean fieldClosed;

    private String sourceName;

    private String entryName;

    final String getFieldName() {
        return this.fieldName;
    }

    final void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    final String getStyleName() {
        return this.styleName;
    }

    final void setStyleName(String value) {
        this.styleName = value;
    }

    final int getFieldType() {
        return this.fieldType;
    }

    final void setFieldType(int fieldType) {
        this.fieldType = fieldType;
    }

    final String getInstruction() {
        return this.instruction;
    }

    final void setInstruction(String instruction) {
        this.instruction = instruction;
    }

    final boolean needsFieldEnd() {
        return this.needsFieldEnd;
    }

    // The argument is not used; the field is always marked as needing an end.
    final void setNeedsFieldEnd(boolean needed) {
        // Requesting a field end also clears fieldClosed, so a state that markFieldClosed had
        // closed is reopened.
        this.needsFieldEnd = true;
        this.fieldClosed = false;
    }

    final boolean isFieldClosed() {
        return this.fieldClosed;
    }

    final String getSourceName() {
        return this.sourceName;
    }

    final void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    final String getEntryName() {
        return this.entryName;
    }

    final void setEntryName(String entryName) {
        this.entryName = entryName;
    }

    final void markFieldClosed() {
        this.fieldClosed = true;
    }
}
