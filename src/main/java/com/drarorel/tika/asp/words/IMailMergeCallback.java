package com.drarorel.tika.asp.words;

/**
 * 实现这个接口来接收邮件合并操作的进展通知。
 */
public interface IMailMergeCallback {
    /**
     * 在所有目标字段被替换为数据源的值时被调用。
     */
    void tagsReplaced();
}
