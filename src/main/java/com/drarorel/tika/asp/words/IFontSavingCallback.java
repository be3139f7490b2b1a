package com.drarorel.tika.asp.words;

/**
 * 实现这个接口，以在保存嵌入字体时接收通知。
 */
public interface IFontSavingCallback {
    /**
     * 当一个嵌入字体被保存时被调用。
     *
     * @param args 包含被保存的字体数据及相关的字体信息。
     */
    void fontSaving(FontSavingArgs args) throws Exception;
}
