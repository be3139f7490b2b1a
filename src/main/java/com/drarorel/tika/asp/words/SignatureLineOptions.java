package com.drarorel.tika.asp.words;

/**
 * Specifies the options for signature line that can be inserted into the document.
 */
/// <summary>
/// Specifies the options for signature line that can be inserted into the document.
/// </summary>
public class SignatureLineOptions {
    public String getSigner() {
        return signer;
    }

    public void setSigner(String value) {
        signer = value;
    }

    private String signer = "";

    public String getSignerTitle() {
        return signerTitle;
    }

    public void setSignerTitle(String value) {
        signerTitle = value;
    }

    private String signerTitle = "";

    public String getEmail() {
        return email;
    }

    public void setEmail(String value) {
        email = value;
    }

    private String email = "";

    public boolean getDefaultInstructions() {
        return defaultInstructions;
    }

    /**
     * Setting true clears instructions, so custom instructions must be set after this call or they
     * are lost. Setting false leaves them.
     */
    public void setDefaultInstructions(boolean value) {
        defaultInstructions = value;

        // Default instructions replace any custom instructions.
        if (value) {
            instructions = "";
        }
    }

    /**
     * Defaults are default instructions on, date shown, comments not allowed, and empty strings.
     */
    private boolean defaultInstructions = true;

    public String getInstructions() {
        return instructions;
    }

    public void setInstructions(String value) {
        // Does not change defaultInstructions. SignatureLine.applyOptions writes instructions
        // after that flag.
        instructions = value;
    }

    private String instructions = "";

    public boolean getAllowComments() {
        return allowComments;
    }

    public void setAllowComments(boolean value) {
        allowComments = value;
    }

    private boolean allowComments;

    public boolean getShowDate() {
        return showDate;
    }

    public void setShowDate(boolean value) {
        showDate = value;
    }

    private boolean showDate = true;
}
