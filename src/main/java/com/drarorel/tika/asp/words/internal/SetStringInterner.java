package com.drarorel.tika.asp.words.internal;

import java.util.HashSet;

/**
 * 提供基于HashSet的字符串实际化实现。
 */
public final class SetStringInterner extends StringInterner {
    // 一个 HashSet，它包含已实际化字符串的集合。
    private HashSet<String> strings = new HashSet();

    // 记录 value 并将其原样返回。
    // @param value 要实际化的字符串。
    // @return value 本身。
    @Override
    public final String intern(String value) {
        // Returns the argument itself. The set only records the strings seen.
        this.strings.add(value);
        return value;
    }
}
