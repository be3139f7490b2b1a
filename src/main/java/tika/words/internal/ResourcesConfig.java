/*
 * Declares a settable resources folder and a settable alias for it.
 */
package tika.words.internal;

public interface ResourcesConfig {
    String getResourcesFolder();
    void setResourcesFolder(String value);
    String getResourcesFolderAlias();
    void setResourcesFolderAlias(String value);
}
