package com.drarorel.tika.asp.words;

/**
 *实现此接口以自定义外部资源的加载。
 */
public interface IResourceLoadingCallback {
    /**
     * 当需要加载外部资源时被调用。
     */
    int resourceLoading(ResourceLoadingArgs args) throws Exception;
}
