/*
 * Typed collection of web extension references built on the shared base collection.
 */
package com.drarorel.tika.asp.words;

/**
 表示Web扩展参考的集合
 */
public class WebExtensionReferenceCollection extends
        BaseWebExtensionCollection<WebExtensionReference> {
    WebExtensionReferenceCollection() {
    }
}
