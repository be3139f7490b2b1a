/*
 * Typed collection of web extension key-value properties built on the shared base collection.
 */
package com.drarorel.tika.asp.words;

/**
 表示web扩展元数据键值属性的集合
 */
public class WebExtensionPropertyCollection extends
        BaseWebExtensionCollection<WebExtensionProperty> {
    WebExtensionPropertyCollection() {
    }
}
