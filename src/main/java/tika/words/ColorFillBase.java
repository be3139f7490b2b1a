/*
 * Base for fill types identified by getTypeCode; copy returns a clone with its own copies of the
 * extension list and extensions.
 */
package tika.words;

abstract class ColorFillBase extends AbstractExtensible implements Cloneable {

    final ColorFillBase copy() {
        var clone = (ColorFillBase)memberwiseClone();
        // The shallow clone shares extensionList with the source, so both it and the extensions
        // are replaced before returning.
        clone.extensionList = extensionList.copy();
        clone.setExtensions(copyExtensions());
        return clone;
    }

    abstract int getTypeCode();

    final ExtensionList getExtensionList() {
        return extensionList;
    }

    private ExtensionList extensionList = new ExtensionList();

    private Object memberwiseClone() {
        try {
            return clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

}
