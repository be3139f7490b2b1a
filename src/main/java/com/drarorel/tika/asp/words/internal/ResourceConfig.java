/*
 * Declares a getter and setter pair for each of the two strings a save reads to place its external
 * resources and to refer to them.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * Where a save writes its external resources: the folder on disk, and the alias that references
 * to those resources use in the saved document.
 */
public interface ResourceConfig {
    String getResourcesFolder();

    void setResourcesFolder(String value);

    String getResourcesFolderAlias();

    void setResourcesFolderAlias(String value);
}
