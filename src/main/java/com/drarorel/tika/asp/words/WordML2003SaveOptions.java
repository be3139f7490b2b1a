package com.drarorel.tika.asp.words;

/**
 允许指定在将文档保存到WordML文档时使用的选项
 */
public class WordML2003SaveOptions extends SaveOptions {
    /*
    Gets the file format to use when saving the document.
    Always returns SaveFormat.WordML.
    */
    @Override
    public int getSaveFormat() {
        // Fixed value 31, which the setter never changes.
        return SaveFormat.WORD_ML;
    }

    /*
    Sets the file format to use when saving the document.

    Allows setting only SaveFormat.WordML.

    Throws IllegalArgumentException if the value other than SaveFormat.WordML is set.
    */
    @Override
    public void setSaveFormat(int value) {
        // The setter only validates: 31 is accepted and ignored, and anything else throws.
        if (value != 31) {
            throw new IllegalArgumentException(
                    "An invalid SaveFormat for this options type was chosen.");
        }
    }

    /**
     * Whether the WordML 2003 SP2 namespace (xmlns:wsp) is declared on the root element.
     * The default value is false.
     */
    public boolean isWpsNamespaceEnabled() {
        return wpsNamespaceEnabled;
    }

    public void setWpsNamespaceEnabled(boolean value) {
        wpsNamespaceEnabled = value;
    }

    private boolean wpsNamespaceEnabled;
}
