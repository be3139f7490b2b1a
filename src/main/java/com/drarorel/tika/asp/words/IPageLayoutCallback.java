package com.drarorel.tika.asp.words;

/**
 * 如果实现，将在排版期间接收各种事件的通知。
 */
public interface IPageLayoutCallback {
    /**
     * 排版事件发生时被调用。
     */
    void notify(PageLayoutCallbackArgs args) throws Exception;
}
