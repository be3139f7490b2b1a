/*
 * Carries barcode settings as plain mutable values: every property is a private field whose getter
 * and setter store and return it unchanged, with no validation, parsing or cross-checks between
 * fields. Numeric-looking settings such as height, rotation, scaling factor and colors are kept as
 * text, so any conversion or range check must happen in the code that reads them.
 */
package com.drarorel.tika.asp.words;

/** Holds the parameters of a barcode.
 */
public class BarcodeParameters {
    public String getBarcodeType() {
        return this.barcodeType;
    }

    public void setBarcodeType(String value) {
        this.barcodeType = value;
    }

    public String getBarcodeValue() {
        return this.barcodeValue;
    }

    public void setBarcodeValue(String value) {
        this.barcodeValue = value;
    }

    /**
     * Returns the height exactly as the caller's text was stored, without any unit handling, so a
     * value such as "1440" or an empty string comes back verbatim.
     */
    public String getSymbolHeight() {
        return this.symbolHeight;
    }

    public void setSymbolHeight(String value) {
        this.symbolHeight = value;
    }

    public String getForegroundColor() {
        return this.foregroundColor;
    }

    public void setForegroundColor(String value) {
        this.foregroundColor = value;
    }

    public String getBackgroundColor() {
        return this.backgroundColor;
    }

    public void setBackgroundColor(String value) {
        this.backgroundColor = value;
    }

    public String getSymbolRotation() {
        return this.symbolRotation;
    }

    public void setSymbolRotation(String value) {
        this.symbolRotation = value;
    }

    public String getScalingFactor() {
        return this.scalingFactor;
    }

    public void setScalingFactor(String value) {
        this.scalingFactor = value;
    }

    public String getPosCodeStyle() {
        return this.posCodeStyle;
    }

    public void setPosCodeStyle(String value) {
        this.posCodeStyle = value;
    }

    public String getCaseCodeStyle() {
        return this.caseCodeStyle;
    }

    public void setCaseCodeStyle(String value) {
        this.caseCodeStyle = value;
    }

    public String getErrorCorrectionLevel() {
        return this.errorCorrectionLevel;
    }

    public void setErrorCorrectionLevel(String value) {
        this.errorCorrectionLevel = value;
    }

    public boolean getDisplayText() {
        return this.displayText;
    }

    public void setDisplayText(boolean value) {
        this.displayText = value;
    }

    public boolean getAddStartStopChar() {
        return this.addStartStopChar;
    }

    public void setAddStartStopChar(boolean value) {
        this.addStartStopChar = value;
    }

    public boolean getFixCheckDigit() {
        return this.fixCheckDigit;
    }

    public void setFixCheckDigit(boolean value) {
        this.fixCheckDigit = value;
    }

    public String getPostalAddress() {
        return this.postalAddress;
    }

    public void setPostalAddress(String value) {
        this.postalAddress = value;
    }

    public boolean isBookmark() {
        return this.bookmark;
    }

    /**
     * This overload with a boolean parameter is the setter for the bookmark flag, so callers write
     * isBookmark(true) rather than a set-prefixed call.
     */
    public void isBookmark(boolean value) {
        this.bookmark = value;
    }

    public String getFacingIdentificationMark() {
        return this.facingIdentificationMark;
    }

    public void setFacingIdentificationMark(String value) {
        this.facingIdentificationMark = value;
    }

    public boolean isUSPostalAddress() {
        return this.usPostalAddress;
    }

    /**
     * This overload with a boolean parameter is the setter for the US postal address flag; the
     * no-argument overload above reads it.
     */
    public void isUSPostalAddress(boolean value) {
        this.usPostalAddress = value;
    }

    /**
     * Each string field stays null until its setter is called, so the matching getter returns null
     * on a fresh instance.
     */
    private String barcodeType;
    private String barcodeValue;
    private String symbolHeight;
    private String foregroundColor;
    private String backgroundColor;
    private String symbolRotation;
    private String scalingFactor;
    private String posCodeStyle;
    private String caseCodeStyle;
    private String errorCorrectionLevel;
    /**
     * Each boolean field starts false, so on a fresh instance every boolean getter reports false
     * until its setter is called.
     */
    private boolean displayText;
    private boolean addStartStopChar;
    private boolean fixCheckDigit;
    private String postalAddress;
    private boolean bookmark;
    private String facingIdentificationMark;
    private boolean usPostalAddress;
}
