package com.drarorel.tika.asp.words;

/**
 * 实现这个接口以提供一个特定语言的连字词典。
 */
public interface IHyphenationCallback {
    /**
     * 请求指定语言的连字词典。
     *
     * @param language 需要连字词典的语言。
     */
    void requestDictionary(String language) throws Exception;
}
