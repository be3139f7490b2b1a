/*
 * Typed collection of web extension bindings built on the shared base collection.
 */
package com.drarorel.tika.asp.words;

/**
 表示Web扩展绑定的集合
 */
public class WebExtensionBindingCollection extends
        BaseWebExtensionCollection<WebExtensionBinding> {
    WebExtensionBindingCollection() {
    }
}
