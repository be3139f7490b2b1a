package tika.words;

/** Internal common contract: tracks extension data on this element. */
interface ExtensionsHolder {
    /**
     * Getter and setter pair over the same ElementProperties extension list.
     */
    tika.words.internal.ExtensionList<ElementProperties> getExtensions();
    void setExtensions(tika.words.internal.ExtensionList<ElementProperties> value);
}
