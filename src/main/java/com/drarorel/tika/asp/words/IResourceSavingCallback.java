package com.drarorel.tika.asp.words;

/**
 *实现此接口以自定义外部资源的保存。
 */
public interface IResourceSavingCallback {
    /**
     * 当保存外部资源时被调用。
     */
    void resourceSaving(ResourceSavingArgs args) throws Exception;
}
