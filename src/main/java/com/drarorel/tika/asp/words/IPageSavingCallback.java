package com.drarorel.tika.asp.words;

/**
 * 实现这个接口，以在保存页面时接收通知。
 */
public interface IPageSavingCallback {
    /**
     * 当一个页面被保存时调用。
     *
     * @param args 包含被保存页面的相关信息。
     */
    void pageSaving(PageSavingArgs args) throws Exception;
}
