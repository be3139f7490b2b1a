package com.drarorel.tika.asp.words;

/**
 *实现这个接口，以在替换操作期间接收通知。
 */
public interface IReplacingCallback {
    /**
     *在执行一次替换时被调用。
     *
     * @param args 包含与匹配相关的信息。
     *
     *  返回替换操作应采取的动作。
     */
    int replacing(ReplacingArgs args) throws Exception;
}
