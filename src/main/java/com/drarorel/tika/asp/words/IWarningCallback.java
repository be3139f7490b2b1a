package com.drarorel.tika.asp.words;

/**
 * 提供一种方式来接收警告。
 */
public interface IWarningCallback {
    /**
     * 出现警告时被调用。
     */
    void warning(WarningInfo info);
}
